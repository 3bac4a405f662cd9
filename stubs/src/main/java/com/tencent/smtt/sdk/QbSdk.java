// Stand-in for Tencent X5's QbSdk (not served). X5 would load its own browser core; here the
// system WebView is the core, so the environment is ready at once and the callback hears so.
package com.tencent.smtt.sdk;

import android.content.Context;

import java.util.Map;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        /** isX5Core: false, the pages are shown by the system WebView. */
        void onViewInitFinished(boolean isX5Core);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        callback.onCoreInitFinished();
        callback.onViewInitFinished(false);
    }

    /** The settings tell X5 how to load its core; the system WebView has none to load. */
    public static void initTbsSettings(Map<String, Object> settings) {
    }
}
