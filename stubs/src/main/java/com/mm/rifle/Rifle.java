// Stand-in for the Rifle crash reporter (not served; its upload server can't be had): it records
// what the app hands it (app key, user id, user key/values, device id, reported exceptions) and logs
// reports, so the app's crash-reporting calls run; nothing leaves the device.
package com.mm.rifle;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Rifle {
    private static final String TAG = "Rifle";
    private static String appKey;
    private static String userId;
    private static String androidId;
    private static boolean canReadMacAddress;
    private static final Map<String, Object> userValues = new LinkedHashMap<>();
    private static final List<Throwable> reported = new ArrayList<>();

    private Rifle() {
    }

    public static synchronized void init(Context context, String key, boolean debug, UserStrategy strategy) {
        appKey = key;
    }

    public static synchronized boolean isInitialized() {
        return appKey != null;
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static synchronized String getUserId() {
        return userId;
    }

    public static synchronized void putUserKeyValue(String key, String value) {
        userValues.put(key, value);
    }

    public static synchronized void putUserKeyValue(String key, int value) {
        userValues.put(key, value);
    }

    public static synchronized Map<String, Object> getUserKeyValues() {
        return new LinkedHashMap<>(userValues);
    }

    public static synchronized void setAndroidId(String id) {
        androidId = id;
    }

    public static synchronized void setCanReadMacAddress(boolean canRead) {
        canReadMacAddress = canRead;
    }

    public static synchronized void reportException(Throwable throwable) {
        reported.add(throwable);
        Log.e(TAG, "reported for user " + userId, throwable);
    }

    public static synchronized List<Throwable> getReportedExceptions() {
        return new ArrayList<>(reported);
    }
}
