/*
 * Guides the user into creating a managed work profile. It picks a path from the ROM checks, the
 * overlay and background popup permissions and the pro mode flag: go straight to provisioning,
 * show a permission popup, or send the caller home. The companion start() is the entry used by
 * other screens. It either hands off to startInner, which launches ProfileMainActivity and saves
 * work mode 2 on success or 1 on failure, or it shows a popup. Inside the activity, the create
 * button runs checkCanDrawOverlays, then checkPopBackgroundPermission, then doOpenProfile, and
 * both overlay results re-enter that chain.
 */
package com.hello.sandbox.profile.owner.ui.act

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.provider.Settings
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.hello.miheapp.R
import com.hello.sandbox.Constant
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import com.hello.sandbox.common.util.ViewUtil
import com.hello.sandbox.profile.owner.utils.Util
import com.hello.sandbox.ui.WebviewAct
import com.hello.sandbox.ui.home.DrawOverlaysPopup
import com.hello.sandbox.ui.home.HomeAct
import com.hello.sandbox.ui.lock.AppLockActivity
import com.hello.sandbox.ui.splash.SplashAct
import com.hello.sandbox.util.GlideImageLoader
import com.hello.sandbox.util.LocalAppConfig
import com.hello.sandbox.util.OaidHelper
import com.hello.sandbox.util.PopBackgroundPermissionUtil
import com.hello.sandbox.util.SystemAlertWindow
import com.hello.sandbox.util.WorkModeUtil
import com.hello.sandbox.utils.RomUtil
import com.hello.sandbox.view.BackgroundPermissionPopup
import com.hello.sandbox.view.BasePopup
import com.hello.sandbox.view.showPopup
import org.json.JSONObject
import top.drararen.blackboxa.app.App
import top.drararen.blackboxa.app.push.PushInitializer
import top.drararen.blackboxa.app.push.PushMessage
import top.drararen.blackboxa.databinding.ActivityOpenProfileOwnerGuideBinding

/**
 * The back key is swallowed, so this page is left through the skip button or through the create
 * flow.
 */
class OpenProfileOwnerGuideActivity : AppCompatActivity() {
  /**
   * Inflated on first use, which happens at setContentView in onCreate.
   */
  private val viewBinding by lazy {
    ActivityOpenProfileOwnerGuideBinding.inflate(layoutInflater)
  }
  
  companion object {
    
    const val TAG = "OpenProfileOwnerGuideActivity"
    
    /**
     * The outer test fails only when isVivo is true, overlays are not granted and pro mode is on.
     * In that case a splash or lock screen goes to HomeAct with the push message and finishes,
     * while any other caller gets the overlay popup.
     */
    fun start(
      activity: Activity,
      fromProMode: Boolean = false,
      fromHome: Boolean = false,
      gotoHomeWhenProvisionFailed: Boolean = false,
      pushMessage: PushMessage? = null
    ) {
      
      // Callers from the splash or app lock screen never see a popup from start(); they are sent
      // home and finished instead.
      val fromSplash = activity is SplashAct || activity is AppLockActivity
      
      if (!RomUtil.isVivo() || Settings.canDrawOverlays(activity) ||
          !WorkModeUtil.isProMode(activity)
      ) {
        // Because && binds tighter than ||, this reads as (model match and isXiaomi) or isVivo. On
        // top of that, the background popup permission must be missing and pro mode must be on.
        if ((Build.MODEL == "2211133C" && RomUtil.isXiaomi() || RomUtil.isVivo())
          && !PopBackgroundPermissionUtil.hasPopupBackgroundPermission(activity)
          && WorkModeUtil.isProMode(activity)
        ) {
          if (fromSplash) {
            HomeAct.start(
              activity,
              pushMessage = pushMessage
            )
            activity.finish()
          } else {
            
            BackgroundPermissionPopup(
              hostActivity = activity,
              title = activity.getString(R.string.prompt_popup_title),
              buttonText = activity.getString(R.string.background_show_popup_description),
              sureText = activity.getString(R.string.background_show_popup_open),
              cancelText = activity.getString(R.string.clear_password_cancel),
              onConfirmFun = { startOverlayPermission(activity) },
              onCancelFun = { emptyStartAction() }
            ).showPopup(activity)
            
            // Status 0 is logged when this popup is shown and 1 when startInner runs, but
            // trackBackgroundPermissionStatus records only when isVivo is true.
            trackBackgroundPermissionStatus(0)
          }
        } else {
          startInner(activity, fromProMode, fromHome, gotoHomeWhenProvisionFailed, pushMessage)
          trackBackgroundPermissionStatus(1)
        }
      } else {
        if (fromSplash) {
          HomeAct.start(
            activity,
            pushMessage = pushMessage
          )
          activity.finish()
        } else {
          
          DrawOverlaysPopup.show(
            activity,
            { openOverlaySettings(activity) },
            { emptyStartAction() },
            "open_profile"
          )
        }
      }
    }
    
    /**
     * Any exception thrown from Util.startActivity or from the intent setup lands in onFailure;
     * otherwise onSuccess runs.
     */
    private fun startInner(
      activity: Activity,
      fromProMode: Boolean = false,
      fromHome: Boolean = false,
      gotoHomeWhenProvisionFailed: Boolean = false,
      pushMessage: PushMessage? = null
    ) {
      runCatching {
        Util.startActivity(
          activity, "com.hello.sandbox.profile.owner.START_DPC", ProfileMainActivity::class.java
        ) { intent ->
          val adminExtras = PersistableBundle()
          // The admin extras bundle is filled by packBaseModeConfig and sent under the
          // provisioning admin extras key, next to the optional push message.
          Util.packBaseModeConfig(activity, adminExtras)
          pushMessage?.let {
            intent.putExtra(
              "push_handler.push_arg", it
            )
          }
          intent.putExtra("android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE", adminExtras)
          intent.putExtra("client_switch_pro_mode", true)
        }
      }.onFailure {
        // On failure the caller either goes home or reopens this guide with fromHome as the from
        // extra, which makes onCreate relabel the skip button.
        if (gotoHomeWhenProvisionFailed) {
          HomeAct.start(activity)
        } else {
          activity.startActivity(
            Intent(activity, OpenProfileOwnerGuideActivity::class.java).apply {
              putExtra("from", fromHome)
            }
          )
        }
        // Push is initialised and registered only on this failure path, and only when an OAID is
        // already known.
        WorkModeUtil.saveWorkMode(activity, 1)
        
        if (OaidHelper.oaid.isNotEmpty()) {
          PushInitializer.init(activity.application, OaidHelper.oaid)
          PushInitializer.register()
        }
      }.onSuccess {
        SensorsAnalyticsSdkHelper.getInstance()
          .trackMC("e_client_switch_work_mode_start")
        WorkModeUtil.saveWorkMode(activity, 2)
        // The calling activity is finished only when the launch succeeded.
        activity.finish()
        
        // The switch success event fires only for callers coming from pro mode.
        if (fromProMode) {
          val jsonObject = JSONObject()
          jsonObject.put("mode_name", "work_mode")
          SensorsAnalyticsSdkHelper.getInstance()
            .trackMC("e_switch_mode_success", jsonObject)
        }
      }
    }
    
    private fun trackBackgroundPermissionStatus(status: Int) {
      if (RomUtil.isVivo()) {
        SensorsAnalyticsSdkHelper.getInstance().trackMC(
          "mc_pop_background_permission",
          JSONObject().put("BACKGROUND_PERMISSION_STATUS", status)
        )
      }
    }
    
    private fun emptyStartAction() {
    }
    
    private fun startOverlayPermission(activity: Activity) {
      // Uses the same request code that onActivityResult checks, but the result goes to the
      // calling activity, not to this guide.
      SystemAlertWindow.start(activity, 102400)
    }
    
    private fun openOverlaySettings(activity: Activity) {
      // Opened with plain startActivity, so no result returns to the caller.
      val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
      intent.data = Uri.parse("package:" + activity.packageName)
      activity.startActivity(intent)
    }
  }
  
  /**
   * Registered as a field initialiser so the registration happens before the activity starts, as
   * the result API requires. Results go to onOverlayResult.
   */
  private val activityResultLauncher =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
      onOverlayResult(result)
    }
  
  @Deprecated("Deprecated in Java")
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Only request code 102400 re-runs the permission chain from its first step; other results are
    // ignored.
    if (requestCode == 102400) {
      checkCanDrawOverlays()
    }
  }
  
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // FLAG_SECURE keeps this page out of screenshots and screen recordings when the config does
    // not allow screenshots.
    if (!LocalAppConfig.canScreenShot(this)) {
      window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
    setContentView(viewBinding.root)
    // The from extra is set by the failure path in startInner. When it is true, the skip button
    // only closes the page instead of also opening ProfileOwnerFakeHomeAct.
    val fromHome = intent.getBooleanExtra("from", false)
    ViewUtil.singleClickListener(viewBinding.tvJumpNext) { view ->
      if (!fromHome) {
        ProfileOwnerFakeHomeAct.start(view.context)
      }
      SensorsAnalyticsSdkHelper.getInstance().trackMC("e_create_work_mode_jump_mc")
      finish()
    }
    if (fromHome) {
      viewBinding.tvJumpNext.text = "关闭"
    }
    ViewUtil.singleClickListener(viewBinding.btnCreateProfileOwner) {
      checkCanDrawOverlays()
    }
    // Plays the guide animation from the app assets into the image view.
    GlideImageLoader.getInstance()
      .loadSVGAFromAssets(
        App.mContext,
        "file:///android_asset/switch_pro_mode_guide.svga",
        viewBinding.ivCreateProfile
      )
    
    SensorsAnalyticsSdkHelper.getInstance()
      .trackMV("e_create_work_mode_mv")
  }
  
  private fun onOverlayResult(result: ActivityResult) {
    // Only a granted overlay permission continues the chain; a denial leaves the user on this page
    // with nothing further happening.
    if (Settings.canDrawOverlays(this)) {
      //悬浮窗权限开启成功后上报Sensors
      SensorsAnalyticsSdkHelper.getInstance().trackMC(
        "e_suspend_authority_open_success",
        JSONObject().put("suspend_authority_popup_from", "open_profile")
      )
      checkCanDrawOverlays()
    }
  }
  
  private fun checkCanDrawOverlays() {
    // First step of the create chain. On isVivo devices without overlay permission, the popup
    // opens settings through the launcher, so the result returns to onOverlayResult.
    if (RomUtil.isVivo() && !Settings.canDrawOverlays(this)) {
      DrawOverlaysPopup.show(
        this, { openOverlaySettings() }, { emptyOverlayAction() }, "open_profile"
      )
    } else {
      checkPopBackgroundPermission()
    }
  }
  
  private fun openOverlaySettings() {
    val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
    intent.data = Uri.parse("package:" + packageName)
    activityResultLauncher.launch(intent)
  }
  
  private fun emptyOverlayAction() {
  }
  
  private fun checkPopBackgroundPermission() {
    // Second step. Only isVivo devices lacking the background popup permission stop here;
    // confirming calls SystemAlertWindow with request code 102400, whose result onActivityResult
    // handles.
    if (RomUtil.isVivo() && !PopBackgroundPermissionUtil.hasPopupBackgroundPermission(this)) {
      BackgroundPermissionPopup(
        hostActivity = this,
        title = getString(R.string.prompt_popup_title),
        buttonText = getString(R.string.background_show_popup_description_popu_back_vivo),
        sureText = getString(R.string.incompatibility_open_now),
        cancelText = getString(R.string.incompatibility_cancel),
        onConfirmFun = { startOverlayPermission() },
        onCancelFun = { emptyPopBackgroundAction() }
      ).showPopup(this)
    } else {
      doOpenProfile()
    }
  }
  
  private fun startOverlayPermission() {
    SystemAlertWindow.start(this, 102400)
  }
  
  private fun emptyPopBackgroundAction() {
  }
  
  private fun doOpenProfile() {
    // Last step. When provisioning is not allowed, the popup still lets the user try provisioning
    // anyway or open the question page instead.
    if (Util.isProvisioningAllowed(this)) {
      SensorsAnalyticsSdkHelper.getInstance().trackMC("e_create_work_mode_mc")
      Util.provisionManagedProfile(this)
    } else {
      BasePopup(
        this,
        title = getString(R.string.prompt_popup_title),
        content = getString(R.string.device_provisioning_not_allow_description),
        confirmBtnString = getString(R.string.device_provisioning_sure),
        cancelBtnString = getString(R.string.device_provisioning_cancel),
        confirmListener = { startProvisioning() },
        cancelListener = { openQuestionPage() }
      ).showPopup(this)
    }
  }
  
  private fun startProvisioning() {
    // Same event and call as the allowed branch of doOpenProfile, reached by confirming that
    // popup.
    SensorsAnalyticsSdkHelper.getInstance().trackMC("e_create_work_mode_mc")
    Util.provisionManagedProfile(this)
  }
  
  private fun openQuestionPage() {
    // Appends the question id to the base URL and opens it in WebviewAct under a fixed title, with
    // start_from_profile_owner set to false.
    val url = Constant.URL_APP_QUESTION + "&questionId=5"
    val intent = Intent(this, WebviewAct::class.java)
    intent.putExtra("url", url)
    intent.putExtra("title", "常见问题")
    intent.putExtra("start_from_profile_owner", false)
    startActivity(intent)
  }
  
  override fun onBackPressed() {
    //禁用返回键
  }
}
