/*
 * Hides apps in the background with RxJava. Each public function builds an Observable that gathers
 * package names on the io scheduler and calls Util.hiddenApplication for each name on the main
 * thread. hideAllApp takes its names from ProfileRepository's profile-space app list.
 * hideAllAppFromProfileAppManager takes them from ProfileAppManager.installedPackages and, once
 * every name is handled, finishes all activities in ActivityStack. The JvmName annotation gives
 * Java callers a fixed class name for these functions.
 */
@file:JvmName("CloseSystemDialogActionReceiverKt")

package com.hello.sandbox.profile.owner

import android.content.Context
import com.hello.sandbox.profile.owner.ui.data.ProfileAppManager
import com.hello.sandbox.profile.owner.ui.data.ProfileRepository
import com.hello.sandbox.profile.owner.utils.ActivityStack
import com.hello.sandbox.profile.owner.utils.Util
import com.hello.sandbox.utils.Slog
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

fun hideAllApp(context: Context) {
    Observable
        .create { emitter: ObservableEmitter<String> ->
            emitProfileSpaceApps(context, emitter)
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : Observer<String> {
            // Captured in onSubscribe so onComplete can dispose the subscription once the last
            // name is handled.
            var disposable: Disposable? = null
            override fun onSubscribe(d: Disposable) {
                disposable = d
            }

            override fun onNext(packageName: String) {
                Util.hiddenApplication(context, packageName)
            }

            // An error from the emitter ends the stream with no logging, and no later names are
            // hidden.
            override fun onError(e: Throwable) {}
            override fun onComplete() {
                if (disposable != null) {
                    disposable!!.dispose()
                }
            }
        })
}

private fun emitProfileSpaceApps(
    context: Context,
    emitter: ObservableEmitter<String>
) {
    // This runs on the io scheduler, so the repository query stays off the main thread.
    val apps = ProfileRepository().getProfileSpaceApps(
        context, false
    )
    for (appInfo in apps) {
        emitter.onNext(appInfo.packageName)
    }
    // Completion reaches onComplete on the main thread after every queued onNext.
    emitter.onComplete()
}

fun hideAllAppFromProfileAppManager(context: Context) {
    // This logging loop runs on the caller's thread, before the Observable is subscribed.
    ProfileAppManager.installedPackages.forEach {
        Slog.d("ProfileMainActivity", "hideAllAppFromProfileAppManager  $it")
    }
    Observable
        .create { emitter: ObservableEmitter<String> ->
            emitInstalledPackages(
                emitter
            )
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : Observer<String> {
            var disposable: Disposable? = null

            override fun onSubscribe(d: Disposable) {
                disposable = d
            }

            override fun onNext(packageName: String) {
                Util.hiddenApplication(context, packageName)
            }

            override fun onError(e: Throwable) {}
            override fun onComplete() {
                // This runs only after every package has been hidden, because onComplete follows
                // the last onNext.
                ActivityStack.finishAllActivity()
                if (disposable != null) {
                    disposable!!.dispose()
                }
            }
        })
}

private fun emitInstalledPackages(emitter: ObservableEmitter<String>) {
    val packageSet =
        ProfileAppManager.installedPackages
    // Reads the shared set on the io thread; each name is emitted before it is logged.
    for (p in packageSet) {
        emitter.onNext(p)
        Slog.d("ProfileMainActivity", "hideAllAppFromProfileAppManager getInstalledPackages $p")
    }
    emitter.onComplete()
}
