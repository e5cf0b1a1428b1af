package com.melrovex.xinyuyou.pg.views.abs_view_panel;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The container AbsViewPanel wraps its layout in. It links one panel of a ViewPanelRootView stack
 * to the panel underneath (mPreView), to the panel that removes it (mCurrentProxy) and to its own
 * panel (mProxy); each may be null. Java so that Kotlin callers can read both mPreView and
 * getMPreView().
 */
public class ViewPanelView extends FrameLayout {

    private ViewPanelView mPreView;

    private ViewPanelProxy mCurrentProxy;

    private ViewPanelProxy mProxy;

    public ViewPanelView(Context context) {
        super(context);
    }

    public ViewPanelView getMPreView() {
        return mPreView;
    }

    public void setMPreView(ViewPanelView mPreView) {
        this.mPreView = mPreView;
    }

    public ViewPanelProxy getMCurrentProxy() {
        return mCurrentProxy;
    }

    public void setMCurrentProxy(ViewPanelProxy mCurrentProxy) {
        this.mCurrentProxy = mCurrentProxy;
    }

    public ViewPanelProxy getMProxy() {
        return mProxy;
    }

    public void setMProxy(ViewPanelProxy mProxy) {
        this.mProxy = mProxy;
    }
}
