/*
 * Backs a letter-indexed list of installed apps, binding each InstalledAppBean into a row and
 * showing feed ads on some entries. setItems swaps in new entries and hands the ads held by the
 * old entries to setAdItems, which spreads them every feedAdGap() entries. removeAdItem hides an
 * ad in place, and destroyAdView releases every attached ad. The SectionIndexer methods map
 * positions to StringUtils.ALL_LETTERS by matching each entry's firstLetter, and adapt uses them
 * to place the letter header on the first row of each letter. A row click goes to the
 * OnSearchItemClickListener with the action button and the bean.
 */
package com.hello.sandbox.ui.search

import android.annotation.SuppressLint
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SectionIndexer
import android.widget.TextView

import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.hello.miheapp.R
import com.hello.sandbox.SandBoxCore
import com.hello.sandbox.ad.ADHelper
import com.hello.sandbox.common.util.ViewUtil
import com.hello.sandbox.common.util.LayoutUtil
import com.hello.sandbox.suggest.SuggestAppChecker
import com.hello.sandbox.suggest.SuggestAppUtil
import com.hello.sandbox.util.StringUtils
import com.hello.sandbox.util.UIUtils

import top.drararen.blackboxa.bean.InstalledAppBean

import v.RAdapter

class SearchAdapter(
    private val act: SearchListActivity,
    private var appChecker: SuggestAppChecker,
    private var onSearchItemClickListener: OnSearchItemClickListener
) : RAdapter<InstalledAppBean>(),SectionIndexer {
    /**
     * Read directly by getCount, getItem and the section lookups. Entries hold their ad through
     * adView, so assigning a new list here skips setItems, and the attached ads are neither moved
     * nor destroyed.
     */
    var appList : MutableList<InstalledAppBean> = mutableListOf()

    /**
     * Ad i goes on entry i * feedAdGap(). With a gap of 5, ads go on entries 0, 5 and 10. An ad
     * whose slot falls past the end of appList is destroyed, not kept for later.
     */
    private fun setAdItems(items: List<TTFeedAd?>) {
        items.forEachIndexed { index, it ->
            val pos = index * ADHelper.feedAdGap()
            if (pos < appList.size) {
                appList[pos].adView = it
            } else {
                it?.destroy()
            }
        }
    }

    /**
     * Destroys every ad still attached to an entry. setItems moves the shown ads to new entries
     * and releases only those it hides or drops.
     */
    fun destroyAdView() {
        appList.forEach {
            it.adView?.destroy()
        }
    }

    /**
     * Linear scan for the first entry whose firstLetter equals the section's letter. When no entry
     * has that letter it returns 0, so the jump goes to the top. A section outside ALL_LETTERS
     * fails on the array index.
     */
    @SuppressLint("DefaultLocale")
    override fun getPositionForSection(section: Int): Int {
        for (i in appList.indices) {
            val firstLetter = appList[i].firstLetter
            if (firstLetter == StringUtils.ALL_LETTERS[section]) {
                return i
            }
        }
        return 0
    }

    /**
     * Clamps the position to the last entry, then returns the index of that entry's letter in
     * ALL_LETTERS. For example, position 10 in a 5-entry list reads entry 4. An empty list, or a
     * letter not found in ALL_LETTERS, gives the last section index.
     */
    override fun getSectionForPosition(position: Int): Int {
        for (i in StringUtils.ALL_LETTERS.indices) {
            if (appList.isNotEmpty()) {
                var pos = position
                if (pos >= appList.size) pos = appList.size - 1
                if (appList[pos].firstLetter == StringUtils.ALL_LETTERS[i]) {
                    return i
                }
            }
        }
        return StringUtils.ALL_LETTERS.size - 1
    }

    /**
     * Returns the shared array itself, not a copy.
     */
    override fun getSections(): Array<out String> {
        return StringUtils.ALL_LETTERS
    }

    /**
     * Only the first entry holding this ad is marked hidden and redrawn, and the ad is not
     * destroyed here. setItems destroys hidden ads, and destroyAdView destroys any that are still
     * attached. An ad held by no entry changes nothing.
     */
    fun removeAdItem(adview: TTFeedAd) {
        for (bean in appList) {
            if (bean.adView == adview) {
                val id = adview.adView.id
                bean.isHideAdView = true;
                notifyDataSetChanged()
                break
            }
        }
    }

    /**
     * 替换列表数据，原有的广告按间隔重新分配到新数据中
     */
    fun setItems(newList: List<InstalledAppBean>) {
        // One slot per ad that an old entry shows; setAdItems puts slot i on new position i *
        // feedAdGap(). Each old entry gives its ad up, since newList may hold it again; a hidden
        // ad is released.
        val oldAdList = mutableListOf<TTNativeAd?>()
        appList.forEach {
            it.adView?.let { ad -> if (it.isHideAdView) ad.destroy() else oldAdList.add(ad) }
            it.adView = null
            it.isHideAdView = false
        }

        appList.clear()
        appList.addAll(newList)
        // The cast changes only the static type and checks no elements. setAdItems then either
        // stores each ad back into adView or destroys it.
        setAdItems(oldAdList as List<TTFeedAd?>)
    }


    /**
     * 获取当前位置是否在该区域首单位位置
     */
    private fun isFirstInSection(pos: Int): Boolean {
        // True when pos is the first index of its own letter. With letters A, A, B: pos 2 maps to
        // B's section, whose first index is 2, so the result is true. Pos 1 maps to A's section,
        // whose first index is 0, so the result is false.
        return pos == getPositionForSection(getSectionForPosition(pos))
    }

    @Suppress("UNCHECKED_CAST")
    override fun adapt(view: View?, item: InstalledAppBean?, viewType: Int, position: Int) {
        // Rows whose root is not a LinearLayout are left unbound.
        if (view !is LinearLayout) return
        //点击层
        val llItem = view.findViewById<View>(R.id.ll_item)
        val sortLetter = view.findViewById<TextView>(R.id.tv_sort_letter)
        val iconV = view.findViewById<ImageView>(com.hello.sandbox.R.id.icon)
        val nameV = view.findViewById<TextView>(R.id.name)
        val btn = view.findViewById<TextView>(R.id.handle)
        val tag1 = view.findViewById<TextView>(R.id.tag_1)
        val tag2 = view.findViewById<TextView>(R.id.tag_2)
        item?.let {
            // The icon is loaded once and cached on the bean, so later binds of the same entry
            // skip the package manager.
            if (it.icon == null) {
                val info = SandBoxCore.getPackageManager().getPackageInfo(it.packageName, 0)
                it.icon = info.applicationInfo.loadIcon(SandBoxCore.getPackageManager())
            }
            iconV?.setImageDrawable(it.icon)
            // Inside a 64-bit sandbox, apps flagged as 32-bit-only get a coloured HTML suffix
            // after their name.
            if (SandBoxCore.is64Bit() && it.isSupport32Only) {
                nameV?.text = Html.fromHtml("${it.name}·<font color='#3EC0AA'>32位软件</font>")
            } else {
                nameV?.text = it.name
            }
            sortLetter.text = it.firstLetter
            //判断是否为首字母, 更改视图
            LayoutUtil.gone(sortLetter, isFirstInSection(position))
            // Suggested entries show the button and both tags. The button text follows install
            // state: already in the sandbox means launch, absent from the system means install,
            // and otherwise add. In the add case the system install's source dir is recorded, and
            // the old value is kept when the lookup returns null.
            if (it.isSuggest) {
                btn.visibility = View.VISIBLE
                tag1.visibility = View.VISIBLE
                tag2.visibility = View.VISIBLE
                if (it.packageName == "com.immomo.momo") {
                    tag1.text = "96%的人选择"
                    tag2.text = "交友必备"
                } else if (it.packageName == "com.p1.mobile.putong") {
                    tag1.text = "聊天交友"
                    tag2.text = "附近的人"
                }

                if (appChecker.miheInstall(it.packageName)) {
                    btn.text = view.resources.getString(R.string.item_launch)
                } else if (!appChecker.systemInstall(it.packageName)) {
                    btn.text = view.resources.getString(R.string.item_install)
                } else {
                    btn.text = view.resources.getString(R.string.item_add)
                    var sourceDir = SuggestAppUtil.getSourceDir(view.context, it.packageName)
                    it.sourceDir = sourceDir ?: it.sourceDir
                }
            } else {
                tag1.visibility = View.GONE
                tag2.visibility = View.GONE
                btn.visibility = View.GONE
            }
            //点击拦截以防止多次点击
            ViewUtil.singleClickListener(llItem) { _ ->
                onSearchItemClickListener.onSearchItemClick(btn, it)
            }
            //后面增加广告条
            val container = view.findViewById<ViewGroup>(R.id.fl_ad_container)
            val cardContainer = view.findViewById<ViewGroup>(R.id.fl_ad_container_card)
            // The ad view is moved into this row only if it is not already there. A different
            // child is cleared, the ad is detached from whichever row held it, and it is added
            // only once it has no parent. An IllegalArgumentException from addView is logged, and
            // the card is shown anyway.
            if (it.adView != null && !it.isHideAdView) {
                val ad = it.adView!!.adView
                // When the ad already sits in this container, rebinding the same row changes
                // nothing.
                if (ad != null && ad.parent != container) {
                    if (container.childCount != 0) {
                        if (container.getChildAt(0) != ad) {
                            container.removeAllViews()
                            UIUtils.removeFromParent(ad)
                            //not added
                            if (ad!!.parent == null) {
                                try {
                                    container.addView(ad)
                                } catch (e: IllegalArgumentException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    } else {
                        UIUtils.removeFromParent(ad)
                        //not added
                        if (ad!!.parent == null) {
                            try {
                                container.addView(ad)
                            } catch (e: IllegalArgumentException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
                cardContainer.visibility = View.VISIBLE
            } else {
                // Empties the container, so a reused row shows no ad from another entry. A hidden
                // ad stays hidden until setItems releases it.
                container.removeAllViews()
                cardContainer.visibility = View.GONE
            }
      }
    }

    override fun getCount(): Int = appList.size

    override fun getItem(position: Int): InstalledAppBean = appList[position]

    /**
     * The view is not attached to parent here; the list adds the returned view itself.
     */
    override fun inflate(parent: ViewGroup?, viewType: Int): View? {
        val inflater = LayoutInflater.from(act)
        return inflater?.inflate(R.layout.item_search_package, parent, false)
    }
}
