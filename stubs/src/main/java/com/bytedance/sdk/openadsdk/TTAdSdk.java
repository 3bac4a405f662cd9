// Stand-in for the ad SDK's entry point (com.bytedance.sdk.openadsdk; no registry serves the SDK).
// It records init and start; once init has run, TTAdNative answers a load for a non-empty code id
// with a blank placeholder ad made here. Nothing is fetched or shown from outside. Every callback
// arrives on the main thread, after the call that asked for it has returned.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.mediation.IMediationManager;

import java.util.HashMap;
import java.util.Map;

public final class TTAdSdk {
    static final int ERROR_NOT_INIT = 4000;
    static final int ERROR_NO_CODE_ID = 4001;

    private static final TTAdManager AD_MANAGER = new TTAdManager();
    private static Handler mainHandler;
    private static TTAdConfig config;
    private static IMediationManager mediationManager;

    private TTAdSdk() {
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        Map<Integer, Object> submitted = new HashMap<>();
        // Answers the requests by the ids MiscUtils names them with: 1001 mediation on, 1002/1003
        // keep submitted values, 1004 the SDK version; anything else is unknown here.
        mediationManager = (id, values) -> {
            switch (id) {
                case 1001:
                    return adConfig.useMediation;
                case 1002:
                case 1003:
                    if (values != null) {
                        submitted.putAll(values);
                    }
                    return true;
                case 1004:
                    return AD_MANAGER.getSDKVersion();
                default:
                    return null;
            }
        };
    }

    public static void start(Callback callback) {
        if (config == null) {
            callback.fail(ERROR_NOT_INIT, "TTAdSdk.init has not run");
        } else {
            callback.success();
        }
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }

    /** Null until init has run. */
    public static IMediationManager getMediationManager() {
        return mediationManager;
    }

    static boolean isInit() {
        return config != null;
    }

    static synchronized void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}
