// Stand-in for the ad SDK's feed (express) ad (see TTAdSdk). render() makes a blank grey placeholder
// view with a close mark and reports it rendered; the view reports shown when first attached to a
// window and clicked when tapped; the close mark reports a dislike (shown, then selected).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdManager;

/**
 * render builds the placeholder in a posted main-thread task, so getAdView stays null until that
 * task runs, and a render listener set after render() is not used. The placeholder is 80 dp tall.
 * An accepted width of 300 makes it 300 px wide, while 0 or less gives MATCH_PARENT, which
 * onRenderSuccess then reports as a width of -1.
 */
public final class TTFeedAd implements TTNativeAd {
    private final Context context;
    private final float width;
    private final TTAdDislike dislike = new TTAdDislike();
    private MediationExpressRenderListener renderListener;
    private View adView;

    TTFeedAd(Context context, float width) {
        this.context = context;
        this.width = width;
    }

    /** Null: a placeholder is not served through mediation. */
    public MediationAdManager getMediationManager() {
        return null;
    }

    public void setExpressRenderListener(MediationExpressRenderListener listener) {
        renderListener = listener;
    }

    public void render() {
        MediationExpressRenderListener listener = renderListener;
        TTAdSdk.post(() -> {
            float density = context.getResources().getDisplayMetrics().density;
            int height = (int) (80 * density);
            FrameLayout view = new FrameLayout(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    width > 0 ? (int) width : ViewGroup.LayoutParams.MATCH_PARENT, height));
            view.setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
            TextView close = new TextView(context);
            close.setText("×");
            close.setTextColor(Color.rgb(0x55, 0x55, 0x55));
            close.setPadding(height / 8, 0, height / 8, 0);
            view.addView(close, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END));
            close.setOnClickListener(v -> {
                if (dislike.callback != null) {
                    dislike.callback.onShow();
                    dislike.callback.onSelected(0, null, false);
                }
            });
            if (listener != null) {
                view.setOnClickListener(v -> listener.onAdClick());
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        v.removeOnAttachStateChangeListener(this);
                        listener.onAdShow();
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
            }
            adView = view;
            if (listener != null) {
                listener.onRenderSuccess(view, view.getLayoutParams().width, height, true);
            }
        });
    }

    /** Null until render() has made the view, and again after destroy(). */
    public View getAdView() {
        return adView;
    }

    public TTAdDislike getDislikeDialog(Activity activity) {
        return dislike;
    }

    public void destroy() {
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
        dislike.callback = null;
    }
}
