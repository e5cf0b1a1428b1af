package com.melrovex.xinyuyou.pg.views.bottom_bar

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * A row of BottomBarTabs of equal width; exactly one tab is selected once setCurrentItem has run.
 * Taps and setCurrentItem both report to the OnTabSelectedListener.
 */
class BottomBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    interface OnTabSelectedListener {
        fun onTabSelected(position: Int, prePosition: Int)
        fun onTabUnselected(position: Int)
        fun onTabReselected(position: Int)
    }

    private val mTabs = mutableListOf<BottomBarTab>()
    private var mListener: OnTabSelectedListener? = null

    /**
     * -1 until a tab is selected, so the first setCurrentItem(0) counts as a selection.
     */
    var currentItemPosition = -1
        private set

    init {
        orientation = HORIZONTAL
    }

    fun addItem(tab: BottomBarTab): BottomBar {
        val position = mTabs.size
        tab.setOnClickListener { setCurrentItem(position) }
        mTabs.add(tab)
        addView(tab, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        return this
    }

    fun setOnTabSelectedListener(listener: OnTabSelectedListener?) {
        mListener = listener
    }

    /**
     * A position without a tab is ignored.
     */
    fun setCurrentItem(position: Int) {
        if (position !in mTabs.indices) return
        val prePosition = currentItemPosition
        if (position == prePosition) {
            mListener?.onTabReselected(position)
            return
        }
        mTabs.getOrNull(prePosition)?.isSelected = false
        mTabs[position].isSelected = true
        currentItemPosition = position
        if (prePosition >= 0) mListener?.onTabUnselected(prePosition)
        mListener?.onTabSelected(position, prePosition)
    }
}
