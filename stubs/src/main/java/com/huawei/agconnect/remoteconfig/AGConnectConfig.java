// Stand-in for the HMS remote-config SDK (not served; its config server can't be had). It applies
// the defaults XML the app gives it (<remoteconfig><value key="..">..</value></remoteconfig>), then
// the last fetched values kept in its own preferences file. With no server to ask, a fetch completes
// with the values it holds and keeps them as the last fetched ones.
package com.huawei.agconnect.remoteconfig;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.LinkedHashMap;
import java.util.Map;

public class AGConnectConfig {
    private static final String PREFS = "agconnect_remote_config";
    private static AGConnectConfig instance;
    private final Map<String, String> applied = new LinkedHashMap<>();

    public static synchronized AGConnectConfig getInstance() {
        if (instance == null) {
            instance = new AGConnectConfig();
        }
        return instance;
    }

    private static Context context() {
        return ActivityThread.currentApplication();
    }

    public synchronized void applyDefault(int xmlResId) {
        try (XmlResourceParser parser = context().getResources().getXml(xmlResId)) {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                    String key = parser.getAttributeValue(null, "key");
                    String value = parser.nextText();
                    if (key != null && !applied.containsKey(key)) {
                        applied.put(key, value);
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("bad remote config defaults", e);
        }
    }

    public synchronized ConfigValues loadLastFetched() {
        Map<String, ?> stored = prefs().getAll();
        if (stored.isEmpty()) {
            return null;
        }
        Map<String, String> values = new LinkedHashMap<>();
        for (Map.Entry<String, ?> entry : stored.entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return new ConfigValues(values);
    }

    public synchronized void apply(ConfigValues values) {
        applied.putAll(values.values);
    }

    /**
     * The intervalSeconds argument is ignored here, unlike the HMS SDK, which uses it to limit how
     * often its config server is asked and to serve cached values in between.
     */
    public synchronized Task<ConfigValues> fetch(long intervalSeconds) {
        SharedPreferences.Editor editor = prefs().edit();
        for (Map.Entry<String, String> entry : applied.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
        return Tasks.forResult(new ConfigValues(applied));
    }

    public synchronized boolean getValueAsBoolean(String key) {
        return Boolean.parseBoolean(applied.get(key));
    }

    public synchronized long getValueAsLong(String key) {
        try {
            return Long.parseLong(applied.get(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
