// Stand-in for the Photon push SDK's pass-through message (com.cosmos.photon.push.msg; no registry
// serves it): what PhotonPushManager.deliverMessage hands to the receiver. The app reads none of its
// content.
package com.cosmos.photon.push.msg;

public class MoMessage {
}
