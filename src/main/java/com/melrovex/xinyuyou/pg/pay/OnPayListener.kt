package com.melrovex.xinyuyou.pg.pay

/**
 * What PayAid reports to the screen that started a payment.
 */
interface OnPayListener {
    /**
     * The payment ended: notifyStatus is true when it was paid; msg is the text to show.
     */
    fun onResult(notifyStatus: Boolean, msg: String)

    /**
     * The user left the pay page: close without a result.
     */
    fun onVanish()

    /**
     * Shows (true) or hides (false) the pay overlay while an order is being placed.
     */
    fun onShowDialog(isShowDialog: Boolean)
}
