package com.melrovex.xinyuyou.pg.pay

import android.app.Activity
import android.content.Context

import com.melrovex.xinyuyou.pg.xin_models.deal_param.PayParam

interface PayAidDefine<N> {
    fun init(activity: Activity?)
    fun toPay(mConText: Context?, mParam: PayParam?)
    fun queryHistoryOrder(activity: Activity?, ignoredConsumed: Boolean)
    fun onPayIngVersion(mVersion: Int)
    val isImmediacyToPay: Boolean
    /**
     * Reports the result through callbacks: success with an N, failure with a code and a
     * message.
     */
    fun getPayListChanel(mParam: PayParam?, mISuccess: (N) -> Unit, mIError: (Int, String) -> Unit)
    fun onDestroy()

    fun getPlayResListener():OnPayListener?

    fun setPlayResultListener(playResultListener:OnPayListener?)
}
