// Stand-in for the ad SDK's native-ad type (see TTAdSdk): the app only keeps feed ads in lists of it.
package com.bytedance.sdk.openadsdk;

public interface TTNativeAd {
}
