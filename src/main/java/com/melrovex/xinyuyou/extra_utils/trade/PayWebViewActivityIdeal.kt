/*
 * Declares one no-argument callback, pageBack, which implementers must supply.
 */
package com.melrovex.xinyuyou.extra_utils.trade

interface PayWebViewActivityIdeal {
    fun pageBack()
}
