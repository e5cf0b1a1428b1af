package com.melrovex.xinyuyou.pg.views.fontview.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Implementations must invoke mCallBack once per onDraw, or the host view skips its own drawing.
 */
interface FontViewProxy {
    /**
     * 初始化属性
     *
     * @param context
     * @param view
     * @param attrs
     */
    fun onInit(context: Context, view: View, attrs: AttributeSet? = null)

    /**
     * 自加粗, FakeBold
     *
     * @param canvas
     * @param mPaint
     */
    fun onDraw(canvas: Canvas, mPaint: Paint, mCallBack: (canvas: Canvas) -> Unit)
}
