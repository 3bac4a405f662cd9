// Stand-in for XPopup's BasePopupView (com.lxj.xpopup; no registry serves the library). A popup is a
// full-screen view with a dimmed background that show() adds over the activity's content and
// dismiss() removes again. The subclass's layout (getImplLayoutId) is inflated into its box on the
// first show, then onCreate() runs. Back and taps outside the box close it as popupInfo says.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    private boolean created;
    private boolean showing;

    /** The box that holds the popup's own layout: centred, or along the bottom (centred across) for a sheet. */
    final PopupBox box;

    public BasePopupView(Context context) {
        this(context, false);
    }

    BasePopupView(Context context, boolean bottomSheet) {
        super(context);
        setBackgroundColor(0x80000000);
        setClickable(true);
        setFocusableInTouchMode(true);
        box = new PopupBox(this, bottomSheet);
        addView(box, bottomSheet
                ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    protected int getImplLayoutId() {
        return 0;
    }

    /** Runs once the layout is inflated, before the popup first shows. */
    protected void onCreate() {
    }

    /** Runs after the popup was removed from the screen. */
    protected void onDismiss() {
    }

    void inflateContent(PopupBox box) {
        if (getImplLayoutId() != 0) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), box, true);
        }
    }

    public BasePopupView show() {
        if (showing) {
            return this;
        }
        ViewGroup content = activityOf(getContext()).findViewById(android.R.id.content);
        if (!created) {
            inflateContent(box);
            created = true;
            onCreate();
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showing = true;
        requestFocus();
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.onShow(this);
        }
        return this;
    }

    public boolean isShow() {
        return showing;
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (popupInfo.isDestroyOnDismiss) {
            box.removeAllViews();
            box.setTranslationY(0);
            created = false;
        }
        onDismiss();
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.onDismiss(this);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && popupInfo.isDismissOnBackPressed) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** Only touches outside the box get here: the box takes its own. The popup stays modal either way. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && popupInfo.isDismissOnTouchOutside) {
            dismiss();
        }
        return true;
    }

    static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new IllegalArgumentException("A popup is shown over an activity: create it with an activity context");
    }
}
