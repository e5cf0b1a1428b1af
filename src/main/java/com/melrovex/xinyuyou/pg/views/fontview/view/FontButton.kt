/*
 * Button whose font, fake-bold flag and stroke thickening come from XML attributes and are handled
 * by a FontViewProxyImpl.
 */
package com.melrovex.xinyuyou.pg.views.fontview.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * 直接设置自定义TextView的字体即可
 */
class FontButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr) {

    private val mImpl = FontViewProxyImpl()

    init {
        mImpl.onInit(context, this, attrs)
    }

    override fun onDraw(canvas: Canvas) {
        // The proxy adjusts the paint and then runs this lambda, so the normal button drawing uses
        // it.
        mImpl.onDraw(canvas, paint) {
            super.onDraw(canvas)
        }
    }
}
