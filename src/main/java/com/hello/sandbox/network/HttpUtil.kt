package com.hello.sandbox.network

import com.hello.sandbox.network.gson.GsonUtils
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * JSON over HTTP to the app's server. A body is sent as is when it is a JSONObject and through
 * Gson (honouring @SerializedName) otherwise.
 */
object HttpUtil {

    private val JSON = "application/json; charset=utf-8".toMediaType()

    /**
     * The synchronous forms return the response body, or "" when the request fails or the server
     * answers with an error status.
     */
    @JvmStatic
    fun get(client: OkHttpClient, url: String, headers: Map<String, String>?): String {
        return execute(client, request(url, headers).get().build())
    }

    @JvmStatic
    fun post(client: OkHttpClient, url: String, body: Any, headers: Map<String, String>?): String {
        return execute(client, request(url, headers).post(jsonBody(body)).build())
    }

    /**
     * The callback forms run in the background and call back on OkHttp's thread: success with the
     * body, failed when the request fails or the server answers with an error status.
     */
    @JvmStatic
    fun postWithCallback(
        client: OkHttpClient, url: String, body: Any, headers: Map<String, String>?,
        success: (String) -> Unit, failed: (Exception) -> Unit
    ) {
        enqueue(client, request(url, headers).post(jsonBody(body)).build(), success, failed)
    }

    @JvmStatic
    fun patchWithCallback(
        client: OkHttpClient, url: String, body: Any, headers: Map<String, String>?,
        success: (String) -> Unit, failed: (Exception) -> Unit
    ) {
        enqueue(client, request(url, headers).patch(jsonBody(body)).build(), success, failed)
    }

    private fun request(url: String, headers: Map<String, String>?): Request.Builder {
        val builder = Request.Builder().url(url)
        headers?.forEach { (name, value) -> builder.addHeader(name, value) }
        return builder
    }

    private fun jsonBody(body: Any): RequestBody {
        val json = if (body is JSONObject) body.toString() else GsonUtils.toJson(body)
        return json.toRequestBody(JSON)
    }

    private fun execute(client: OkHttpClient, request: Request): String {
        return try {
            client.newCall(request).execute().use { if (it.isSuccessful) it.body?.string() ?: "" else "" }
        } catch (e: IOException) {
            ""
        }
    }

    private fun enqueue(
        client: OkHttpClient, request: Request,
        success: (String) -> Unit, failed: (Exception) -> Unit
    ) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                failed(e)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (it.isSuccessful) success(it.body?.string() ?: "")
                    else failed(IOException("HTTP " + it.code))
                }
            }
        })
    }
}
