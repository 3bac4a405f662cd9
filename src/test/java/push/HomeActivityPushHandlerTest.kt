/*
 * Checks that HomeActivityPushHandler takes only the home action. Each message is parsed from JSON
 * with Gson and sent through a Parcel, so the handler gets the copy an intent would carry.
 * handlePushMessage returns true for push.home_activity. It returns false for push.app_question,
 * leaving that message to the other handlers.
 */
package push

import android.app.Activity
import android.os.Parcel
import com.hello.sandbox.network.gson.GsonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import top.drararen.blackboxa.app.push.PushMessage

@RunWith(RobolectricTestRunner::class)
class HomeActivityPushHandlerTest {

    /** A notification's "goto" JSON, parsed as PushHandler does and passed on in an intent. */
    private fun delivered(json: String): PushMessage {
        // The !! makes a null parse result fail here rather than later.
        val message = GsonUtils.fromJson(json, PushMessage::class.java)!!
        val parcel = Parcel.obtain()
        try {
            parcel.writeParcelable(message, 0)
            // Rewinds the parcel so the read starts at what was just written.
            parcel.setDataPosition(0)
            val received = parcel.readParcelable<PushMessage>(PushMessage::class.java.classLoader)!!
            // Shows that the copy read from the parcel equals the parsed message, parameters
            // included.
            assertEquals(message, received)
            return received
        } finally {
            // Runs even when the assertion throws, so the parcel is always returned to the pool.
            parcel.recycle()
        }
    }

    @Test
    fun homeActionIsConsumedAndOthersPassOn() {
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        val handler = HomeActivityPushHandler()

        val home = delivered("""{"pushAction":"push.home_activity","parameters":{"from":"notification"}}""")
        assertEquals("notification", home.parameters["from"])
        assertTrue(handler.handlePushMessage(act, home))

        // without parameters the map is empty, so handlers' getOrDefault still works
        val question = delivered("""{"pushAction":"push.app_question"}""")
        assertEquals("-1", question.parameters.getOrDefault("question_number", "-1"))
        assertFalse(handler.handlePushMessage(act, question))
    }
}
