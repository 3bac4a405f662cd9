// Stand-in for the Photon push SDK's PhotonPushManager (com.cosmos.photon.push; no registry serves
// it): the app's entry to push. init keeps the receiver; register hands it this install's token (made
// once and kept in the prefs file "photon_push"); a message handed to deliverMessage reaches the
// receiver while it is registered; unRegister stops that.
package com.cosmos.photon.push;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.cosmos.photon.push.msg.MoMessage;

import java.util.UUID;

public final class PhotonPushManager {
    private static final PhotonPushManager INSTANCE = new PhotonPushManager();

    private Application app;
    private PushMessageReceiver receiver;
    private boolean registered;

    public static PhotonPushManager getInstance() {
        return INSTANCE;
    }

    private PhotonPushManager() {
    }

    public synchronized void init(Application app, String appId, String alias, PushMessageReceiver receiver) {
        this.app = app;
        this.receiver = receiver;
    }

    /** Does nothing before init. */
    public void register() {
        PushMessageReceiver target;
        String token;
        synchronized (this) {
            if (receiver == null) {
                return;
            }
            registered = true;
            target = receiver;
            token = token();
        }
        target.onToken(0, token, "register success");
    }

    public synchronized void unRegister() {
        registered = false;
    }

    /** The push service's side: true when a registered receiver got the message. */
    public boolean deliverMessage(MoMessage message) {
        PushMessageReceiver target;
        synchronized (this) {
            if (!registered) {
                return false;
            }
            target = receiver;
        }
        target.onReceivePassThroughMessage(message);
        return true;
    }

    private String token() {
        SharedPreferences prefs = app.getSharedPreferences("photon_push", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
