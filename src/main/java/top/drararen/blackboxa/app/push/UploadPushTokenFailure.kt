/*
 * Error callback for the token upload; prints the exception's stack trace.
 */
package top.drararen.blackboxa.app.push

object UploadPushTokenFailure : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        exception.printStackTrace()
    }
}
