/*
 * Submits a feedback survey (a grade, the chosen problem options and free text) to the feedback
 * endpoint and reports the outcome through LiveData. pushFeedBackProblem runs the work inside
 * launchOnUI, which calls pushFeedBackProblemWithHttp. That method builds a signed request, posts
 * it and parses the JSON reply. Any failure in posting or parsing becomes null, which the caller
 * turns into false on the observer.
 */
package com.hello.sandbox.ui.home

import androidx.lifecycle.MutableLiveData

import com.hello.sandbox.Constant
import com.hello.sandbox.network.HttpUtil
import com.hello.sandbox.network.gson.GsonUtils
import com.hello.sandbox.user.UserManager
import com.hello.sandbox.util.EncryptUtil
import com.hello.sandbox.util.Log
import com.hello.sandbox.util.Network

import java.util.Locale

import top.drararen.blackboxa.view.base.BaseViewModel

class CollectProblemViewModel : BaseViewModel() {

    /**
     * Gets false when the request, the parsing or the reply's data fails; otherwise it gets the
     * reply's data value.
     */
    val pushFeedBackProblemObserver = MutableLiveData<Boolean>()

    /**
     * SHA-256 over the app id and secret, then the fields in a fixed order, with guestId appearing
     * twice; changing the order or the fields changes the hash.
     */
    private fun generatePushFeedBackProblemSign(discuss: String, grade: String,
                                                problems: String, time: Long, lang: String): String {
        return EncryptUtil.getSHA256(Constant.APP_ID + Constant.APP_SECRET + discuss +
                UserManager.instance.guestId + grade + UserManager.instance.guestId +
                lang + problems + time)
    }

    private fun pushFeedBackProblemWithHttp(
        grade: String,
        problems: List<String>,
        discuss: String
    ): PushFeedBackProblemResult? {
        // Epoch seconds, for example 1700000000500 ms becomes 1700000000; the same value goes into
        // both the request body and the signature.
        val time = System.currentTimeMillis().div(1000)
        Log.d("CollectProblemAct", "pushFeedBackProblem url " + Constant.FEEDBACK_SURVEY)
        // The options travel as one string, so ["a","b"] becomes "a,b" and an empty list becomes
        // an empty string.
        val problemsStr = problems.joinToString(",")

        // Any exception thrown by the post is swallowed and turned into null.
        val resultStr: String? =
            runCatching {
                HttpUtil.post(
                    Network.okHttpClient,
                    Constant.FEEDBACK_SURVEY,
                    PushFeedBackProblemRequest(
                        UserManager.instance.guestId,
                        Constant.APP_ID,
                        time,
                        generatePushFeedBackProblemSign(
                            discuss, grade, problemsStr, time, Locale.getDefault().language
                        ),
                        UserManager.instance.guestId,
                        grade,
                        problemsStr,
                        discuss,
                        Locale.getDefault().language
                    ),
                    null
                )
            }.getOrNull()

        // A null or empty body means there is no usable reply.
        if (resultStr.isNullOrEmpty()) {
            return null
        } else {
            // Malformed JSON also yields null instead of throwing.
            return resultStr.runCatching {
                GsonUtils.getGson().fromJson(
                    this,
                    PushFeedBackProblemResult::class.java
                )
            }.getOrNull()
        }
    }

    /**
     *  grade 评级分数
     *  problems 所选的问题选项内容
     *  discuss 所选问题具体内容描述
     */
    fun pushFeedBackProblem(grade: String, problems: List<String>, discuss: String) {
        launchOnUI {
            val result = pushFeedBackProblemWithHttp(grade, problems, discuss)
            // A null result and a null data field both report false.
            if (result?.data == null) {
                pushFeedBackProblemObserver.postValue(false)
            } else {
                pushFeedBackProblemObserver.postValue(result?.data)
            }
        }
    }

}
