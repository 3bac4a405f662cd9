// Stand-in for the ad SDK's dislike dialog of a feed ad (see TTFeedAd): there is no dialog; the
// placeholder's close mark reports the dislike to the callback set here.
package com.bytedance.sdk.openadsdk;

public final class TTAdDislike {
    DislikeInteractionCallback callback;

    TTAdDislike() {
    }

    public interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }

    public void setDislikeInteractionCallback(DislikeInteractionCallback callback) {
        this.callback = callback;
    }
}
