/*
 * Panel operations with empty default bodies, so implementations override only what they need.
 */
package com.melrovex.xinyuyou.pg.views.abs_view_panel

interface ViewPanelProxy : ViewPanelLifecycleOb {
    fun addToParent(mProxy: ViewPanelProxy? = null) {
    }

    fun addToParent(mPreView: ViewPanelView? = null) {
    }

    fun removeFromParent() {
    }

    fun removeAllFromParent() {
    }

    fun onReViews() {
    }
}
