// Stand-in for XPopup's CenterPopupView (com.lxj.xpopup; no registry serves the library): a popup
// whose box sits in the middle of the screen. contentView is the root of the inflated layout.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.View;

public class CenterPopupView extends BasePopupView {
    protected View contentView;

    public CenterPopupView(Context context) {
        super(context, false);
    }

    @Override
    void inflateContent(PopupBox box) {
        super.inflateContent(box);
        contentView = box.getChildCount() > 0 ? box.getChildAt(0) : null;
    }
}
