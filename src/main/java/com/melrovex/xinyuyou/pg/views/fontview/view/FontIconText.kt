/*
 * Icon text view, built on XinYuYouIconText, that takes its font, fake bold and stroke from XML
 * through a FontViewProxyImpl.
 */
package com.melrovex.xinyuyou.pg.views.fontview.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import com.melrovex.xinyuyou.pg.views.XinYuYouIconText

/**
 * 直接设置自定义TextView的字体即可
 */
class FontIconText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : XinYuYouIconText(context, attrs, defStyle) {

    private val mImpl = FontViewProxyImpl()

    init {
        // Passing this view lets a font found in the attributes be applied to it.
        mImpl.onInit(context, this, attrs)
    }
    override fun onDraw(canvas: Canvas) {
        mImpl.onDraw(canvas, paint) {
            super.onDraw(canvas)
        }
    }
}
