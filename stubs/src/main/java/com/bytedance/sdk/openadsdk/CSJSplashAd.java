// Stand-in for the ad SDK's splash ad (see TTAdSdk): showSplashView puts a blank grey placeholder
// view into the container, then reports, on the main thread, shown and closed (close type 2, the
// countdown ended), and takes the view out again.
package com.bytedance.sdk.openadsdk;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdManager;

public final class CSJSplashAd {
    private static final int CLOSE_TYPE_COUNT_DOWN_OVER = 2;
    private SplashAdListener listener;

    CSJSplashAd() {
    }

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    /** Null: a placeholder is not served through mediation. */
    public MediationAdManager getMediationManager() {
        return null;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public void showSplashView(ViewGroup container) {
        View view = new View(container.getContext());
        view.setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        SplashAdListener shown = listener;
        TTAdSdk.post(() -> {
            if (shown != null) {
                shown.onSplashAdShow(this);
            }
            container.removeView(view);
            if (shown != null) {
                shown.onSplashAdClose(this, CLOSE_TYPE_COUNT_DOWN_OVER);
            }
        });
    }
}
