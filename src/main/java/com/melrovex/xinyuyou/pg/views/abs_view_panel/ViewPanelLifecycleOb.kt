package com.melrovex.xinyuyou.pg.views.abs_view_panel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A panel follows its host activity's lifecycle: AbsViewPanel adds itself as an observer on the
 * first attach. Panels override onStateChanged to react; by default the observer only lets go of
 * the host once it is destroyed.
 */
interface ViewPanelLifecycleOb : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            source.lifecycle.removeObserver(this)
        }
    }
}
