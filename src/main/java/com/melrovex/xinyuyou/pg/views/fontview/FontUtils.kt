package com.melrovex.xinyuyou.pg.views.fontview

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * Puts a typeface on a text view, or on every text view inside a view group.
 */
class FontUtils private constructor() {

    fun replaceFont(view: View, typeface: Typeface) {
        when (view) {
            is TextView -> view.typeface = typeface
            is ViewGroup -> for (i in 0 until view.childCount) {
                replaceFont(view.getChildAt(i), typeface)
            }
        }
    }

    companion object {
        private var mInstance: FontUtils? = null

        @JvmStatic
        fun getInstance(): FontUtils {
            if (null == mInstance)
                mInstance = FontUtils()
            return mInstance!!
        }
    }
}
