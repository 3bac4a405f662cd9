/*
 * Defers one action on an app shown in the profile-owner home fragment. run() passes the stored
 * fragment and AppInfo to the fragment's static uninstall forwarder when kind is 0, and to its
 * stop forwarder for any other kind.
 */
package com.hello.sandbox.profile.owner.ui.frag;

import app.model.AppInfo;

public final class ProfileOwnerRunnable implements Runnable {
    public final int kind;
    public final ProfileOwnerHomeFrag frag;
    public final AppInfo arg;

    public ProfileOwnerRunnable(ProfileOwnerHomeFrag profileOwnerHomeFrag, AppInfo appInfo, int kind) {
        this.kind = kind;
        this.frag = profileOwnerHomeFrag;
        this.arg = appInfo;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        AppInfo appInfo = this.arg;
        ProfileOwnerHomeFrag profileOwnerHomeFrag = this.frag;
        switch (kind) {
            case 0:
                ProfileOwnerHomeFrag.forwardUnInstallApk(profileOwnerHomeFrag, appInfo);
                return;
            default:
                ProfileOwnerHomeFrag.forwardStopApk(profileOwnerHomeFrag, appInfo);
                return;
        }
    }
}
