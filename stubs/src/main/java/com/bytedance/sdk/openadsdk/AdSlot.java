// Stand-in for the ad SDK's ad request (see TTAdSdk): keeps the code id, the number of feed ads and
// the feed ad's width; the orientation, image size and mediation extras do not change a blank
// placeholder and are accepted as given.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

public final class AdSlot {
    final String codeId;
    final int adCount;
    final float expressWidth;

    private AdSlot(Builder builder) {
        codeId = builder.codeId;
        adCount = builder.adCount;
        expressWidth = builder.expressWidth;
    }

    public static final class Builder {
        private String codeId;
        private int adCount = 1;
        private float expressWidth;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setMediationAdSlot(MediationAdSlot mediationAdSlot) {
            return this;
        }

        /** A width of 0 or less fills the parent; the height follows the placeholder. */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            expressWidth = width;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
