/*
 * Fills the inflated guide layout: turns the banner's auto play off, gives it an IndicatorView
 * coloured with the two view_indicator colours, and then hands it an adapter over guideInfoList.
 */
package com.hello.sandbox.view

import android.view.View
import androidx.core.content.ContextCompat
import com.app.hubert.guide.model.RelativeGuide
import com.hello.miheapp.R
import com.hello.sandbox.profile.owner.ui.guide.ProModeGuideAdapter
import com.hello.sandbox.profile.owner.ui.guide.ProModeGuideInfo
import com.hello.sandbox.view.pager2banner.Banner
import com.hello.sandbox.view.pager2banner.IndicatorView

/**
 * Pro-mode guide placed beside a highlighted item: its pages (one per [ProModeGuideInfo], in list
 * order) are swiped by hand, with dots below.
 */
class ProModeHomeGuideView(private val guideInfoList: ArrayList<ProModeGuideInfo>, gravity: Int) :
    RelativeGuide(R.layout.view_pro_mode_home_guide, gravity) {

    override fun onLayoutInflated(view: View) {
        val banner = view.findViewById<Banner>(R.id.view_pro_mode_guide_banner)
        // Banner starts with auto play on, so it has to be switched off here.
        banner.setAutoPlay(false)
        banner.setIndicator(
            IndicatorView(view.context)
                .setIndicatorColor(ContextCompat.getColor(view.context, R.color.view_indicator_normal))
                .setIndicatorSelectorColor(ContextCompat.getColor(view.context, R.color.view_indicator_selected))
        )
        // Setting the adapter also refreshes the dots with the page count, so they match
        // guideInfoList's size.
        banner.setAdapter(ProModeGuideAdapter(guideInfoList))
    }
}
