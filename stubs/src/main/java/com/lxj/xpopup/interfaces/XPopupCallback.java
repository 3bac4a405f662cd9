// Stand-in for XPopup's XPopupCallback (com.lxj.xpopup; no registry serves the library): told by
// BasePopupView when a popup is shown and dismissed.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public interface XPopupCallback {
    void onShow(BasePopupView popupView);

    void onDismiss(BasePopupView popupView);
}
