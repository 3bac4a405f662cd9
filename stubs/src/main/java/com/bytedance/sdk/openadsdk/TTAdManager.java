// Stand-in for the ad SDK's ad manager (see TTAdSdk): makes the loaders and names the stand-in's version.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManager {
    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    public String getSDKVersion() {
        return "0.0.0-stand-in";
    }
}
