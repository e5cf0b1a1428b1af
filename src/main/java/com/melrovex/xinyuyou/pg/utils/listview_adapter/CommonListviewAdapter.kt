package com.melrovex.xinyuyou.pg.utils.listview_adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * A ListView adapter over mData (read live: change the list, then notifyDataSetChanged) with one
 * row layout; subclasses bind a row in convert.
 */
abstract class CommonListviewAdapter<T>(
    private val mContext: Context,
    private val mLayoutId: Int,
    private val mData: List<T>
) : BaseAdapter() {

    abstract fun convert(viewHolder: ListviewViewHolder?, item: T?, position: Int)

    override fun getCount(): Int = mData.size

    override fun getItem(position: Int): T = mData[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder = ListviewViewHolder.get(mContext, convertView, parent, mLayoutId)
        convert(holder, getItem(position), position)
        return holder.convertView
    }
}
