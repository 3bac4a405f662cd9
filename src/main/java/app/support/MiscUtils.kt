/*
 * Static helpers used across the app: stream closing and tagged logging, JSON-to-map conversion,
 * precondition checks that build their messages with Strings.lenientFormat, and system-property
 * parsing with range checks. They also measure the screen and status bar, look up packages, reach
 * MaterialDialog buttons, call the ad SDK's mediation manager, and dispatch coroutine exceptions.
 * findSegment works with LinkedNode to walk and grow a segment list, treating CLOSED in a next
 * link as the end. onSuccess copies two values from a result Bundle into companion fields that
 * other code can read afterwards.
 */
package app.support

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.WindowManager
import channel.ReceiveChannel
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.internal.button.DialogActionButton
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.mediation.IMediationManager
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationValueSetBuilder
import com.flyjingfish.openimagelib.utils.StatusBarHelper
import com.google.android.gms.tasks.OnSuccessListener
import com.google.common.base.Strings
import com.google.gson.internal.ObjectConstructor
import com.hello.sandbox.util.Log as AppLog
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.lang.reflect.Field
import java.util.ArrayDeque
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import org.json.JSONObject
import symbols.Symbol
import text.Charsets
import util.throwable.ThrowableHelper

/**
 * One class serves as a queue factory through construct() and as a success listener through
 * onSuccess; the instances below are separate objects of it.
 */
class MiscUtils : ObjectConstructor<Any>, OnSuccessListener<Any> {
    companion object {
        /**
         * Tag for the formatted logDebug, logInfo and logStackTrace helpers; TAG further down
         * serves the debug-gated ones.
         */
        private const val MMFILE_TAG = "MMFile"

        /**
         * Gates logWarn, logWarnWithStack, logErrorWithStack and logJsBridge, and makes
         * rethrowIfDebug rethrow; while it stays false those calls do nothing.
         */
        @JvmField
        var debug = false

        /**
         * Marker stored in a node's next link to close the list; LinkedNode.getNext and
         * findSegment compare it by identity, so it must remain this single shared instance.
         */
        @JvmField
        val CLOSED = Symbol("CLOSED", 2)

        /**
         * Within this file, only addSuppressedSafe uses it, to attach suppressed exceptions.
         */
        @JvmField
        val exceptionSuppressor = ThrowableHelper()

        /** The Cast route dialog's zero-device timeout and Wi-Fi warning flag, set by onSuccess. */
        @JvmField
        var zeroDeviceTimeoutMs = 0L

        @JvmField
        var enableWifiWarning = false

        /**
         * INSTANCE, SHARED, SUCCESS_LISTENER and QUEUE_FACTORY are four distinct objects with
         * identical behaviour; nothing in this class ties one of them to a role.
         */
        @JvmField
        val INSTANCE = MiscUtils()

        @JvmField
        val SHARED = MiscUtils()

        @JvmField
        val SUCCESS_LISTENER = MiscUtils()

        @JvmField
        val QUEUE_FACTORY = MiscUtils()

        /**
         * Formats with String.format before logging, so a message containing a bare % with no
         * matching argument throws IllegalFormatException instead of logging.
         */
        @JvmStatic
        fun logDebug(msg: String, vararg args: Any?) {
            Log.d(MMFILE_TAG, String.format(msg, *args))
        }

        @JvmStatic
        fun logInfo(msg: String, vararg args: Any?) {
            Log.i(MMFILE_TAG, String.format(msg, *args))
        }

        /**
         * Logs the full stack trace of e at error level under the MMFile tag.
         */
        @JvmStatic
        fun logStackTrace(e: Throwable) {
            Log.e(MMFILE_TAG, String.format(""))
            Log.e(MMFILE_TAG, Log.getStackTraceString(e))
        }

        /**
         * A null stream is ignored, and an IOException from close is logged rather than thrown, so
         * the helper can be called from finally blocks.
         */
        @JvmStatic
        fun closeInputStream(stream: InputStream?) {
            if (stream != null) {
                try {
                    stream.close()
                } catch (e: IOException) {
                    Log.e("IOUtil", "closeSecure IOException")
                }
            }
        }

        /**
         * Same contract as closeInputStream, for output streams.
         */
        @JvmStatic
        fun closeOutputStream(stream: OutputStream?) {
            if (stream != null) {
                try {
                    stream.close()
                } catch (e: IOException) {
                    Log.e("IOUtil", "closeSecure IOException")
                }
            }
        }

        private const val TAG = "JsBridge2"

        /**
         * Lets a caller swallow e normally but surface it while debug is set.
         */
        @JvmStatic
        fun rethrowIfDebug(e: RuntimeException) {
            if (debug) {
                throw e
            }
        }

        /**
         * Does nothing unless debug is set.
         */
        @JvmStatic
        fun logWarn(message: String?) {
            if (debug) {
                Log.w(TAG, message)
            }
        }

        /**
         * Logs through the throwable argument and again as a stack-trace string, so the trace
         * appears twice in the log.
         */
        @JvmStatic
        fun logWarnWithStack(message: String?, e: Throwable?) {
            if (debug) {
                Log.w(TAG, message, e)
                Log.w(TAG, "Stacktrace: " + Log.getStackTraceString(e))
            }
        }

        @JvmStatic
        fun logErrorWithStack(message: String?, e: Throwable?) {
            if (debug) {
                Log.e(TAG, message, e)
                Log.e(TAG, "Stacktrace: " + Log.getStackTraceString(e))
            }
        }

        @JvmStatic
        fun logJsBridge(message: String?) {
            if (debug) {
                Log.i(TAG, message)
            }
        }

        /**
         * Copies each key with its optString value into a new HashMap, so non-string values become
         * their string form, e.g. {"a":1} gives {"a" to "1"}. Returns null for an empty object,
         * for a null object (the !! throws and the catch logs it), and on any other failure.
         */
        @JvmStatic
        fun toMap(jsonObject: JSONObject?): Map<String, String>? {
            try {
                if (jsonObject!!.length() > 0) {
                    val retMap = HashMap<String, String>()
                    val it = jsonObject.keys()
                    while (it.hasNext()) {
                        val key = it.next()
                        retMap[key] = jsonObject.optString(key)
                    }
                    return retMap
                }
            } catch (e: Exception) {
                AppLog.e(TAG, Log.getStackTraceString(e))
            }
            return null
        }

        /**
         * Upper-cases both chars, then also compares the lower-case forms of those upper cases,
         * which catches letters whose upper cases differ but share a lower case; e.g. 'a' and 'A'
         * already match at the upper-case step.
         */
        @JvmStatic
        fun charEquals(first: Char, second: Char, ignoreCase: Boolean): Boolean {
            if (first == second) {
                return true
            }
            if (!ignoreCase) {
                return false
            }
            val upperFirst = Character.toUpperCase(first)
            val upperSecond = Character.toUpperCase(second)
            return upperFirst == upperSecond ||
                    Character.toLowerCase(upperFirst) == Character.toLowerCase(upperSecond)
        }

        /**
         * Walks forward from [start] until a live segment with an id of at least [id] is reached,
         * appending new segments on the way. Returns [CLOSED] if the list has been closed.
         */
        @JvmStatic
        fun findSegment(start: Segment, id: Long, createNext: (Long, Segment) -> Segment): Any {
            var current = start
            // Keeps moving while the segment lies before id or is logically removed, so a removed
            // segment with the right id is passed over in favour of its successor.
            while (current.id < id || current.isRemoved()) {
                val next = LinkedNode.NEXT_UPDATER.get(current)
                if (next === CLOSED) {
                    return CLOSED
                }
                // With CLOSED ruled out, the next link holds either a Segment or null.
                var nextSegment = next as Segment?
                if (nextSegment == null) {
                    // Ids grow by one per new segment, e.g. after the segment with id 3 the
                    // created one gets id 4.
                    nextSegment = createNext(current.id + 1L, current)
                    // install the new segment unless another one was appended first
                    var installed = false
                    while (true) {
                        if (LinkedNode.NEXT_UPDATER.compareAndSet(current, null, nextSegment)) {
                            installed = true
                            break
                        }
                        // A failed CAS while the link is still null is retried; a non-null link
                        // means another thread appended first, so the created segment is dropped
                        // and the loop reads that link again, returning CLOSED if that is what was
                        // installed.
                        if (LinkedNode.NEXT_UPDATER.get(current) != null) {
                            break
                        }
                    }
                    if (!installed) {
                        continue
                    }
                    // Now that current has a successor it is no longer the tail, so remove can
                    // actually unlink it if it was marked removed.
                    if (current.isRemoved()) {
                        current.remove()
                    }
                }
                current = nextSegment
            }
            return current
        }

        /**
         * Unwraps ContextWrapper layers recursively through baseContext until an Activity turns
         * up; any other Context gives null.
         */
        @JvmStatic
        fun findActivity(context: Context): Activity? {
            return when (context) {
                is Activity -> {
                    context
                }
                is ContextWrapper -> {
                    findActivity(context.baseContext)
                }
                else -> {
                    null
                }
            }
        }

        /**
         * getRealMetrics reports the full display width in pixels, not reduced by system
         * decorations.
         */
        @JvmStatic
        fun getScreenWidth(context: Context): Int {
            val dm = DisplayMetrics()
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.defaultDisplay.getRealMetrics(dm)

            return dm.widthPixels

        }

        /**
         * Tries three sources in order until one gives a positive height: the internal dimen field
         * read by reflection, the public android dimen resource looked up by name, and finally
         * 25dp converted to pixels.
         */
        @JvmStatic
        fun getStatusBarHeight(context: Context): Int {
            // -1 means not yet measured; the first result is cached in
            // StatusBarHelper.statusBarHeight and reused by later calls.
            if (StatusBarHelper.statusBarHeight == -1) {
                var localClass: Class<*>?
                var localObject: Any? = null
                var localField: Field? = null
                try {
                    // If the class lookup or newInstance fails, localObject or localField stays
                    // null and the reflection path below is skipped.
                    localClass = Class.forName("com.android.internal.R\$dimen")
                    localObject = localClass!!.newInstance()
                    try {
                        // Meizu devices try the large variant first, and fall back to the normal
                        // field if it is missing.
                        if (Build.MANUFACTURER.equals("Meizu", ignoreCase = true)) {
                            try {
                                localField = localClass.getField("status_bar_height_large")
                            } catch (throwable: Throwable) {
                                throwable.printStackTrace()
                            }

                        }

                        if (localField == null) {
                            localField = localClass.getField("status_bar_height")
                        }

                    } catch (throwable: Throwable) {
                        throwable.printStackTrace()
                    }

                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }

                if (localField != null && localObject != null) {
                    try {
                        // The field holds a resource id, which getDimensionPixelSize turns into
                        // pixels for the current density.
                        val i = Integer.parseInt(localField.get(localObject)!!.toString())
                        StatusBarHelper.statusBarHeight = context.resources.getDimensionPixelSize(i)
                    } catch (throwable: Throwable) {
                        throwable.printStackTrace()
                    }

                }

                // Tests <= 0 rather than == -1, so a zero or failed reflection result also falls
                // through to the next source.
                if (StatusBarHelper.statusBarHeight <= 0) {
                    try {
                        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
                        if (resourceId > 0) {
                            StatusBarHelper.statusBarHeight = context.resources.getDimensionPixelSize(resourceId)
                        }
                    } catch (throwable: Throwable) {
                        throwable.printStackTrace()
                    }

                }
                if (StatusBarHelper.statusBarHeight <= 0) {
                    // dpToPx already adds 0.5, so toInt rounds to the nearest pixel; at density
                    // 2.0, 25dp gives 50.5, which becomes 50.
                    StatusBarHelper.statusBarHeight = dpToPx(context, 25f).toInt()
                }
            }
            return StatusBarHelper.statusBarHeight
        }

        /**
         * Adds 0.5 so that truncating with toInt rounds to nearest; the returned Float is
         * therefore 0.5 above the exact value, e.g. 10dp at density 1.5 returns 15.5.
         */
        @JvmStatic
        fun dpToPx(context: Context, dp: Float): Float {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics) + 0.5f
        }

        /**
         * Each int is narrowed to a UTF-16 char, so values above 0xFFFF lose their high bits; e.g.
         * [72, 105] gives "Hi".
         */
        @JvmStatic
        fun intArrayToString(arr: IntArray): String {
            val builder = StringBuilder()
            for (code in arr) {
                builder.append(code.toChar())
            }
            return builder.toString()
        }

        /**
         * Returns 0 when the package is missing or the lookup throws; reads the int versionCode
         * field.
         */
        @JvmStatic
        fun getVersionCode(context: Context, packageName: String?): Int {
            var ret = 0
            try {
                val pm = context.packageManager
                val info = pm.getPackageInfo(packageName, 0)
                ret = info.versionCode
            } catch (e: Exception) {
                AppLog.v(TAG) { "getVersionCode--Exception:" + e.message }
            }
            return ret
        }

        /**
         * Returns null on failure and also when the package declares no versionName.
         */
        @JvmStatic
        fun getVersionName(context: Context, packageName: String?): String? {
            var ret: String? = null
            try {
                val pm = context.packageManager
                val info = pm.getPackageInfo(packageName, 0)
                ret = info.versionName
            } catch (e: Exception) {
                AppLog.v(TAG) { "getVersionName--Exception:" + e.message }
            }

            return ret
        }

        /**
         * Only NameNotFoundException is caught; any other exception from getPackageInfo reaches
         * the caller.
         */
        @JvmStatic
        fun isPackageInstalled(context: Context, packageName: String?): Boolean {
            val pm = context.packageManager

            try {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
                return true
            } catch (e: PackageManager.NameNotFoundException) {
                AppLog.w(TAG, "isExistPackage NameNotFoundException:" + e.message)
                return false
            }
        }

        /**
         * Returns -1 for null, empty or unparseable input, so that result cannot be told apart
         * from a parsed "-1"; e.g. "42" gives 42 and "4x" gives -1.
         */
        @JvmStatic
        fun parseIntOrDefault(value: String?): Int {
            if (!TextUtils.isEmpty(value)) {
                try {
                    return Integer.parseInt(value)
                } catch (e: NumberFormatException) {
                    AppLog.w(TAG, "parseInt--NumberFormatException" + e.message)
                }
            }
            return -1
        }

        /**
         * A negative index is reported first, and a negative size throws IllegalArgumentException
         * instead of returning a message. Otherwise the index is taken to exceed size, e.g. (5, 3,
         * "index") gives "index (5) must not be greater than size (3)".
         */
        @JvmStatic
        fun positionIndexMessage(index: Int, size: Int, desc: String?): String {
            when {
                index < 0 -> return Strings.lenientFormat(
                    "%s (%s) must not be negative",
                    desc,
                    index
                 )
                size < 0 -> throw IllegalArgumentException("negative size: $size")
                else -> return Strings.lenientFormat(
                    "%s (%s) must not be greater than size (%s)",
                    desc,
                    index,
                    size
                 )
            }
        }

        /**
         * True only for content URIs whose authority is MediaStore's; a null URI gives false.
         */
        @JvmStatic
        fun isMediaUri(uri: Uri?): Boolean {
            return (uri != null && ContentResolver.SCHEME_CONTENT == uri.scheme &&
                    MediaStore.AUTHORITY == uri.authority)
        }

        @JvmStatic
        fun setPositiveEnabled(dialog: MaterialDialog, enabled: Boolean) {
            getActionButton(dialog, WhichButton.POSITIVE).isEnabled = enabled
        }

        /**
         * Picks the button by WhichButton.index from the dialog's action buttons and fails when no
         * buttons layout is attached.
         */
        @JvmStatic
        fun getActionButton(
            dialog: MaterialDialog,
            button: WhichButton
        ): DialogActionButton {
            return dialog.view.buttonsLayout?.actionButtons?.get(button.index)
                ?: throw IllegalStateException(
                    "The dialog does not have an attached buttons layout."
                )
        }

        /**
         * False when the buttons layout is missing or when no button is visible.
         */
        @JvmStatic
        fun hasVisibleButtons(materialDialog: MaterialDialog): Boolean {
            val visibleButtons = materialDialog.view.buttonsLayout?.visibleButtons
            return visibleButtons != null && !visibleButtons.isEmpty()
        }

        /**
         * Accepts both Java whitespace and Unicode space characters, so a no-break space, which
         * isWhitespace rejects, also counts.
         */
        @JvmStatic
        fun isWhitespaceOrSpace(chars: Char): Boolean {
            return Character.isWhitespace(chars) || Character.isSpaceChar(chars)
        }

        /**
         * A SecurityException gives null, the same result as an unset property.
         */
        @JvmStatic
        fun getSystemProperty(identifier: String?): String? {
            return try {
                System.getProperty(identifier)
            } catch (e: SecurityException) {
                null
            }
        }


        /**
         * Accepts only values from 1 to Long.MAX_VALUE.
         */
        @JvmStatic
        fun getSystemLongRangeDefault(identifier: String?, defValue: Long) =
            getSystemLongInRange(identifier, defValue, 1L, Long.MAX_VALUE)

        /**
         * Any value present other than "true" (ignoring case) reads as false; defValue is returned
         * only when the property is absent.
         */
        @JvmStatic
        fun getSystemBooleanDefault(identifier: String?, defValue: Boolean) =
            getSystemProperty(identifier)?.toBoolean() ?: defValue

        /**
         * An absent property returns defValue, which itself is never range-checked. A present
         * value must parse as a Long within from..to, otherwise check or error throws
         * IllegalStateException; e.g. "5" with range 1..3 throws, and so does "abc".
         */
        @JvmStatic
        fun getSystemLongInRange(identifier: String?, defValue: Long, from: Long, to: Long): Long {
            val value = getSystemProperty(identifier) ?: return defValue
            return value.toLongOrNull()?.also { parsed ->
                check(parsed in from..to) {
                    "System property '$identifier' should be in range $from..$to, but is '$parsed'"
                }
            }
                ?: error("System property '$identifier' has unrecognized value '$value'")
        }

        /**
         * Throws IllegalArgumentException for zero or negative parallelism.
         */
        @JvmStatic
        fun checkParallelism(parallelism: Int) = require(parallelism >= 1) {
            "Expected positive parallelism level, but got $parallelism"
        }

        /**
         * Cancels the channel with the given cause, wrapping a cause that is not a cancellation.
         */
        @JvmStatic
        fun cancelConsumed(channel: ReceiveChannel<*>, cause: Throwable?) {
            val exception = cause as? CancellationException ?: cause?.let {
                CancellationException("Channel was consumed, consumer had failed").apply { initCause(it) }
            }
            channel.cancel(exception)
        }

        /**
         * Allows index == size, as for an insertion point; e.g. with size 3, index 3 passes and
         * index 4 throws.
         */
        @JvmStatic
        fun checkPositionIndex(index: Int, size: Int): Int {
            if (index < 0 || index > size) {
                throw IndexOutOfBoundsException(positionIndexMessage(index, size, "index"))
            }
            return index
        }

        /**
         * Requires 0 <= index < size; a negative size with a non-negative index throws
         * IllegalArgumentException while the message is built, not IndexOutOfBoundsException.
         */
        @JvmStatic
        fun checkElementIndex(index: Int, size: Int): Int {
            if (index < 0 || index >= size) {
                throw IndexOutOfBoundsException(
                    when {
                        index < 0 -> Strings.lenientFormat("%s (%s) must not be negative", "index", index )
                        size < 0 -> throw IllegalArgumentException("negative size: $size")
                        else -> Strings.lenientFormat(
                            "%s (%s) must be less than size (%s)",
                            "index",
                            index,
                            size
                        )
                    }
                )
            }
            return index
        }

        /**
         * Throws NullPointerException naming the index of the null element.
         */
        @JvmStatic
        fun checkNotNullAt(value: Any?, index: Int): Any {
            if (value == null) throw NullPointerException("at index $index")
            return value
        }

        /**
         * Accepts 0 <= fromIndex <= toIndex <= size. The message reports a bad start index first,
         * then a bad end index, then the order; e.g. (2, 1, 5) passes both bounds and reports end
         * index 1 below start index 2.
         */
        @JvmStatic
        fun checkFromToIndex(fromIndex: Int, toIndex: Int, size: Int) {
            if (fromIndex < 0 || toIndex < fromIndex || toIndex > size) {
                throw IndexOutOfBoundsException(
                    when {
                        fromIndex < 0 || fromIndex > size -> positionIndexMessage(
                            fromIndex,
                            size,
                            "start index"
                         )
                        toIndex < 0 || toIndex > size -> positionIndexMessage(
                            toIndex,
                            size,
                            "end index"
                         )
                        else -> Strings.lenientFormat(
                            "end index (%s) must not be less than start index (%s)",
                            toIndex,
                            fromIndex
                         )
                    }
                )
            }
        }

        /**
         * Returns an empty string when TTAdSdk has no mediation manager, otherwise whatever mtool
         * returns, which may be null.
         */
        @JvmStatic
        fun getMediationString(): String? {
            val mediationManager: IMediationManager? = TTAdSdk.getMediationManager()
            if (mediationManager != null) {
                return mediationManager.mtool(1005, null) as String?
            }
            return ""
        }

        /**
         * Returns the ad manager's SDK version when a mediation manager exists, else an empty
         * string.
         */
        @JvmStatic
        fun getMediationSdkVersion(): String {
            val mediationManager: IMediationManager? = TTAdSdk.getMediationManager()
            if (mediationManager != null) {
                val sdkVersion = mediationManager.mtool(1004, null) as String?
                //pangle sdk version
                return TTAdSdk.getAdManager().getSDKVersion()
            }
            return ""
        }

        /**
         * Returns false unless a mediation manager exists and mtool answers with a Boolean.
         */
        @JvmStatic
        fun isMediationEnabled(): Boolean {
            val mediationManager: IMediationManager? = TTAdSdk.getMediationManager()
            if (mediationManager != null) {
                val status = mediationManager.mtool(1001, null)
                if (status is Boolean) {
                    return status
                }
            }
            return false
        }

        /**
         * Packs type and value into a value set and returns mtool's Boolean answer, or false when
         * there is no manager or the answer is not a Boolean.
         */
        @JvmStatic
        fun submitMediationParams(type: String?, value: String?): Boolean {
            val builder: MediationValueSetBuilder = MediationValueSetBuilder.create()
            builder.add(1001, type)
            builder.add(1002, value)
            val mediationManager: IMediationManager? = TTAdSdk.getMediationManager()
            if (mediationManager != null) {
                val success = mediationManager.mtool(1002, builder.build())
                if (success is Boolean) {
                    return success
                }
            }
            return false
        }

        /**
         * Works like submitMediationParams but uses different keys for the value and for the mtool
         * call.
         */
        @JvmStatic
        fun submitMediationFlag(type: String?, value: String?): Boolean {
            val builder = MediationValueSetBuilder.create()
            builder.add(1001, type)
            builder.add(1003, value)
            val mediationManager = TTAdSdk.getMediationManager()
            if (mediationManager != null) {
                val success = mediationManager.mtool(1003, builder.build())
                if (success is Boolean) {
                    return success
                }
            }
            return false
        }

        @JvmStatic
        fun getSystemInt(identifier: String?, defValue: Int, from: Int, to: Int, mode: Int): Int {
            // bit 4 selects the default lower bound, bit 8 the default upper bound
            val from = if ((mode and 4) != 0) 1 else from
            // The range check runs on Longs and the result is narrowed with toInt, which cannot
            // overflow because from, to and defValue are Ints; e.g. mode 12 with property "7"
            // checks 7 against 1..Int.MAX_VALUE.
            val to = if ((mode and 8) != 0) Int.MAX_VALUE else to
            return getSystemLongInRange(
                identifier,
                defValue.toLong(),
                from.toLong(),
                to.toLong()
            ).toInt()
        }

        /**
         * Reads the whole file into memory as UTF-8; use closes the reader and its underlying
         * stream even if reading throws.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun readFileToString(file: File): String {
            return InputStreamReader(FileInputStream(file), Charsets.UTF8).use {
                it.readText()
            }
        }

        /**
         * Skips self-suppression, which Throwable.addSuppressed rejects with
         * IllegalArgumentException.
         */
        @JvmStatic
        fun addSuppressedSafe(parent: Throwable, actual: Throwable) {
            if (parent !== actual) {
                exceptionSuppressor.addSuppressed(parent, actual)
            }
        }

        /**
         * The check helpers throw either with no message, with errorMessage.toString(), or with a
         * lenientFormat of the template; lenientFormat fills %s placeholders in order and appends
         * extra arguments in brackets instead of failing.
         */
        @JvmStatic
        fun checkArgument(isTrue: Boolean) {
            if (!isTrue) {
                throw IllegalArgumentException()
            }
        }

        /**
         * errorMessage is turned into a string only on failure; a null message gives the text
         * "null".
         */
        @JvmStatic
        fun checkArgumentWithMessage(expression: Boolean, errorMessage: Any?) {
            if (!expression) {
                throw IllegalArgumentException(errorMessage.toString())
            }
        }

        @JvmStatic
        fun checkArgumentFormat(expression: Boolean, errorMessageTemplate: String?, p1: Int, p2: Int) {
            if (!expression) {
                throw IllegalArgumentException(Strings.lenientFormat(errorMessageTemplate, p1, p2))
            }
        }

        @JvmStatic
        fun checkArgumentLongFormat(expression: Boolean, errorMessageTemplate: String?, p1: Long) {
            if (!expression) {
                throw IllegalArgumentException(Strings.lenientFormat(errorMessageTemplate, p1))
            }
        }

        @JvmStatic
        fun checkArgumentObjectFormat(expression: Boolean, errorMessageTemplate: String?, p1: Any?) {
            if (!expression) {
                throw IllegalArgumentException(Strings.lenientFormat(errorMessageTemplate, p1))
            }
        }

        @JvmStatic
        fun checkArgumentTwoObjects(
            expression: Boolean,
            errorMessageTemplate: String?,
            p1: Any?,
            p2: Any?
        ) {
            if (!expression) {
                throw IllegalArgumentException(Strings.lenientFormat(errorMessageTemplate, p1, p2))
            }
        }

        /**
         * Returns reference unchanged, so the check can be used inline.
         */
        @JvmStatic
        fun checkNotNullWithMessage(
            reference: Any?,
            errorMessage: Any?
        ): Any {
            if (reference == null) {
                throw NullPointerException(errorMessage.toString())
            } else {
                return reference
            }
        }

        @JvmStatic
        fun checkState(expression: Boolean) {
            if (!expression) {
                throw IllegalStateException()
            }
        }

        @JvmStatic
        fun checkState(expression: Boolean, errorMessage: Any?) {
            if (!expression) {
                throw IllegalStateException(errorMessage.toString())
            }
        }

        /**
         * Each extension handler sees the exception first, and a handler that throws does not stop
         * the loop: its failure goes to the current thread's uncaught handler with the original
         * attached. Afterwards the exception itself is always delivered to that uncaught handler,
         * carrying the context's text as a suppressed RuntimeException.
         */
        @JvmStatic
        fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
            // use additional extension handlers
            for (handler in CoroutineHandlers.handlers) {
                try {
                    handler.handleException(context, exception)
                } catch (t: Throwable) {
                    // Use thread's handler if custom handler failed to handle exception
                    val ex = if (exception === t) exception else RuntimeException("Exception while trying to handle coroutine exception", t)
                    addSuppressedSafe(ex, exception)
                    Thread.currentThread().let { it.uncaughtExceptionHandler.uncaughtException(it, ex) }
                }
            }
            // use thread's handler
            try {
                // A failure here must not prevent the delivery below.
                addSuppressedSafe(exception, RuntimeException(context.toString()))
            } catch (t: Throwable) {
                // addSuppressed failed, ignore
            }

            Thread.currentThread().let { it.uncaughtExceptionHandler.uncaughtException(it, exception) }
        }

        /**
         * Same as Float.hashCode, which is the float's raw bit pattern read as an Int.
         */
        @JvmStatic
        fun floatHash(value: Float): Int = value.hashCode()

        @JvmStatic
        fun checkFrame(frame: Continuation<*>) {
        }
    }

    /**
     * Each call returns a new empty ArrayDeque, so results share no state.
     */
    override fun construct(): Any {
        return ArrayDeque<Any>()
    }

    /**
     * Requires a non-null Bundle, since a null one throws NullPointerException at the !!. Missing
     * keys fall back to the given defaults, e.g. without the zero-device key zeroDeviceTimeoutMs
     * becomes 6000.
     */
    override fun onSuccess(result: Any?) {
        val bundle = result as Bundle?
        bundle!!.getLong("com.google.android.gms.cast.FLAG_MEDIA_ROUTE_DIALOG_UPDATE_DEVICES_DELAY_MS", 300)
        bundle.getLong("com.google.android.gms.cast.FLAG_MEDIA_ROUTE_DIALOG_DISCOVERY_TIMEOUT_MS", 10000)
        zeroDeviceTimeoutMs = bundle.getLong("com.google.android.gms.cast.FLAG_MEDIA_ROUTE_DIALOG_ZERO_DEVICE_TIMEOUT_MS", 6000)
        enableWifiWarning = bundle.getBoolean("com.google.android.gms.cast.FLAG_MEDIA_ROUTE_DIALOG_ENABLE_WIFI_WARNING", false)
    }
}
