/*
 * Carries one app entry's display and install data, plus an optional feed ad and a flag for hiding
 * it.
 */
package top.drararen.blackboxa.bean

import android.graphics.drawable.Drawable
import androidx.annotation.Keep
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.hello.sandbox.util.StringUtils

@Keep
data class InstalledAppBean(
    val name: String,
    @Transient var icon: Drawable,
    val packageName: String,
    var sourceDir: String,
    val isInstall: Boolean, //是否安装
    val isSupport32Only: Boolean = false, //是否支持32位
    var isSuggest: Boolean = false, //是否为推荐
    val firstLetter: String = StringUtils.getSortLetter(name).first, //首字母
    @Transient var adView: TTFeedAd? = null,
    var isHideAdView: Boolean = false,

)
