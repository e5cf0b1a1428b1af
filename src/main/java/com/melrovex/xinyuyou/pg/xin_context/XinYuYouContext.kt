package com.melrovex.xinyuyou.pg.xin_context

import android.app.Application
import com.melrovex.xinyuyou.melrovex.XinYuYou

/**
 * The host's Application, for code that has no context at hand. Callers use both
 * XinYuYouContext.context and XinYuYouContext.getContext().
 */
object XinYuYouContext {

    val context: Application
        @JvmName("application") get() = XinYuYou.getContext()

    @JvmStatic
    fun getContext(): Application = context
}
