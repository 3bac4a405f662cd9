// Stand-in for XPopup's PopupInfo (com.lxj.xpopup; no registry serves the library): the options a
// popup reads while it is shown. Here BasePopupView, PopupBox and BottomPopupView read every field.
package com.lxj.xpopup.core;

import com.lxj.xpopup.interfaces.XPopupCallback;

public class PopupInfo {
    /** Back closes the popup; when false, back does nothing while the popup is up. */
    public boolean isDismissOnBackPressed = true;
    /** A tap outside the popup's box closes it. */
    public boolean isDismissOnTouchOutside = true;
    /** Upper bounds of the popup's box in px; 0 leaves the side unbounded. */
    public int maxWidth;
    public int maxHeight;
    /** Told when the popup is shown and dismissed. */
    public XPopupCallback xPopupCallback;
    /** A bottom sheet can be dragged down to close it. */
    public boolean enableDrag = true;
    /** The inflated content is dropped on dismiss and built again (onCreate runs again) on the next show. */
    public boolean isDestroyOnDismiss;
}
