// Stand-in for the runtime-permission library's RequestInterceptor (package k6; no registry serves
// it): steps into a permission request. launchPermissionRequest starts it (normally through
// PermissionRequester.requestPermissions), deniedPermissionRequest passes a denial on and
// finishPermissionRequest runs when the request is over.
package k6;

import android.app.Activity;

import java.util.List;

public interface RequestInterceptor {
    void launchPermissionRequest(Activity activity, List<String> allPermissions, RequestCallback callback);

    void deniedPermissionRequest(Activity activity, List<String> allPermissions, List<String> deniedPermissions, boolean skipRequest, RequestCallback callback);

    void finishPermissionRequest(Activity activity, List<String> allPermissions, boolean skipRequest, RequestCallback callback);
}
