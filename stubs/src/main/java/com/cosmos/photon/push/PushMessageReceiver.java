// Stand-in for the Photon push SDK's PushMessageReceiver (com.cosmos.photon.push; no registry serves
// it): the app's callbacks. PhotonPushManager calls onToken on register and onReceivePassThroughMessage
// for each delivered message; the notification callbacks answer "not handled" unless overridden.
package com.cosmos.photon.push;

import com.cosmos.photon.push.msg.MoMessage;
import com.cosmos.photon.push.notification.MoNotify;

public abstract class PushMessageReceiver {
    public abstract void onToken(int code, String token, String message);

    public abstract boolean isMiPushOpen();

    public abstract boolean isHuaweiPushOpen();

    public abstract boolean isOppoPushOpen();

    public abstract boolean isVivoPushOpen();

    public abstract boolean isMeizuPushOpen();

    public abstract boolean isHonorPushOpen();

    public boolean onNotificationMessageClicked(MoNotify notification) {
        return false;
    }

    public boolean onNotificationShow(MoNotify notification) {
        return false;
    }

    public abstract void onCommand(int commandType, int resultCode, String response);

    public void onReceivePassThroughMessage(MoMessage message) {
    }

    public abstract int getSmallIcon(String platform);
}
