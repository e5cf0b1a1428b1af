// Stand-in for the XPopup library (not served here): the builder chain this SDK's callers use.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;

public class XPopup {

    public static class Builder {
        private final Context context;
        private SimpleCallback callback;
        private boolean shadowBg = true;
        private boolean navigationBar = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPopupCallback(SimpleCallback callback) {
            this.callback = callback;
            return this;
        }

        /** A dimmed backdrop behind the popup; on by default. */
        public Builder hasShadowBg(boolean shadowBg) {
            this.shadowBg = shadowBg;
            return this;
        }

        /** false hides the system navigation bar while the popup shows. */
        public Builder hasNavigationBar(boolean navigationBar) {
            this.navigationBar = navigationBar;
            return this;
        }

        /** Hands this builder's settings to the popup; show() it next. */
        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.applyBuilder(callback, shadowBg, navigationBar);
            return popupView;
        }
    }
}
