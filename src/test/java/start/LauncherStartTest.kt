/*
 * Starts the app from its launcher entry and follows the screens it opens. launch() resolves the
 * manifest's launcher activity and builds it. next() idles the main looper and builds whatever
 * activity the previous one started. Every controller is kept so tearDown can close it. One test
 * accepts the privacy prompt and checks that services came up before HomeAct opens. The other
 * stores a password and expects the lock screen. show() prints the visible text of each screen.
 */
package start

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.hello.miheapp.R
import com.hello.sandbox.Constant
import com.hello.sandbox.ui.home.HomeAct
import com.hello.sandbox.ui.lock.AppLockActivity
import com.hello.sandbox.ui.splash.SplashAct
import com.hello.sandbox.util.SharedPrefUtils
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.huawei.agconnect.remoteconfig.AGConnectConfig
import com.mm.rifle.Rifle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StubServer
import top.drararen.blackboxa.app.App
import top.drararen.blackboxa.app.push.PushInitializer

/**
 * The program as Android starts it: the manifest's launcher entry, with App as the Application and
 * the stand-in server running. README's start command runs this class; it prints each screen.
 */
@RunWith(RobolectricTestRunner::class)
class LauncherStartTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Constant.baseUrl points at this server before any screen is built, so all requests go to it.
     */
    private val server = StubServer.start(0).also { Constant.baseUrl = it.baseUrl() }

    private val opened = mutableListOf<ActivityController<out Activity>>()

    /** The screens are closed, so a late server answer cannot reach them in the next test. */
    @After
    fun tearDown() {
        opened.forEach { it.pause().stop().destroy() }
        server.stop()
    }

    private fun launch(): Activity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // single() fails if this package has no launcher activity or more than one.
        val entry = context.packageManager.queryIntentActivities(intent, 0).single().activityInfo
        assertEquals(SplashAct::class.java.name, entry.name)
        // Copies the launcher intent and adds the component, so SplashAct gets the action and
        // category a real launch would carry.
        val start = Intent(intent).setClassName(context, entry.name)
        return Robolectric.buildActivity(SplashAct::class.java, start).setup().also { opened += it }.get()
    }

    private fun next(from: Activity): Activity {
        // Idling first lets queued main-thread work start the next activity before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(started.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, started).setup().also { opened += it }.get()
    }

    @Test
    fun firstRunAsksForConsentThenOpensHome() {
        // Robolectric creates the Application class named in the manifest, so the context here is
        // an App.
        assertTrue(context is App)
        val splash = launch()
        show("launcher", splash)
        splash.findViewById<View>(R.id.btn_agree).performClick()
        // Consent runs App's service start-up: crash reporter, ads, remote config, push.
        assertTrue(Rifle.isInitialized())
        assertNotNull(TTAdSdk.getMediationManager())
        assertTrue(AGConnectConfig.getInstance().getValueAsBoolean("key_popup_show_pro_mode_support"))
        val home = next(splash)
        // Checked after next() has idled the main looper.
        assertTrue(PushInitializer.initialized)
        assertTrue(home is HomeAct)
        show("after consent", home)
    }

    @Test
    fun aSetPasswordOpensTheLockScreen() {
        // Stores the privacy policy as accepted, so launch skips the consent prompt.
        SharedPrefUtils.saveData(context, "key_show_privacy_policy", false)
        // With a stored password, SplashAct opens AppLockActivity instead of Home, as asserted
        // below.
        SharedPrefUtils.saveData(context, "setting_password", "1234")
        val splash = launch()
        val lock = next(splash)
        assertTrue(lock is AppLockActivity)
        show("with a password", lock)
    }

    /**
     * Prints a heading line, then each visible, non-blank text in view-tree order.
     */
    private fun show(title: String, activity: Activity) {
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            // A hidden view is skipped together with its whole subtree.
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        println("== $title: ${activity.javaClass.simpleName}")
        texts.forEach { println("   $it") }
    }
}
