package com.hello.sandbox.profile.owner.utils;

/**
 * Remembers where the pending install into the profile came from, so the "add_app_success" event
 * of that package can name its source. Callers read the fields and write through the setters.
 */
public final class TrackAppInstallUtil {
    public static String packageName;
    public static String addAppFrom;
    public static String addAppMidFrom;

    private TrackAppInstallUtil() {
    }

    public static void setPackageName(String packageName) {
        TrackAppInstallUtil.packageName = packageName;
    }

    public static void setAddAppFrom(String addAppFrom) {
        TrackAppInstallUtil.addAppFrom = addAppFrom;
    }

    public static void setAddAppMidFrom(String addAppMidFrom) {
        TrackAppInstallUtil.addAppMidFrom = addAppMidFrom;
    }

    /**
     * Forgets the record once its package was reported, so a later install cannot reuse it.
     */
    public static void clear() {
        packageName = null;
        addAppFrom = null;
        addAppMidFrom = null;
    }
}
