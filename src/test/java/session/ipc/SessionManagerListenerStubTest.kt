/*
 * Exercises both directions of a binder interface for cast sessions. SessionManagerListenerAdapter
 * reads incoming parcels and unwraps the session binder. It forwards the call to its
 * SessionListener only when the session has the class the adapter was built with. SessionProxy
 * writes its one int argument into a parcel for a remote binder, with a code per method.
 */
package session.ipc

import android.os.BadParcelableException
import android.os.Binder
import android.os.Parcel
import com.google.android.gms.dynamic.ObjectWrapper
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionManagerListenerStubTest {
    private val events = mutableListOf<String>()
    /**
     * A dynamic proxy records each call as the method name plus the arguments after the first.
     */
    private val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SessionListener::class.java)) { _, method, args ->
        events += method.name + args.drop(1)
        null
    } as SessionListener
    /**
     * A session that answers every call with null. The tests only need its class and its binder
     * wrapping.
     */
    private val noSession = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CastSession::class.java)) { _, _, _ -> null } as CastSession

    /**
     * Two delegating wrappers that differ only in class, so the adapter's class filter can be
     * tested.
     */
    private class TvSession(session: CastSession) : CastSession by session
    private class OtherSession(session: CastSession) : CastSession by session

    private val adapter = SessionManagerListenerAdapter(listener, TvSession::class.java)

    private fun send(code: Int, session: CastSession, vararg ints: Int): Boolean {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        // Written in the order the adapter reads: the interface token, the wrapped session binder,
        // then the int arguments.
        data.writeInterfaceToken("com.google.android.gms.cast.framework.ISessionManagerListener")
        data.writeStrongBinder(ObjectWrapper.wrap(session).asBinder())
        ints.forEach(data::writeInt)
        try {
            val handled = adapter.transact(code, data, reply, 0)
            // readException rethrows any exception the adapter wrote into the reply.
            if (handled) reply.readException()
            return handled
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    @Test
    fun eventsReachTheListenerOnlyForItsSessionClass() {
        assertTrue(send(6, TvSession(noSession), 2005))
        assertTrue(send(8, TvSession(noSession), 1))
        // The OtherSession call is still handled, so it returns true, but it reaches the listener
        // with no event.
        assertTrue(send(6, OtherSession(noSession), 7))
        assertEquals(listOf("onSessionEnded[2005]", "onSessionResumed[true]"), events)
        // An argument the receiver does not read means the two sides disagree on the order.
        assertThrows(BadParcelableException::class.java) { send(5, TvSession(noSession), 1) }
        // A code the adapter does not handle makes transact return false.
        assertFalse(send(12, TvSession(noSession)))
    }

    @Test
    fun theSessionProxySendsTheChannelAndModeItIsGiven() {
        val sent = mutableListOf<Pair<Int, Int>>()
        val remote = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                data.enforceInterface("com.google.android.gms.cast.framework.ISession")
                sent += code to data.readInt()
                reply?.writeNoException()
                return true
            }
        }
        SessionProxy(remote).setChannel(7)
        SessionProxy(remote).setMode(3)
        // Each call is its own transaction: setChannel sends code 15 with 7, and setMode sends
        // code 12 with 3.
        assertEquals(listOf(15 to 7, 12 to 3), sent)
    }
}
