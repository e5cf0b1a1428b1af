package com.melrovex.xinyuyou.pg.utils

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan

/**
 * Text styled by chaining: first(part) picks the first occurrence of part, bold() styles it.
 * The context is taken for the callers' form.
 */
class JssSpannableString(context: Context, text: CharSequence) : SpannableString(text) {

    private var mStart = -1
    private var mEnd = -1

    fun first(part: String): JssSpannableString {
        mStart = indexOf(part)
        mEnd = if (mStart < 0) -1 else mStart + part.length
        return this
    }

    /**
     * Bolds the picked part; nothing when first() found none.
     */
    fun bold(): JssSpannableString {
        if (mStart >= 0 && mEnd > mStart) {
            setSpan(StyleSpan(Typeface.BOLD), mStart, mEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return this
    }
}
