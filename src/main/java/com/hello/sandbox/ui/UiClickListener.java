/*
 * Dispatches clicks for a set of screens and popups. Each instance keeps a receiver and a kind,
 * and onClick casts the receiver to the class tied to that kind and calls its static click handler
 * with the clicked view. Kinds 0 to 9 each map to one handler, and every other value, negatives
 * included, goes to PrivacyPolicyPopup.onPolicyClick. A receiver whose class doesn't match its
 * kind throws ClassCastException when clicked.
 */
package com.hello.sandbox.ui;

import android.view.View;

import com.hello.sandbox.ui.appIcon.ChangeAppIconPopup;
import com.hello.sandbox.ui.file.FileListImageHolder;
import com.hello.sandbox.ui.file.FilePreviewVideoFragment;
import com.hello.sandbox.ui.file.ToolKitFragment;
import com.hello.sandbox.ui.guide.OpenGameAppGuidePopup;
import com.hello.sandbox.ui.guide.SwitchProModeGuidePopup;
import com.hello.sandbox.ui.home.DrawOverlaysPopup;
import com.hello.sandbox.ui.home.MeFrag;
import com.hello.sandbox.ui.password.SettingPasswordActivity;
import com.hello.sandbox.ui.splash.PrivacyPolicyPopup;

public final class UiClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, this alone decides which class the receiver is cast to.
     */
    public final int kind;
    public final Object target;

    public UiClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                WebviewAct.onBackClick((WebviewAct) this.target, view);
                return;
            case 1:
                ChangeAppIconPopup.onConfirmClick((ChangeAppIconPopup) this.target, view);
                return;
            case 2:
                FileListImageHolder.onImageClick((FileListImageHolder) this.target, view);
                return;
            case 3:
                FilePreviewVideoFragment.onVideoClick((FilePreviewVideoFragment) this.target, view);
                return;
            case 4:
                ToolKitFragment.onTitleBarClick((ToolKitFragment) this.target, view);
                return;
            case 5:
                OpenGameAppGuidePopup.onGuideClick((OpenGameAppGuidePopup) this.target, view);
                return;
            case 6:
                SwitchProModeGuidePopup.onSwitchClick((SwitchProModeGuidePopup) this.target, view);
                return;
            case 7:
                DrawOverlaysPopup.onConfirmClick((DrawOverlaysPopup) this.target, view);
                return;
            case 8:
                MeFrag.onHeaderClick((MeFrag) this.target, view);
                return;
            case 9:
                SettingPasswordActivity.onPasswordViewClick((SettingPasswordActivity) this.target, view);
                return;
            default:
                // This fallback also catches any kind beyond 9. A new case must be added above it,
                // or that kind reaches the policy handler and the cast fails.
                PrivacyPolicyPopup.onPolicyClick((PrivacyPolicyPopup) this.target, view);
                return;
        }
    }
}
