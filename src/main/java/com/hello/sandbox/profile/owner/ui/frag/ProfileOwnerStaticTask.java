/*
 * Provides two shared Runnables that carry no state. first (kind 0) runs
 * ProfileOwnerHomeFrag.doNothingOnUnInstallApk and second (kind 1) runs doNothingOnStopApk; any
 * other kind built through the public constructor also runs the stop handler.
 */
package com.hello.sandbox.profile.owner.ui.frag;

public final class ProfileOwnerStaticTask implements Runnable {

    public static final ProfileOwnerStaticTask first = new ProfileOwnerStaticTask(0);

    public static final ProfileOwnerStaticTask second = new ProfileOwnerStaticTask(1);
    public final int kind;

    public ProfileOwnerStaticTask(int kind) {
        this.kind = kind;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        switch (kind) {
            case 0:
                ProfileOwnerHomeFrag.doNothingOnUnInstallApk();
                return;
            default:
                ProfileOwnerHomeFrag.doNothingOnStopApk();
                return;
        }
    }
}
