// Stand-in for the ad SDK's value-set builder (see IMediationManager): values by id, built into an
// unmodifiable map.
package com.bytedance.sdk.openadsdk.mediation.bridge;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class MediationValueSetBuilder {
    private final Map<Integer, Object> values = new HashMap<>();

    private MediationValueSetBuilder() {
    }

    public static MediationValueSetBuilder create() {
        return new MediationValueSetBuilder();
    }

    public MediationValueSetBuilder add(int id, String value) {
        values.put(id, value);
        return this;
    }

    public Map<Integer, Object> build() {
        return Collections.unmodifiableMap(new HashMap<>(values));
    }
}
