/*
 * Routes clicks from many screens through one View.OnClickListener type. The constructor stores a
 * receiver object and an int kind, and onClick switches on kind to cast the receiver to the
 * matching class and call that class's static click handler with the clicked view. Kinds 0 to 11
 * hand off to such handlers, while kind 12 and every other value are handled inline. Receiver and
 * kind must match, since a receiver of the wrong class makes the cast throw ClassCastException at
 * click time.
 */
package com.hello.sandbox.profile.owner.ui.frag;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.hello.sandbox.ui.GameCenterAct;
import com.hello.sandbox.ui.appIcon.ChangeAppIconPopup;
import com.hello.sandbox.ui.file.ToolKitFragment;
import com.hello.sandbox.ui.guide.NoticePopup;
import com.hello.sandbox.ui.guide.SwitchProModeGuidePopup;
import com.hello.sandbox.ui.home.BaseHomeFrag;
import com.hello.sandbox.ui.home.DrawOverlaysPopup;
import com.hello.sandbox.ui.home.HomeAct;
import com.hello.sandbox.ui.home.MeFrag;
import com.hello.sandbox.ui.rating.HideRatingAct;
import com.hello.sandbox.view.FakeHomeView;

import top.drararen.blackboxa.view.list.ListActivity;
import top.drararen.blackboxa.view.xp.XpActivity;

import app.track.ViewClickTracker;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileOwnerClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick. It is fixed at construction, as is target, so one instance
     * always does the same thing.
     */
    public final int kind;
    public final Object target;

    public ProfileOwnerClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Activity activity;
        Intent intent;
        XpActivity xpActivity;
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                ProfileOwnerHomeFrag.forwardSetSecretClick((ProfileOwnerHomeFrag) target, view);
                return;
            case 1:
                GameCenterAct.onNavigationClick((GameCenterAct) target, view);
                return;
            case 2:
                ChangeAppIconPopup.onCloseClick((ChangeAppIconPopup) target, view);
                return;
            case 3:
                ToolKitFragment.onToolItemClick((ToolKitFragment) target, view);
                return;
            case 4:
                NoticePopup.onNoticeClick((NoticePopup) target, view);
                return;
            case 5:
                SwitchProModeGuidePopup.onCloseClick((SwitchProModeGuidePopup) target, view);
                return;
            case 6:
                BaseHomeFrag.onHomeViewClick((BaseHomeFrag) target, view);
                return;
            case 7:
                DrawOverlaysPopup.onCancelClick((DrawOverlaysPopup) target, view);
                return;
            case 8:
                HomeAct.onTabClick((HomeAct) target, view);
                return;
            case 9:
                MeFrag.onMenuItemClick((MeFrag) target, view);
                return;
            case 10:
                HideRatingAct.onRatingClick((HideRatingAct) target, view);
                return;
            case 11:
                FakeHomeView.onFakeHomeClick((FakeHomeView) target, view);
                return;
            case 12:
                // Kind 12 records the click, then launches ListActivity through the XpActivity's
                // listLauncher with the extra onlyShowXp set to true. checkNotNullParameter throws
                // if target was null.
                xpActivity = (XpActivity) target;
                ViewClickTracker.trackClick(view);
                Intrinsics.checkNotNullParameter(xpActivity, "this$0");
                intent = new Intent(xpActivity, ListActivity.class);
                intent.putExtra("onlyShowXp", true);
                xpActivity.listLauncher.launch(intent);
                return;
            default:
                // Any kind outside 0 to 12, negatives included, treats target as an Activity,
                // records the click and finishes that activity.
                activity = (Activity) target;
                ViewClickTracker.trackClick(view);
                activity.finish();
                return;
        }
    }
}
