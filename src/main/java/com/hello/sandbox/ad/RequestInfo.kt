/*
 * Plain keep-annotated holder for a request's id, app id, timestamp and signature.
 */
package com.hello.sandbox.ad

import androidx.annotation.Keep

@Keep
class RequestInfo(var id: String, var appId: String, var timestamp: Long, var sign: String)
