package com.hello.sandbox.view

import android.view.View
import android.widget.TextView
import com.app.hubert.guide.model.RelativeGuide
import com.hello.miheapp.R

/**
 * Guide text placed beside a highlighted home item, on the side given by [gravity].
 */
class HomeGuideView(private val description: String, gravity: Int) :
    RelativeGuide(R.layout.view_home_guide, gravity) {

    override fun onLayoutInflated(view: View) {
        view.findViewById<TextView>(R.id.view_home_guide_description).text = description
    }
}
