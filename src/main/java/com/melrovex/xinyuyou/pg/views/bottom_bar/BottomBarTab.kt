package com.melrovex.xinyuyou.pg.views.bottom_bar

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.melrovex.xinyuyou.R

/**
 * One tab of a BottomBar: an icon with an unread badge over its corner, and a title below. Being
 * selected reaches the icon and title through the view's selected state.
 */
class BottomBarTab(context: Context) : LinearLayout(context) {

    private val mIcon: ImageView
    private val mTitle: TextView
    private val mBadge: View

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        LayoutInflater.from(context).inflate(R.layout.yt_auth_bottom_bar_tab, this, true)
        mIcon = findViewById(R.id.yt_auth_tab_icon)
        mTitle = findViewById(R.id.yt_auth_tab_title)
        mBadge = findViewById(R.id.yt_auth_tab_badge)
    }

    fun setIconRes(iconRes: Int): BottomBarTab {
        mIcon.setImageResource(iconRes)
        return this
    }

    fun setTitleRes(titleRes: Int): BottomBarTab {
        mTitle.setText(titleRes)
        return this
    }

    fun setUnreadCountVisible(visible: Boolean): BottomBarTab {
        mBadge.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }
}
