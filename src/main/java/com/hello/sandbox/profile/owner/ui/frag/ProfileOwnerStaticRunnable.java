/*
 * Holds two shared Runnables that need no state. first (kind 0) calls
 * ProfileOwnerHomeFrag.doNothingOnClearApk and second (kind 1) calls HideRatingAct.runDelayedTask;
 * any other kind passed to the public constructor also takes the second path.
 */
package com.hello.sandbox.profile.owner.ui.frag;

import com.hello.sandbox.ui.rating.HideRatingAct;

public final class ProfileOwnerStaticRunnable implements Runnable {

    public static final ProfileOwnerStaticRunnable first = new ProfileOwnerStaticRunnable(0);

    public static final ProfileOwnerStaticRunnable second = new ProfileOwnerStaticRunnable(1);
    public final int kind;

    public ProfileOwnerStaticRunnable(int kind) {
        this.kind = kind;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        switch (kind) {
            case 0:
                ProfileOwnerHomeFrag.doNothingOnClearApk();
                return;
            default:
                HideRatingAct.runDelayedTask();
                return;
        }
    }
}
