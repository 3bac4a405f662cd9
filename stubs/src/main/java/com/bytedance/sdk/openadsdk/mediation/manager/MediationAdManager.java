// Stand-in for the ad SDK's per-ad mediation manager (see TTAdSdk). The placeholder ads are not
// served through mediation, so their getMediationManager() gives null and nothing implements this.
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationAdManager {
    MediationAdEcpmInfo getShowEcpm();

    MediationAdEcpmInfo getBestEcpm();

    void destroy();
}
