/*
 * Binds data into one row: get reuses the holder stored on a recycled row or inflates and tags a
 * new one, and every setter finds its view through getView, which caches each view it finds by id.
 * A setter whose id is absent from the row does nothing.
 */
package com.melrovex.xinyuyou.pg.utils.listview_adapter

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.melrovex.xinyuyou.pg.utils.netUrlNor

/**
 * One ListView row, kept in the row view's tag; setters return this so they chain.
 */
class ListviewViewHolder private constructor(val convertView: View) {

    private val mViews = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <V : View> getView(viewId: Int): V? {
        // The cast is unchecked, so a wrong view type surfaces as a ClassCastException where the
        // caller uses the result.
        return (mViews[viewId] ?: convertView.findViewById<View>(viewId)?.also { mViews.put(viewId, it) }) as V?
    }

    fun setText(viewId: Int, text: CharSequence?): ListviewViewHolder {
        getView<TextView>(viewId)?.text = text
        return this
    }

    fun setImageResource(viewId: Int, resId: Int): ListviewViewHolder {
        getView<ImageView>(viewId)?.setImageResource(resId)
        return this
    }

    fun setImageByNorUrl(viewId: Int, url: String?): ListviewViewHolder {
        getView<ImageView>(viewId)?.netUrlNor(url ?: "")
        return this
    }

    /**
     * Hidden views are GONE.
     */
    fun setVisible(viewId: Int, visible: Boolean): ListviewViewHolder {
        getView<View>(viewId)?.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setViewSelected(viewId: Int, selected: Boolean): ListviewViewHolder {
        getView<View>(viewId)?.isSelected = selected
        return this
    }

    companion object {
        /**
         * The holder of convertView, or of a new row inflated from layoutId.
         */
        fun get(context: Context, convertView: View?, parent: ViewGroup?, layoutId: Int): ListviewViewHolder {
            // A recycled row is assumed to carry a holder in its tag, as rows inflated below
            // always do.
            convertView?.let { return it.tag as ListviewViewHolder }
            // Parent supplies layout params; the ListView attaches the row itself.
            val view = LayoutInflater.from(context).inflate(layoutId, parent, false)
            return ListviewViewHolder(view).also { view.tag = it }
        }
    }
}
