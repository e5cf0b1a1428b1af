package com.melrovex.xinyuyou.pg.utils

import android.content.Context
import com.melrovex.xinyuyou.pg.views.toasty.Toasty

object ToastView {

    /**
     * Shows msg as an info toast; nothing without a context or text.
     */
    @JvmStatic
    fun toastInfo(context: Context?, msg: String?) {
        if (context == null || msg.isNullOrEmpty()) return
        Toasty.info(context, msg)
    }
}
