// Stand-in for XPopup's BasePopupView (the library is not served here): written from this SDK's callers.
// The popup is a full-screen view shown in a transparent Dialog over the activity.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.interfaces.SimpleCallback;

public abstract class BasePopupView extends FrameLayout {
    /** Where the content sits when its layout names no layout_gravity. */
    int contentGravity = Gravity.CENTER;
    private SimpleCallback callback;
    private boolean shadowBg = true;
    private boolean navigationBar = true;
    private boolean created;
    private Dialog dialog;

    public BasePopupView(Context context) {
        super(context);
    }

    /** Takes XPopup.Builder's settings. */
    public void applyBuilder(SimpleCallback callback, boolean shadowBg, boolean navigationBar) {
        this.callback = callback;
        this.shadowBg = shadowBg;
        this.navigationBar = navigationBar;
    }

    /** The popup's content layout. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Widest the content may be, in px; 0 for no limit. */
    protected int getMaxWidth() {
        return 0;
    }

    /** Content width and height in px; 0 keeps the layout's own. */
    protected int getPopupWidth() {
        return 0;
    }

    protected int getPopupHeight() {
        return 0;
    }

    /** Runs once, right after the content is inflated. */
    protected void onCreate() {
    }

    /** Runs when the popup has closed, before the builder's callback. */
    protected void onDismiss() {
    }

    /** The back key: true when handled. By default it closes the popup. */
    public boolean onBackPressed() {
        dismiss();
        return true;
    }

    public BasePopupView show() {
        if (dialog != null) return this;
        if (!created) {
            created = true;
            View content = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            LayoutParams lp = (LayoutParams) content.getLayoutParams();
            if (lp.gravity == LayoutParams.UNSPECIFIED_GRAVITY) lp.gravity = contentGravity;
            if (getPopupWidth() > 0) lp.width = getPopupWidth();
            if (getPopupHeight() > 0) lp.height = getPopupHeight();
            addView(content, lp);
            onCreate();
        }
        setBackgroundColor(shadowBg ? 0x80000000 : Color.TRANSPARENT);
        dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(this);
        dialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP && onBackPressed());
        dialog.setOnDismissListener(d -> {
            dialog = null;
            // Detached so that a later show() can put the same popup in a new Dialog.
            ((ViewGroup) getParent()).removeView(this);
            onDismiss();
            if (callback != null) callback.onDismiss(this);
        });
        if (!navigationBar) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    @Override
    protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
        // The content is measured as if this view were at most getMaxWidth() wide.
        int max = getMaxWidth();
        if (max > 0 && max < MeasureSpec.getSize(widthSpec)) {
            widthSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY);
        }
        super.measureChildWithMargins(child, widthSpec, widthUsed, heightSpec, heightUsed);
    }
}
