// Stand-in for the ad SDK's constants (see TTAdSdk): the portrait orientation the app asks for (its
// reward load passes the same value as 1).
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    public static final int VERTICAL = 1;

    private TTAdConstant() {
    }
}
