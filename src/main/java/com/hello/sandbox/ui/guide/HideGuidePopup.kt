/*
 * Shows a bottom sheet that walks the user through three hide-guide pages, each built from a
 * title, a drawable and a description. Only the button turns the pages: the page-change callback
 * records currentPosition and relabels the next button, and the next-button listener reads that
 * position to move one page on or to dismiss on the last page. The close image dismisses from any
 * page. All views are looked up in onCreate, so the listeners and the callback need it to have run
 * first.
 */
package com.hello.sandbox.ui.guide

import android.content.Context
import android.view.View
import kotlin.jvm.internal.Ref
import android.widget.Button
import android.widget.ImageView

import androidx.viewpager2.widget.ViewPager2

import com.hello.miheapp.R
import com.hello.sandbox.common.util.ViewUtil
import com.hello.sandbox.util.ChannelHelper
import com.lxj.xpopup.core.BottomPopupView

class HideGuidePopup(context: Context) : BottomPopupView(context) {

    /**
     * Index of the page last reported by onPageSelected; ActionClickListener compares it with the
     * list's last index to choose between moving on and dismissing.
     */
    private var currentPosition = 0

    private lateinit var viewPager2: ViewPager2
    private lateinit var btnNext: Button
    private lateinit var imgClose: ImageView

    override fun onCreate() {
        super.onCreate()
        viewPager2 = findViewById(R.id.viewPager2)
        btnNext = findViewById(R.id.btn_next)
        imgClose = findViewById(R.id.img_close)

        // Swiping is turned off, so only the next button changes pages and currentPosition stays
        // in step with it.
        viewPager2.isUserInputEnabled = false
        val guideInfoList = arrayListOf<HideGuideInfo>()
        guideInfoList.add(
            HideGuideInfo(
                context.getString(R.string.hide_guide_title_1),
                context.resources.getDrawable(R.drawable.hide_bg_guide1),
                context.getString(R.string.hide_guide_description_1)
            )
        )
        guideInfoList.add(
            HideGuideInfo(
                context.getString(R.string.hide_guide_title_2),
                context.resources.getDrawable(R.drawable.hide_bg_guide2),
                context.getString(R.string.hide_guide_description_2)
            )
        )
        guideInfoList.add(
            HideGuideInfo(
                context.getString(R.string.hide_guide_title_3),
                context.resources.getDrawable(R.drawable.hide_bg_guide3),
                context.getString(if (ChannelHelper.isVivo() || ChannelHelper.isOppo()) R.string.hide_guide_description_3_compliance else R.string.hide_guide_description_3)
            )
        )
        viewPager2.adapter = GuideAdapter(guideInfoList)
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                currentPosition = position
                // With three pages, position 2 is the last and gets the finishing label, while
                // positions 0 and 1 keep the next-step label.
                if (position == guideInfoList.size - 1) {
                    btnNext.text = "好的"
                } else {
                    btnNext.text = "下一步"
                }
            }
        })

        ViewUtil.singleClickListener(btnNext, ActionClickListener(guideInfoList))
        ViewUtil.singleClickListener(imgClose, HideGuideCloseListener())
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_hide_guide
    }

    inner class HideGuideCloseListener : View.OnClickListener {
        override fun onClick(v: View) {
            dismiss()
        }

    }

    inner class ActionClickListener(private val guideInfoList: List<HideGuideInfo>) : View.OnClickListener {
        override fun onClick(v: View) {
            // On page 0 a click sets page 1, which fires onPageSelected and updates
            // currentPosition; on page 2 a click dismisses instead.
            if (currentPosition != guideInfoList.size - 1) {
                viewPager2.currentItem = currentPosition + 1
            } else {
                dismiss()
            }
        }

    }

    companion object {
        /** Click target for ad.vsys.ActionClickListener: the same step as the next button's listener. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun handleNextClick(popup: HideGuidePopup, guideInfoList: Ref.ObjectRef<*>, view: View) {
            popup.ActionClickListener(guideInfoList.element as List<HideGuideInfo>).onClick(view)
        }
    }
}
