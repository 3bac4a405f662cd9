/*
 * Decides whether to show the open-game guide and answers whether a package is listed as a game
 * app or a social app. The guide flag is kept in shared preferences under one key and defaults to
 * true; showOpenGameGuideDlg either shows the popup, which gets goNext to run later, or runs
 * goNext at once. The two package lists are loaded from JSON assets into lists held by the object
 * on the first query and reused afterwards.
 */
package com.hello.sandbox.ui.guide

import android.content.Context

import com.google.gson.reflect.TypeToken
import com.hello.sandbox.common.util.CollectionUtil
import com.hello.sandbox.network.gson.GsonUtils
import com.hello.sandbox.util.FileUtil
import com.hello.sandbox.util.SharedPrefUtils
import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.util.XPopupUtils

object OpenGameGuideHelper {

    private const val ASSET_GAME_APP_JSON = "gamelist.json"
    private const val ASSET_SOCIAL_APP_JSON = "sociallist.json"

    private var gameAppList: MutableList<GameInfo> = mutableListOf()
    private var socialAppList: MutableList<GameInfo> = mutableListOf()

    fun showOpenGameGuideDlg(context: Context, goNext: Runnable) {
        // Until updateShowOpenGameGuide stores false, the missing key reads as true and the popup
        // is shown every time.
        if (isNeedShowOpenGameGuideDlg(context)) {
            val openGameAppGuidePopup = OpenGameAppGuidePopup(context, goNext)
            val pop = PopupInfo()
            pop.apply {
                maxWidth = XPopupUtils.getAppWidth(context) - XPopupUtils.dp2px(context, 40f)
                enableDrag = false
                isDestroyOnDismiss = true
                isDismissOnTouchOutside = false
                isDismissOnBackPressed = false
            }
            openGameAppGuidePopup.popupInfo = pop
            openGameAppGuidePopup.show()
        } else {
            goNext.run()
        }
    }

    private const val KEY = "open_game_dlg_show"

    private fun isNeedShowOpenGameGuideDlg(context: Context): Boolean {
        return SharedPrefUtils.getBooleanWithDefault(
            context,
            KEY,
            true
        )
    }

    fun updateShowOpenGameGuide(context: Context, needShow: Boolean) {
        SharedPrefUtils.saveData(context, KEY, needShow)
    }

    fun isGameApp(context: Context, packageName: String): Boolean {
        initGameAppList(context)
        return CollectionUtil.exists(gameAppList) {
            // ignoreCase is false, so the match is case-sensitive and a name that differs only in
            // letter case does not count as listed.
            packageName.equals(it.packageName, false)
        }
    }

    fun isSocialApp(context: Context, packageName: String): Boolean {
        initSocialAppList(context)
        return CollectionUtil.exists(socialAppList) {
            packageName.equals(it.packageName, false)
        }
    }

    private fun initGameAppList(context: Context) {
        // A loaded list is kept for the life of the process; if an asset parses to an empty list,
        // this check lets every later query read the asset again.
        if (gameAppList.isNotEmpty()) {
            return
        }
        gameAppList.clear()
        gameAppList.addAll(getDataFromAssets(context, ASSET_GAME_APP_JSON))
    }

    private fun initSocialAppList(context: Context) {
        if (socialAppList.isNotEmpty()) {
            return
        }
        socialAppList.clear()
        socialAppList.addAll(getDataFromAssets(context, ASSET_SOCIAL_APP_JSON))
    }

    private fun getDataFromAssets(context: Context, assetName: String): MutableList<GameInfo> {
        val json = FileUtil.loadJsonFromAssetFile(context, assetName)
        return GsonUtils.getDataList(json, object : TypeToken<List<GameInfo>>() {}.type)
    }
}
