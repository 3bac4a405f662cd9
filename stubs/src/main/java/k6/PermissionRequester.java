// Stand-in for the runtime-permission library's requester (package k6; no registry serves it). A
// request asks the system through the activity (a headless fragment receives the result) for the
// permissions not yet granted and reports the outcome to a RequestCallback; an interceptor, if set,
// starts the request and sees its denial and end. Also the checks callers make beside a request.
package k6;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("deprecation")
public class PermissionRequester {
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    private RequestInterceptor interceptor;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public PermissionRequester permission(String... names) {
        permissions.addAll(Arrays.asList(names));
        return this;
    }

    public PermissionRequester interceptor(RequestInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public void request(RequestCallback callback) {
        if (isGranted(activity, permissions)) {
            callback.onGranted(new ArrayList<>(permissions), true);
        } else if (interceptor != null) {
            interceptor.launchPermissionRequest(activity, new ArrayList<>(permissions), callback);
        } else {
            requestPermissions(activity, new ArrayList<>(permissions), null, callback);
        }
    }

    public static void requestPermissions(Activity activity, ArrayList<String> permissions, RequestInterceptor interceptor, RequestCallback callback) {
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        fragment.interceptor = interceptor;
        fragment.callback = callback;
        FragmentManager manager = activity.getFragmentManager();
        manager.beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    public static boolean isGranted(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Whether any of the permissions is denied and the system will not ask for it again. */
    public static boolean isDoNotAskAgain(Activity activity, List<String> permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    && !activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the app's settings page, where the user can grant the permissions. */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    public static final class RequestFragment extends Fragment {
        ArrayList<String> permissions;
        RequestInterceptor interceptor;
        RequestCallback callback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Recreated by the system without its request: nothing to deliver to.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions.toArray(new String[0]), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permission);
            }
            if (!granted.isEmpty()) {
                callback.onGranted(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                boolean never = isDoNotAskAgain(activity, denied);
                if (interceptor != null) {
                    interceptor.deniedPermissionRequest(activity, permissions, denied, never, callback);
                } else {
                    callback.onDenied(denied, never);
                }
            }
            if (interceptor != null) {
                interceptor.finishPermissionRequest(activity, permissions, false, callback);
            }
        }
    }
}
