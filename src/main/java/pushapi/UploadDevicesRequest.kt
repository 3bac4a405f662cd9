package pushapi

/**
 * Body of the push-token upload (Constant.UPLOAD_DEVICES_URL). time is in seconds; sign is the
 * SHA-256 of appId, uid, the tokens' JSON, the app secret and time.
 */
data class UploadDevicesRequest(
    val appId: String,
    val uid: String?,
    val time: Long,
    val sign: String,
    val tokens: List<PushTokenInfo>
)
