/*
 * Sets what each sub-page gives the frame: a tab icon, a title and an id, plus visibility hooks
 * and a root view whose alpha reflects the opened state.
 */
package com.melrovex.xinyuyou.memento.sub_page

import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

interface PresentPackSubPageIdeal {

    @DrawableRes
    fun icon() : Int
    @StringRes
    fun title() : Int
    fun pageId() : Int
    fun animateDuration() : Long {
        return 500L
    }

    fun onPageSupportVisible() {}

    fun onPageSupportInvisible() {}

    fun onRootView() : View

    fun isPageOpened() : Boolean = false

    fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onRootView().alpha = if (mOpenedStatus) 0F else 1F
    }
}
