// Stand-in for the ad SDK's privacy controller (see TTAdSdk): the app subclasses it and overrides
// nothing, and the stand-in collects no device data, so it has no members.
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
}
