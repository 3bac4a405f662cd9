/*
 * Sets up the Photon push client once per process and uploads each device token it reports. init
 * uses the passed uid, or the guest id when uid is empty, and needs one of them to be non-empty.
 * It creates the notification channel on Android 8.0 and later, and only then sets initialized;
 * register does nothing before that. PushReceiver receives the library's callbacks. Its onToken
 * signs the token and sends it with PATCH, then reports through UploadPushTokenSuccess or
 * UploadPushTokenFailure.
 */
package top.drararen.blackboxa.app.push

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.cosmos.photon.push.PhotonPushManager
import com.cosmos.photon.push.PushMessageReceiver
import com.cosmos.photon.push.msg.MoMessage
import com.cosmos.photon.push.notification.MoNotify
import com.hello.sandbox.Constant
import com.hello.sandbox.network.HttpUtil
import com.hello.sandbox.user.UserManager
import com.hello.sandbox.util.ChannelHelper
import com.hello.sandbox.util.EncryptUtil
import com.hello.sandbox.util.Network
import com.hello.sandbox.util.SplashHelper
import pushapi.PushTokenInfo
import pushapi.UploadDevicesRequest

object PushInitializer {

    var initialized = false
        private set
    /**
     * Reading this before init has succeeded throws UninitializedPropertyAccessException.
     */
    lateinit var notificationManager: NotificationManager
        private set

    fun init(app: Application, uid: String?) {
        // A null or empty uid falls back to the guest id. If both are empty nothing happens and
        // initialized stays false, so a later call can retry.
        val guestId = if (TextUtils.isEmpty(uid)) UserManager.instance.guestId else uid
        if (!initialized
            && !TextUtils.isEmpty(guestId)
        ) {
            val msgReceiver: PushMessageReceiver = PushReceiver()
            PhotonPushManager.getInstance().init(app, "YOUR_PHOTON_PUSH_APP_ID", guestId, msgReceiver)
            notificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                // An existing channel with this id is left unchanged, so the settings below apply
                // only when the channel is first created.
                var channel = notificationManager.getNotificationChannel("mi_he_app_channel_id")
                if(channel == null){
                    channel = NotificationChannel(
                        "mi_he_app_channel_id",
                        "秘盒消息通知", NotificationManager.IMPORTANCE_HIGH)
                    // Where isHuaWei() is true, the channel has no sound, no vibration and default
                    // rather than high importance.
                    if(ChannelHelper.isHuaWei()){
                        channel.setSound(null, null)
                        channel.enableVibration(false)
                        channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);//华为机型 调整通知等级
                    }
                    channel.setShowBadge(true)
                    notificationManager.createNotificationChannel(channel)
                }
            }
            initialized = true
        }
    }

    /**
     * Does nothing until init has succeeded.
     */
    fun register() {
        if (initialized) {
            PhotonPushManager.getInstance().register();
        }
    }

    internal class PushReceiver: PushMessageReceiver() {

        override fun onToken(code: Int, token: String, message: String) {
            val tokens: MutableList<PushTokenInfo> = ArrayList()
            tokens.add(PushTokenInfo(token))
            // The timestamp is in seconds, not milliseconds: 1234567 ms becomes 1234.
            val currentTime = System.currentTimeMillis() / 1000
            val appId = Constant.APP_ID
            // The id signed and sent is the current guest id, read here, not the uid passed to
            // init.
            val uid = UserManager.instance.guestId
            val appSecret = Constant.APP_SECRET
            // 签名原文：appId + guestId + token 列表 JSON + appSecret + 时间戳
            val transferData = StringBuilder(Constant.APP_ID)
                    .append(UserManager.instance.guestId)
                    .append(tokens.joinToString(",", "[", "]",
                            transform = PushTokenInfoToJson))
                    .append(appSecret)
                    .append(currentTime)
                    .toString()

            val uploadDevicesRequest = UploadDevicesRequest(
                    appId,
                    uid,
                    currentTime,
                    EncryptUtil.getSHA256(transferData),
                    tokens)
            HttpUtil.patchWithCallback(Network.okHttpClient, Constant.UPLOAD_DEVICES_URL,
                    uploadDevicesRequest, null, UploadPushTokenSuccess, UploadPushTokenFailure)
        }
        /**
         * Five of the six vendor-channel flags return true; only isMeizuPushOpen returns false.
         */
        override fun isMiPushOpen() = true

        override fun isHuaweiPushOpen() = true

        override fun isOppoPushOpen() = true

        override fun isVivoPushOpen() = true

        override fun isMeizuPushOpen() = false

        override fun isHonorPushOpen() = true

        override fun onNotificationMessageClicked(notification: MoNotify): Boolean {
            return super.onNotificationMessageClicked(notification)
        }

        override fun onNotificationShow(notification: MoNotify): Boolean {
            return super.onNotificationShow(notification)
        }

        /**
         * Command results are ignored.
         */
        override fun onCommand(commandType: Int, resultCode: Int, response: String) {
        }

        override fun onReceivePassThroughMessage(message: MoMessage) {
            super.onReceivePassThroughMessage(message)
        }

        /**
         * The same app icon is returned for every platform value.
         */
        override fun getSmallIcon(platform: String) = SplashHelper.getAppIcon()
    }
}
