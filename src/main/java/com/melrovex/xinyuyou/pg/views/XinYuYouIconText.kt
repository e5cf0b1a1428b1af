/*
 * A text view that resizes its compound drawables from a size attribute and can tint them with a
 * colour attribute. Init reads both attributes and builds a SRC_IN filter only when the colour
 * differs from transparent. It then mutates, bounds and filters each of the four relative
 * drawables and applies them again. setDrawableLeft and setDrawableTop put a new drawable into
 * slot 0 (start) or slot 1 (top). They reuse the same scaledSize and filter, so both depend on
 * init having set iconSize and iconColorFilter.
 */
package com.melrovex.xinyuyou.pg.views

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Size

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.melrovex.xinyuyou.R

import kotlin.math.max

/**
 * 设置图标颜色以及尺寸
 */
open class XinYuYouIconText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {

    /**
     * Starts as a dp default and holds pixels once init has run, because scaledSize compares it
     * with intrinsic pixel sizes.
     */
    private var iconSize: Float = 20f

    /**
     * 图标颜色
     */
    @ColorInt
    private var iconColor: Int = 0

    /**
     * 四周的图标
     */
    private var mDrawableArray: Array<Drawable?> = arrayOf(null, null, null, null)


    /**
     * Stays null when no colour is set, so the drawables keep their own colours.
     */
    private var iconColorFilter: ColorFilter? = null

    init{
        // Transparent is both the attribute default and the "not set" marker, so an explicit
        // transparent colour also leaves the icons untinted.
        val tempColor = ContextCompat.getColor(context, tempColorId)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.GIconText)
        // With density 2, the 20dp default becomes 40px.
        iconSize = typedArray.getDimensionPixelSize(R.styleable.GIconText_jw_text_icon_size, context.dp2px(iconSize)) * 1f
        iconColor = typedArray.getColor(R.styleable.GIconText_jw_text_icon_color, tempColor)
        typedArray.recycle()
        //如果设置了颜色就设置过滤颜色
        if (iconColor != tempColor) {
            iconColorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
        }
        mDrawableArray = compoundDrawablesRelative// 获取四周的 Drawable
        //处理每个方向的图标
        mDrawableArray.forEachIndexed { index, _ ->
            val size = mDrawableArray[index].scaledSize()
            // mutate() keeps the tint on this view's copy, not on every user of the same resource.
            mDrawableArray[index] =
                mDrawableArray[index]?.mutate()?.apply {
                    // setCompoundDrawablesRelative does not size drawables, so bounds must be set here
                    // or the icon is not drawn at the intended size.
                    setBounds(0, 0, size.width, size.height)
                    iconColorFilter?.let { colorFilter = it }
                }
        }
        setCompoundDrawablesRelative(
            mDrawableArray[0],
            mDrawableArray[1],
            mDrawableArray[2],
            mDrawableArray[3]
        ) //显示在指定位置
    }


    /**
     * Adding 0.5 rounds a positive result to the nearest pixel: 20dp at density 2.625 gives 52.5 +
     * 0.5, which is 53.
     */
    private fun Context.dp2px(dpValue: Float): Int {
        val scale = resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    private fun Drawable?.scaledSize(): Size {
        return if (this == null) {
            Size(0, 0)
        } else {
            val width = intrinsicWidth * 1f
            val height = intrinsicHeight * 1f
            // Taking the larger ratio makes the shorter side equal to iconSize and the longer side
            // exceed it. With a 100x50 drawable and iconSize 40, the ratio is max(0.4, 0.8) = 0.8,
            // giving 80x40.
            val ratio = max(iconSize / width, iconSize / height) //缩放比例
            Size((width * ratio).toInt(), (height * ratio).toInt())
        }
    }

    /**
     * Unlike init, this does not mutate the drawable before setting its bounds and filter. Slot 0
     * of the relative array is the start side.
     */
    fun setDrawableLeft(mDrawable: Drawable) {
        mDrawableArray[0] = mDrawable.apply {
            val size = this.scaledSize()
            setBounds(0, 0, size.width, size.height)
            iconColorFilter?.let { colorFilter = it }
        }
        setCompoundDrawablesRelative(
            mDrawableArray[0],
            mDrawableArray[1],
            mDrawableArray[2],
            mDrawableArray[3]
        ) //显示在指定位置
    }

    fun setDrawableTop(mDrawable: Drawable) {
        mDrawableArray[1] = mDrawable.apply {
            val size = this.scaledSize()
            setBounds(0, 0, size.width, size.height)
            iconColorFilter?.let { colorFilter = it }
        }
        setCompoundDrawablesRelative(
            mDrawableArray[0],
            mDrawableArray[1],
            mDrawableArray[2],
            mDrawableArray[3]
        ) //显示在指定位置
    }

    companion object {
        /**
         * 透明颜色
         */
        const val tempColorId = android.R.color.transparent
    }

}
