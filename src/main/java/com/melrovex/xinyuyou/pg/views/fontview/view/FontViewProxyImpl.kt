/*
 * Reads the FontTextView styleable attributes into a typeface, a fake-bold flag and a stroke
 * width, then uses them. onInit must come before onDraw. Until then the flag is false and the
 * width is zero, so drawing is unchanged. The typeface is handed to FontUtils once, while the flag
 * and width go onto the paint on each draw.
 */
package com.melrovex.xinyuyou.pg.views.fontview.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.pg.views.fontview.FontUtils

class FontViewProxyImpl : FontViewProxy {
    private var mTypeface: Typeface? = null
    private var isTextBold = false
    private var mTypefaceScale = 0.0f
    override fun onInit(context: Context, view: View, attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.FontTextView)

        //load font
        mTypeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            array.getFont(R.styleable.FontTextView_text_font)
        } else {
            // Without the attribute there is no font to look up, as getFont gives on 26+.
            array.getResourceId(R.styleable.FontTextView_text_font, -1).takeIf { it != -1 }
                ?.let { ResourcesCompat.getFont(context, it) }
        }
        isTextBold = array.getBoolean(R.styleable.FontTextView_text_add_bold, isTextBold)
        // An absent or 0 fontScale means no stroke, 1 gives 0.6, and any other value, such as 2,
        // gives 1.4.
        mTypefaceScale = when (array.getInt(R.styleable.FontTextView_fontScale, 0)) {
            0 -> 0.0f
            1 -> 0.6f
            else -> 1.4f
        }

        array.recycle()

        mTypeface?.run {
            FontUtils.getInstance().replaceFont(view, this)
        }
    }

    override fun onDraw(canvas: Canvas, mPaint: Paint, mCallBack: (canvas: Canvas) -> Unit) {
        /**
         * 如果想加粗整个字体, 很容易
         */
        mPaint.isFakeBoldText = isTextBold

        // A zero width skips the stroke and leaves the paint's style and width as they were.
        if (mTypefaceScale == 0.0f) {
            mCallBack(canvas)
            return
        }

        // draw with a temporary stroke to thicken the glyphs, then restore the paint
        val strokeWidth = mPaint.strokeWidth
        val style: Paint.Style = mPaint.style
        mPaint.strokeWidth = mTypefaceScale
        mPaint.style = Paint.Style.FILL_AND_STROKE
        // The fill plus stroke thickens each glyph, and the saved width and style are put back
        // afterwards.
        mCallBack(canvas)
        mPaint.strokeWidth = strokeWidth
        mPaint.style = style
    }
}
