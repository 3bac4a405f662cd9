// Stand-in for XPopup's BottomPopupView (com.lxj.xpopup; no registry serves the library): a sheet
// along the bottom of the screen. Its layout is inflated into bottomPopupContainer (a FrameLayout),
// so a layout bound with bind(bottomPopupContainer) needs a <merge> or FrameLayout root.
package com.lxj.xpopup.core;

import android.content.Context;
import android.widget.FrameLayout;

public class BottomPopupView extends BasePopupView {
    protected FrameLayout bottomPopupContainer;

    public BottomPopupView(Context context) {
        super(context, true);
        bottomPopupContainer = box;
    }
}
