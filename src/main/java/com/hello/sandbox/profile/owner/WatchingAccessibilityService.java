package com.hello.sandbox.profile.owner;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * The accessibility service the user may enable for the app. It keeps the silence flag: the
 * one-key hide sets it and opening a profile app through the base space clears it.
 */
public class WatchingAccessibilityService extends AccessibilityService {
    public static boolean isSilence = false;

    public static void setSilence(boolean silence) {
        isSilence = silence;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
