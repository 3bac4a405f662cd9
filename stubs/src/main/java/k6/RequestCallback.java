// Stand-in for the runtime-permission library's RequestCallback (package k6; no registry serves it):
// the outcome of a permission request. onGranted gets the granted permissions and whether all
// asked for were granted; onDenied gets the denied ones and whether any of them is denied for good
// (the system will not ask again).
package k6;

import java.util.List;

public interface RequestCallback {
    void onGranted(List<String> permissions, boolean all);

    // A caller that only cares about grants may leave denials unhandled (and pass a lambda).
    default void onDenied(List<String> permissions, boolean never) {
    }
}
