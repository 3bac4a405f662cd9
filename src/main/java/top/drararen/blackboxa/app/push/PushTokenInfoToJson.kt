/*
 * Formats a PushTokenInfo as a one-line JSON object with service and token.
 */
package top.drararen.blackboxa.app.push

import pushapi.PushTokenInfo

object PushTokenInfoToJson : (PushTokenInfo) -> String {
    override fun invoke(info: PushTokenInfo): String {
        return "{\"service\":\"${info.service}\",\"token\":\"${info.token}\"}"
    }
}
