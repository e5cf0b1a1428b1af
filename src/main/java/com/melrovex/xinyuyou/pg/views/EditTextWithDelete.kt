package com.melrovex.xinyuyou.pg.views

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

/**
 * EditText with a clear icon at its end. The icon shows while the field has focus and text; a tap
 * on it empties the field.
 */
class EditTextWithDelete @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    // Set in init: TextView's constructor already calls overridden methods, before it exists.
    private var mDeleteIcon: Drawable? = null

    init {
        mDeleteIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel)
            ?.mutate()?.apply {
                // As tall as the text, for example 42px for 14sp at density 3.
                val size = textSize.toInt()
                setBounds(0, 0, size, size)
            }
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) = updateDeleteIcon()
        })
        updateDeleteIcon()
    }

    fun getTextString(): String = text?.toString() ?: ""

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        updateDeleteIcon()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && isOnDeleteIcon(event.x)) {
            setText("")
        }
        return super.onTouchEvent(event)
    }

    private fun isOnDeleteIcon(x: Float): Boolean {
        if (compoundDrawablesRelative[2] == null) return false
        // The end drawable sits in the end padding: the right side, or the left one in RTL.
        return if (layoutDirection == LAYOUT_DIRECTION_RTL) x <= totalPaddingLeft
        else x >= width - totalPaddingRight
    }

    private fun updateDeleteIcon() {
        val icon = mDeleteIcon ?: return
        val drawables = compoundDrawablesRelative
        val show = hasFocus() && !text.isNullOrEmpty()
        setCompoundDrawablesRelative(drawables[0], drawables[1], if (show) icon else null, drawables[3])
    }
}
