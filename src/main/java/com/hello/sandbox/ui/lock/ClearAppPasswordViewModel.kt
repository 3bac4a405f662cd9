/*
 * Fetches and updates a server-side lock-reset status for the current guest user, and reports each
 * result through its own LiveData flag. Both requests send the guest id, the app id, a timestamp
 * in seconds and a signature built from them. Responses are parsed as LockState, and the data
 * string is compared with a fixed value. Observers watch lockStateModel after calling getStatus
 * and updateLockStateModel after calling updateStatus.
 */
package com.hello.sandbox.ui.lock

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.hello.sandbox.Constant
import com.hello.sandbox.network.HttpUtil
import com.hello.sandbox.network.gson.GsonUtils
import com.hello.sandbox.user.UserManager
import com.hello.sandbox.util.EncryptUtil
import com.hello.sandbox.util.Network
import top.drararen.blackboxa.view.base.BaseViewModel

class ClearAppPasswordViewModel : BaseViewModel() {

	val lockStateModel = MutableLiveData<Boolean>()
	val updateLockStateModel = MutableLiveData<Boolean>()


	/**
	 * An empty body or a parse exception posts nothing, so observers keep their previous value. A
	 * network failure is handled in getStatus, which posts false.
	 */
	private fun convertResultForGetStatus(responseBody: String?) {
		if (TextUtils.isEmpty(responseBody)) { return }
		try {
			val lockState = GsonUtils.fromJson(responseBody, LockState::class.java)
			lockState?.let { lockStateModel.postValue("needReset" == lockState.data) }
		} catch (e: Exception) {
		}
	}

	/**
	 * A parse exception posts false here, unlike the get-status path. An empty body still posts
	 * nothing.
	 */
	private fun convertResultForUpdateStatus(responseBody: String?) {
		if (TextUtils.isEmpty(responseBody)) { return }
		try {
			val lockState = GsonUtils.fromJson(responseBody, LockState::class.java)
			lockState?.let { updateLockStateModel.postValue("success" == lockState.data) }
		}catch (e: Exception){
			updateLockStateModel.postValue(false)
		}
	}

	// SHA-256 over app id, app secret, the given value and the timestamp
	private  fun generateSign(involveSign: String, timeStamp: Long): String {
		return EncryptUtil.getSHA256(
			Constant.APP_ID + Constant.APP_SECRET + involveSign + timeStamp
		)
	}

	fun getStatus() {
		// The timestamp is milliseconds divided by 1000, so 12345678 ms gives 12345. The same
		// value is sent and signed, so the two must stay in step.
		val timeStamp = System.currentTimeMillis() / 1000
		launchOnUI {
			HttpUtil.postWithCallback(Network.okHttpClient, Constant.SECRET_GET_STATUS,
				RequestInfo(UserManager.getInstance().getGuestId(), Constant.APP_ID, timeStamp, generateSign(UserManager.getInstance().getGuestId(), timeStamp)),
				null,
				success = {
					convertResultForGetStatus(it)
				},
				failed = { lockStateModel.postValue(false) }
			)
		}

	}

	fun updateStatus() {
		launchOnUI {
			// The timestamp is read when the coroutine runs, not when updateStatus is called.
			val timeStamp = System.currentTimeMillis() / 1000
			launchOnUI { HttpUtil.postWithCallback(Network.okHttpClient, Constant.SECRET_UPDATE_STATUS,
						RequestInfo(UserManager.getInstance().getGuestId(), Constant.APP_ID, timeStamp, generateSign(UserManager.getInstance().getGuestId(), timeStamp)),
							null,
							success = {
								convertResultForUpdateStatus(it)
							},
							failed = { updateLockStateModel.postValue(false) }
        					)
			}
		}
	}
}
