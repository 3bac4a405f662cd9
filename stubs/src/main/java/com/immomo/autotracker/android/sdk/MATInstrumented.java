// Stand-in for the analytics auto-tracker's MATInstrumented annotation (com.immomo.autotracker; no
// registry serves it): marks the methods whose view clicks and fragment states the tracker reports.
// Here it only marks them; the methods call the app's trackers themselves.
package com.immomo.autotracker.android.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface MATInstrumented {
}
