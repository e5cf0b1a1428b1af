package com.melrovex.xinyuyou.pg.xin_models.deal_param

import java.io.Serializable

/**
 * One order of the game: the amount, what is bought (info), the game's extra field (ext; the
 * payment panel shows it before the amount), and the pay channel and voucher the panel picks.
 */
class PayParam(
    var money: String? = null,
    var payType: String? = null,
    var info: String? = null,
    var ext: String? = null,
    var vouchersId: String? = null,
) : Serializable {

    /**
     * The request parameters of the order; unset fields are left out.
     */
    fun toMap(): Map<String, String> = listOf(
        "money" to money,
        "payType" to payType,
        "info" to info,
        "ext" to ext,
        "vouchersId" to vouchersId,
    ).mapNotNull { (k, v) -> v?.let { k to it } }.toMap()
}
