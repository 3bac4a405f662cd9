package features;

import com.google.android.gms.common.Feature;

/** The service features a remote call may ask for. */
public final class Features {
    public static final Feature DEFAULT = new Feature("default", 1L);
}
