// Part of the XPopup stand-in (see BasePopupView): the box that holds a popup's layout. It keeps
// within popupInfo's maxWidth/maxHeight (a match_parent layout takes the whole maxWidth) and, where
// the popup allows dragging and popupInfo.enableDrag is set, follows a downward drag and closes the
// popup past a third of its height.
package com.lxj.xpopup.core;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

@SuppressLint("ViewConstructor")
final class PopupBox extends FrameLayout {
    private final BasePopupView popup;
    private final boolean draggable;
    private final int touchSlop;
    private float downY;

    PopupBox(BasePopupView popup, boolean draggable) {
        super(popup.getContext());
        this.popup = popup;
        this.draggable = draggable;
        touchSlop = ViewConfiguration.get(popup.getContext()).getScaledTouchSlop();
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        PopupInfo info = popup.popupInfo;
        if (info.maxWidth > 0) {
            // a match_parent layout spans the maximum, a wrap_content one keeps its own width up to it
            boolean fill = getChildCount() > 0 && getChildAt(0).getLayoutParams().width == LayoutParams.MATCH_PARENT;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(info.maxWidth, MeasureSpec.getSize(widthMeasureSpec)),
                    fill ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        }
        if (info.maxHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(info.maxHeight, MeasureSpec.getSize(heightMeasureSpec)), MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private boolean dragEnabled() {
        return draggable && popup.popupInfo.enableDrag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!dragEnabled()) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getRawY() - downY > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                setTranslationY(Math.max(0f, event.getRawY() - downY));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean close = getTranslationY() > getHeight() / 3f;
                setTranslationY(0f);
                if (close) {
                    popup.dismiss();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
