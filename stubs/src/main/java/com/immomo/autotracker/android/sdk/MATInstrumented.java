// Stand-in for the analytics auto-tracker's MATInstrumented annotation (no registry serves the
// library). The tracker's build step instruments the methods it marks; here it only marks them.
package com.immomo.autotracker.android.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface MATInstrumented {
}
