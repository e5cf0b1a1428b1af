package com.melrovex.xinyuyou.pg.list_views.ls

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * Single-layout adapter with XinYuYouViewHolder holders; subclasses bind items in convert.
 */
open class XinYuYouQuickAdapter<T>(layoutResId: Int) :
    BaseQuickAdapter<T, XinYuYouViewHolder>(layoutResId) {

    override fun convert(holder: XinYuYouViewHolder, item: T) {
    }

    override fun createBaseViewHolder(view: View): XinYuYouViewHolder {
        return XinYuYouViewHolder(view)
    }

    /**
     * Empties the list, keeping the same list object.
     */
    fun clears() {
        data.clear()
        notifyDataSetChanged()
    }
}
