// Stand-in for the ad SDK's init settings (see TTAdSdk). Only useMediation is kept (IMediationManager
// reports it); the other settings do not change the blank placeholder ads and are accepted as given.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;

public final class TTAdConfig {
    final boolean useMediation;

    private TTAdConfig(boolean useMediation) {
        this.useMediation = useMediation;
    }

    public static final class Builder {
        private boolean useMediation;

        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder useMediation(boolean useMediation) {
            this.useMediation = useMediation;
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder themeStatus(int themeStatus) {
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            return this;
        }

        public Builder customController(TTCustomController customController) {
            return this;
        }

        public Builder setMediationConfig(MediationConfig mediationConfig) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(useMediation);
        }
    }
}
