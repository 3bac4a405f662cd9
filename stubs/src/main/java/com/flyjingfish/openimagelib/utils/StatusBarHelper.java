// Stand-in for OpenImage's StatusBarHelper (com.flyjingfish.openimagelib; no registry serves the
// library): holds the status-bar height once it is known (-1 until then) for the code that works it
// out.
package com.flyjingfish.openimagelib.utils;

public final class StatusBarHelper {
    public static int statusBarHeight = -1;

    private StatusBarHelper() {
    }
}
