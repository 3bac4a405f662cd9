/*
 * Builds one shared OkHttpClient with 60-second connect and read timeouts; changing httpBuilder
 * later does not alter the okHttpClient already built from it.
 */
package com.hello.sandbox.util

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

class Network {

    companion object {

        var httpBuilder: OkHttpClient.Builder = OkHttpClient().newBuilder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)

        val okHttpClient: OkHttpClient = httpBuilder.build()
    }
}
