// Stand-in for the ad SDK's mediation settings (see TTAdConfig): the local config and the user
// segment do not change a blank placeholder and are accepted as given.
package com.bytedance.sdk.openadsdk.mediation.init;

import org.json.JSONObject;

public final class MediationConfig {
    private MediationConfig() {
    }

    public static final class Builder {
        public Builder setOpenAdnTest(boolean openAdnTest) {
            return this;
        }

        public Builder setCustomLocalConfig(JSONObject localConfig) {
            return this;
        }

        public Builder setMediationConfigUserInfoForSegment(MediationConfigUserInfoForSegment userInfo) {
            return this;
        }

        public MediationConfig build() {
            return new MediationConfig();
        }
    }
}
