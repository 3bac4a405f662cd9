// Stand-in for the Photon push SDK's notification (com.cosmos.photon.push.notification; no registry
// serves it): the type of the receiver's notification callbacks. The app reads none of its content.
package com.cosmos.photon.push.notification;

public class MoNotify {
}
