package com.hello.sandbox.autotracker;

import com.hello.sandbox.util.Log;

import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's analytics facade. No analytics service is connected, so it records: each event is
 * logged (when logging is on) and the last events are kept in memory, newest last, as
 * "KIND event {properties}". Kinds: MC = click, MV = view of a module, PV = page view.
 */
public final class SensorsAnalyticsSdkHelper {

    private static final String TAG = "SensorsAnalytics";
    private static final int KEPT_EVENTS = 200;

    public static final SensorsAnalyticsSdkHelper instance = new SensorsAnalyticsSdkHelper();

    public static SensorsAnalyticsSdkHelper getInstance() {
        return instance;
    }

    private final ArrayDeque<String> events = new ArrayDeque<>();

    private SensorsAnalyticsSdkHelper() {
    }

    /** Nothing to connect: events are recorded from the first call on. */
    public void init() {
        Log.d(TAG, "recording analytics events");
    }

    public void trackMC(String event) {
        track("MC", event, null);
    }

    public void trackMC(String event, JSONObject properties) {
        track("MC", event, properties);
    }

    public void trackMV(String event) {
        track("MV", event, null);
    }

    public void trackMV(String event, JSONObject properties) {
        track("MV", event, properties);
    }

    public void trackPV(String event) {
        track("PV", event, null);
    }

    public void trackPV(String event, JSONObject properties) {
        track("PV", event, properties);
    }

    /** A copy of the kept events, oldest first. */
    public synchronized List<String> lastEvents() {
        return new ArrayList<>(events);
    }

    private synchronized void track(String kind, String event, JSONObject properties) {
        String line = kind + " " + event + (properties != null ? " " + properties : "");
        Log.d(TAG, line);
        if (events.size() == KEPT_EVENTS) {
            events.removeFirst();
        }
        events.addLast(line);
    }
}
