// Stand-in for the auto-tracker SDK's marker annotation (not served): it only marks the methods
// whose clicks and page views that SDK's build step would instrument; nothing reads it here.
package com.immomo.autotracker.android.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface MATInstrumented {
}
