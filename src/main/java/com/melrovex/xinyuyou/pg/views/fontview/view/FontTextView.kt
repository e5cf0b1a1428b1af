/*
 * Text view that takes its font, fake bold and stroke thickening from XML attributes through a
 * FontViewProxyImpl.
 */
package com.melrovex.xinyuyou.pg.views.fontview.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 直接设置自定义TextView的字体即可
 */
class FontTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {

    /**
     * Each view owns its own proxy, because the proxy keeps per-view font and bold state.
     */
    private val mImpl = FontViewProxyImpl()

    init {
        mImpl.onInit(context, this, attrs)
    }

    override fun onDraw(canvas: Canvas) {
        mImpl.onDraw(canvas, paint) {
            super.onDraw(canvas)
        }
    }

}
