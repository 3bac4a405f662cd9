// Stand-in for the ad SDK's reward video ad (see TTAdSdk): a blank placeholder with no video.
// Showing it reports, on the main thread: shown, video complete, reward verified, reward arrived,
// closed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdManager;

public final class TTRewardVideoAd {
    private RewardAdInteractionListener listener;

    TTRewardVideoAd() {
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    /** Null: a placeholder is not served through mediation. */
    public MediationAdManager getMediationManager() {
        return null;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        RewardAdInteractionListener shown = listener;
        if (shown == null) {
            return;
        }
        TTAdSdk.post(() -> {
            shown.onAdShow();
            shown.onVideoComplete();
            shown.onRewardVerify(true, 0, null, 0, null);
            shown.onRewardArrived(true, 0, null);
            shown.onAdClose();
        });
    }
}
