package com.hello.sandbox.user;

import android.content.Context;

import com.hello.sandbox.common.util.UtilSDk;
import com.hello.sandbox.util.OaidHelper;
import com.hello.sandbox.util.SharedPrefUtils;

import java.util.UUID;

/**
 * The signed-in identity, kept in the default prefs store. Every install is a guest: its guest id
 * (a random UUID) and creation time are made on first use. A full login adds the server's user id;
 * logout forgets all three, so the next use starts a new guest. The base space hands its values to
 * the work profile through the refresh methods.
 */
public class UserManager {

    private static final String KEY_GUEST_ID = "key_user_guest_id";
    private static final String KEY_USER_ID = "key_user_user_id";
    private static final String KEY_USER_CREATE_TIME = "key_user_create_time";
    private static final String KEY_NOTIFICATION_CONFIG = "key_user_notification_config";

    public static final UserManager instance = new UserManager();

    public static UserManager getInstance() {
        return instance;
    }

    private UserManager() {
    }

    private static Context context() {
        return UtilSDk.getContext();
    }

    public synchronized String getGuestId() {
        String guestId = SharedPrefUtils.getStringData(context(), KEY_GUEST_ID);
        if (guestId.isEmpty()) {
            guestId = UUID.randomUUID().toString();
            SharedPrefUtils.saveData(context(), KEY_GUEST_ID, guestId);
            SharedPrefUtils.saveData(context(), KEY_USER_CREATE_TIME, System.currentTimeMillis());
        }
        return guestId;
    }

    /** "" until a full login. */
    public String getUserId() {
        return SharedPrefUtils.getStringData(context(), KEY_USER_ID);
    }

    /** When the current guest was made, in milliseconds. */
    public synchronized long getUserCreateTime() {
        getGuestId();
        return SharedPrefUtils.getLongData(context(), KEY_USER_CREATE_TIME);
    }

    public void fullLogin(UserLoginInfo info) {
        SharedPrefUtils.saveData(context(), KEY_USER_ID, info.getUserId());
    }

    /** Also lets ActivationHelper upload again in this process. */
    public synchronized void logout() {
        SharedPrefUtils.clearKey(context(), KEY_GUEST_ID);
        SharedPrefUtils.clearKey(context(), KEY_USER_ID);
        SharedPrefUtils.clearKey(context(), KEY_USER_CREATE_TIME);
        ActivationHelper.Companion.getInstance().logout();
    }

    public synchronized void refreshGuestId(String guestId) {
        SharedPrefUtils.saveData(context(), KEY_GUEST_ID, guestId);
    }

    public synchronized void refreshUserCreateTime(long time) {
        SharedPrefUtils.saveData(context(), KEY_USER_CREATE_TIME, time);
    }

    public void refreshOaid(String oaid) {
        SharedPrefUtils.saveData(context(), OaidHelper.KEY_OAID, oaid);
    }

    /** Whether the user lets the app post notifications; on until turned off. */
    public boolean notificationConfig() {
        return SharedPrefUtils.getBooleanWithDefault(context(), KEY_NOTIFICATION_CONFIG, true);
    }

    public void saveNotificationConfig(boolean enable) {
        SharedPrefUtils.saveData(context(), KEY_NOTIFICATION_CONFIG, enable);
    }
}
