package pushapi

/**
 * One push token as uploaded to the server: the token and the push service that gave it.
 */
data class PushTokenInfo(val token: String, val service: String = "photon")
