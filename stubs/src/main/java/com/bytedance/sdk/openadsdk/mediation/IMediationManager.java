// Stand-in for the ad SDK's mediation manager (see TTAdSdk.getMediationManager): one request call,
// answered by id with the values built by MediationValueSetBuilder.
package com.bytedance.sdk.openadsdk.mediation;

import java.util.Map;

public interface IMediationManager {
    Object mtool(int id, Map<Integer, Object> values);
}
