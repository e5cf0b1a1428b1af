// Stand-in for XPopup's callback (the library is not served here): written from this SDK's callers.
// Java, so that overrides of onDismiss with BasePopupView and BasePopupView? both compile.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public class SimpleCallback {

    /** Called once the popup has closed, after its own onDismiss(). */
    public void onDismiss(BasePopupView popupView) {
    }
}
