/*
 * Radio button that takes its font, fake bold and stroke thickening from XML attributes through a
 * FontViewProxyImpl.
 */
package com.melrovex.xinyuyou.pg.views.fontview.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton

/**
 * 直接设置自定义TextView的字体即可
 */
class FontRadioButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.radioButtonStyle
) : AppCompatRadioButton(context, attrs, defStyleAttr) {

    private val mImpl = FontViewProxyImpl()

    init {
        mImpl.onInit(context, this, attrs)
    }

    override fun onDraw(canvas: Canvas) {
        // Fake bold stays set on the paint afterwards, but stroke width and style are put back
        // once drawing ends.
        mImpl.onDraw(canvas, paint) {
            super.onDraw(canvas)
        }
    }
}
