/*
 * Builds the five stars in code, keeps the tapped star's number in score, and picks where submit
 * leads from that number. Submit starts disabled and is enabled by the first star tap; a disabled
 * view gets no clicks, so score is at least 1 whenever submit runs.
 */
package com.hello.sandbox.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.hello.miheapp.R
import com.hello.sandbox.ui.home.startCollectProblemAct
import com.hello.sandbox.util.MarketHelper
import com.lxj.xpopup.core.CenterPopupView

/**
 * Asks the user to rate the app with 1 to 5 stars. Five stars lead to the app's page in the market;
 * fewer open the problem survey with the score.
 */
class FeedBackScorePopup(private val activity: Activity) : CenterPopupView(activity) {
    /**
     * Number of the last tapped star, 1 to MAX_SCORE; stays 0 until a star is tapped.
     */
    private var score = 0

    override fun getImplLayoutId(): Int = R.layout.view_feedback_score_popup

    override fun onCreate() {
        super.onCreate()
        val stars = findViewById<LinearLayout>(R.id.view_feedback_stars)
        val submit = findViewById<View>(R.id.view_feedback_submit)
        submit.isEnabled = false
        for (i in 0 until MAX_SCORE) {
            val star = ImageView(context)
            star.setImageResource(R.drawable.view_feedback_star)
            // These are raw pixels, not dp.
            star.setPadding(8, 8, 8, 8)
            star.setOnClickListener {
                score = i + 1
                // Selects every star up to the tapped one: tapping the third star (i = 2) sets
                // score to 3 and selects children 0, 1 and 2.
                for (j in 0 until stars.childCount) stars.getChildAt(j).isSelected = j < score
                submit.isEnabled = true
            }
            stars.addView(star)
        }
        submit.setOnClickListener {
            dismiss()
            // Only a full score of 5 opens the market page; scores 1 to 4 open the survey with
            // that score.
            if (score == MAX_SCORE) {
                MarketHelper.gotoMarket(activity, Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
            } else {
                startCollectProblemAct(activity, score)
            }
        }
        findViewById<View>(R.id.view_feedback_close).setOnClickListener { dismiss() }
    }

    private companion object {
        const val MAX_SCORE = 5
    }
}
