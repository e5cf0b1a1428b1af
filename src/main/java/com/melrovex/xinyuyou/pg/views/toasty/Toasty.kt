package com.melrovex.xinyuyou.pg.views.toasty

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.SizeUtils

/**
 * Styled toasts. XinYuYou.init sets their look once through the Config chain; info shows a
 * message in that look.
 */
object Toasty {

    private var mConfig = Config()
    private var mLastToast: Toast? = null

    /**
     * An info toast: the info icon and the message on a rounded backdrop, in the configured
     * colours (white on dark grey when none are set).
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun info(context: Context, message: CharSequence) {
        val config = mConfig
        val textColor = if (config.infoTextColor != 0) ContextCompat.getColor(context, config.infoTextColor) else Color.WHITE
        val bgColor = if (config.infoBgColor != 0) ContextCompat.getColor(context, config.infoBgColor) else Color.DKGRAY
        val icon = ContextCompat.getDrawable(context, android.R.drawable.ic_dialog_info)?.mutate()
        if (config.tintIcon) icon?.setTint(textColor)
        val padding = SizeUtils.dp2px(12f)
        val view = TextView(context).apply {
            text = message
            setTextColor(textColor)
            gravity = Gravity.CENTER_VERTICAL
            setPadding(padding, padding / 2, padding, padding / 2)
            compoundDrawablePadding = padding / 2
            setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
            background = GradientDrawable().apply {
                cornerRadius = padding.toFloat()
                setColor(bgColor)
            }
            // With RTL support the icon follows the language's direction; otherwise it stays left.
            layoutDirection = if (config.isRTL) View.LAYOUT_DIRECTION_LOCALE else View.LAYOUT_DIRECTION_LTR
        }
        // Without queueing, a new toast replaces the one still showing.
        if (!config.allowQueue) mLastToast?.cancel()
        mLastToast = Toast(context.applicationContext ?: context).apply {
            duration = Toast.LENGTH_SHORT
            this.view = view
            show()
        }
    }

    /**
     * Settings for every later toast; they take effect on apply().
     */
    class Config {
        internal var tintIcon = true
        internal var allowQueue = true
        internal var isRTL = false
        internal var infoTextColor = 0
        internal var infoBgColor = 0

        /** Tints the icon in the text colour. */
        fun tintIcon(tintIcon: Boolean): Config {
            this.tintIcon = tintIcon
            return this
        }

        /** false: a new toast cancels the one showing instead of waiting for it. */
        fun allowQueue(allowQueue: Boolean): Config {
            this.allowQueue = allowQueue
            return this
        }

        fun setRTL(isRTL: Boolean): Config {
            this.isRTL = isRTL
            return this
        }

        fun setInfoTextColor(infoTextColor: Int): Config {
            this.infoTextColor = infoTextColor
            return this
        }

        fun setInfoBgtColor(infoBgColor: Int): Config {
            this.infoBgColor = infoBgColor
            return this
        }

        fun apply() {
            Toasty.mConfig = this
        }

        companion object {
            /**
             * A new chain starting from the defaults.
             */
            @JvmStatic
            fun getInstance(): Config = Config()
        }
    }
}
