/*
 * Runs the payment flow as a singleton. toPay stores the parameters and either opens a custom web
 * page or posts the order to "/pay". The "mode" in the returned JSON then picks a native pay
 * screen, the in-app web panel or the external browser. Screens opened in-app report back through
 * a launcher that is registered on first use; its callback turns the returned extras into listener
 * calls and, on success, an analytics recharge event. mParam, payingToOrder and the launcher are
 * shared across these steps until onDestroy clears them, so the listener should be set before
 * toPay.
 */
package com.melrovex.xinyuyou.extra_utils.trade

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.GsonUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.getReq
import com.example.game.network.ext.post
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.extra_utils.analytics.AnalyticsEventUtil
import com.melrovex.xinyuyou.extra_utils.extra.ByAndroidPayingActivity
import com.melrovex.xinyuyou.extra_utils.trade.model.PayBeanList
import com.melrovex.xinyuyou.extra_utils.trade.ui.PayWebViewActivityPanel
import com.melrovex.xinyuyou.pg.pay.OnPayListener
import com.melrovex.xinyuyou.pg.pay.PayAidDefine
import com.melrovex.xinyuyou.pg.utils.ToastView
import com.melrovex.xinyuyou.pg.xin_models.deal_param.PayParam
import com.melrovex.xinyuyou.melrovex.XinYuYou

import java.util.HashMap

import kotlin.jvm.JvmStatic

import org.json.JSONObject

class PayAid private constructor() : PayAidDefine<PayBeanList> {


    /**
     * Replaced by each toPay call and read later by the asynchronous callbacks. A second toPay
     * before the first response arrives makes both use the newer parameters.
     */
    private var mParam: PayParam? = null
    /**
     * Created once by onPayResulting and reused for every later launch until onDestroy unregisters
     * it.
     */
    private var mPayResult: ActivityResultLauncher<Intent>? = null
    private var mPlayResultListener: OnPayListener? = null
    /**
     * Holds the JSON answer from "/pay". It supplies mode, url, referer, orderId and money.
     */
    private var payingToOrder: JSONObject? = null

    override fun init(activity: Activity?) {

    }

    override fun onPayIngVersion(mVersion: Int) {

    }

    override fun queryHistoryOrder(activity: Activity?, ignoredConsumed: Boolean) {

    }


    override val isImmediacyToPay: Boolean
        get() = false

    override fun toPay(mContext: Context?, mParam: PayParam?) {
        // A null parameter is ignored with no listener call. A null context still stores the
        // parameter but starts nothing.
        if (mParam == null) return
        this.mParam = mParam
        if ("custom" == mParam.payType) {
            mContext?.let { onCustomPay(mContext) }
        } else {
            mContext?.let { onPay(it) }
        }
    }


    override fun getPayListChanel(
        mParam: PayParam?,
        mISuccess: (PayBeanList) -> Unit,
        mIError: (Int, String) -> Unit
    ) {
        // Asks the backend for the payment channels for the amount, sending "" when no amount is
        // given. A cancelled request reaches mIError as code -1 with an empty message.
        post("/payments")
            .addParam("money", mParam?.money ?: "")
            .asyncObj<PayBeanList>(ModulesClazz(PayBeanList::class.java)) { res ->
                res.success {
                    mISuccess.invoke(it)
                }
                res.failure {
                    mIError.invoke(it.code, it.msg)
                }
                res.cancel {
                    mIError.invoke(-1, "")
                }
            }
    }


    /**
     * Unregistering is required because the launcher was registered straight on the registry, not
     * bound to a lifecycle. The next payment registers a new one against its own activity. The
     * listener is kept.
     */
    override fun onDestroy() {
        mParam = null
        payingToOrder = null
        mPayResult?.run {
            unregister()
            mPayResult = null
        }
    }


    override fun setPlayResultListener(playResultListener: OnPayListener?) {
        this.mPlayResultListener = playResultListener
    }

    override fun getPlayResListener(): OnPayListener? {
        return mPlayResultListener
    }


    private fun onPay(mContext: Context) {
        // The dialog stays visible through a successful response. onParsePay hides it or leaves it
        // up for a launched screen, while failure and cancel hide it here.
        mPlayResultListener?.onShowDialog(true)

        post("/pay")
            .addParams(mParam?.toMap())
            .asyncJsonString { res ->
                res.successRaw { data ->
                    try {
                        // Text that is not a JSON object throws here. The listener then gets a
                        // failure with the data-exception message.
                        payingToOrder = JSONObject(data)
                        onParsePay(mContext)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mPlayResultListener?.onResult(
                            false,
                            mContext.getString(R.string.yt_auth_data_exception)
                        )
                    }
                }
                res.failure { error ->
                    mPlayResultListener?.onShowDialog(false)
                    ToastView.toastInfo(mContext, error.msg)
                }
                res.cancel {
                    mPlayResultListener?.onShowDialog(false)
                    ToastView.toastInfo(mContext,
                        mContext.getString(R.string.yt_auth_str_network_connection_exception))

                }


            }
    }

    private fun onParsePay(mContext: Context) {
        if (payingToOrder == null) return
        // "yxpay" needs no further screen: the order counts as paid at once, it is recorded and
        // success is reported.
        if ("yxpay" == mParam?.payType) {
            onRecharge()
            mPlayResultListener?.run {
                onResult(
                    true,
                    XinYuYou.getContext().getString(R.string.yt_auth_str_pay_success_hint)
                )
            }
            return
        }
        // Missing keys become "", so an unknown or absent mode matches no branch: the overlay is
        // hidden and the listener hears nothing else.
        val payMode = payingToOrder?.optString("mode", "") ?: ""
        val requestUrl = payingToOrder?.optString("url", "") ?: ""
        val referUrl = payingToOrder?.optString("referer", "") ?: ""

        // The whole order JSON is handed to the native pay screen, which reports back through the
        // registered launcher.
        if (isAndroidPayMode(payMode)) {
            entryAndroidPay(mContext, payingToOrder.toString())
            return
        }
        // H5中嵌套APP
        if ("webview" == payMode) {
            // Registration has to come before launch, otherwise mPayResult is still null and
            // nothing opens.
            onPayResulting(mContext)
            mPayResult?.run {
                launch(PayWebViewActivityPanel.createIntent(mContext,
                    referUrl,
                    mParam?.payType ?: "",
                    requestUrl,
                    false))
            }
            return
        }


        // The browser and unknown modes leave the panel open.
        mPlayResultListener?.onShowDialog(false)
        // The browser opens outside the app, so no result comes back and the listener gets no
        // onResult for this order.
        if ("browser" == payMode) {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(requestUrl))
            // resolveActivity is null when no installed app can open the URL, for example when url
            // is missing and parses as an empty Uri. The user then sees a retry hint.
            browserIntent.resolveActivity(mContext.packageManager)?.run {
                mContext.startActivity(browserIntent)
            } ?: run {
                ToastView.toastInfo(XinYuYou.getContext(),
                    XinYuYou.getContext().getString(R.string.yt_auth_str_url_error_and_retry_hint))
            }
            return
        }
    }

    /**
     * 发起安卓原生支付
     * */
    private fun entryAndroidPay(mContext: Context, dataJson: String) {
        onPayResulting(mContext)
        // Both values travel as one JSON string extra, for example
        // {"payType":"alipay","dataJson":"{...order...}"}.
        val map = HashMap<String, String>().apply {
            this["payType"] = mParam?.payType ?: ""
            this["dataJson"] = dataJson
        }
        mPayResult?.run { launch(ByAndroidPayingActivity.createIntent(mContext, GsonUtils.toJson(map))) }
    }

    /**
     * The match is exact and case-sensitive: "alipay" qualifies but "Alipay" does not.
     */
    private fun isAndroidPayMode(payMode: String): Boolean {
        val legal =
            arrayOf(
                "zfypay",
                "alipay",
                "miniprogram",
                "heepay",
            )
        legal.forEach {
            if (it == payMode) return true
        }
        return false
    }

    private fun onCustomPay(mContext: Context) {
        // No "/pay" request is made here, so payingToOrder still holds whatever earlier order it
        // had.
        onPayResulting(mContext)

        mPayResult?.run {
            launch(PayWebViewActivityPanel.createIntent(mContext,
                "",
                "custom",
                getReq("/conversion?/conversion.html")
                    .addParams(mParam?.toMap())
                    .toUrlString(),
                false))
        }

    }


    private fun onPayResulting(mContext: Context) {
        // Throws ClassCastException if the context is not an AppCompatActivity.
        val activity = mContext as AppCompatActivity
        if (null == mPayResult) {
            // The callback captures this first context and uses it for result strings until
            // onDestroy forces a new registration.
            mPayResult = activity.activityResultRegistry.register(
                TAG,
                PayIngContact()) {
                val isSuccess = it.getBooleanExtra("PayWebViewResult", false)
                // 咱们的支付界面被用户主动退出了
                val isBack = it.getBooleanExtra("PAY_WEB_VIEW_BACK", false)
                // The back flag wins over the success flag: a screen left by the user reports
                // onVanish even if it also set PayWebViewResult.
                if (isBack) {
                    mPlayResultListener?.onVanish()
                } else {
                    // For example, PayWebViewResult=true picks the success text, records the
                    // recharge and calls onResult(true, text).
                    val mRes = mContext.getString(if (isSuccess) R.string.yt_auth_str_pay_success_hint else R.string.yt_auth_str_pay_fail_hint)
                    if (isSuccess) onRecharge()
                    mPlayResultListener?.onResult(isSuccess, mRes)
                }
            }
        }
    }

    // A paid order is reported as a purchase: its id and amount as the backend answered.
    private fun onRecharge() = AnalyticsEventUtil.getInstance().recharge(payingToOrder?.optString("orderId") ?: "",
        payingToOrder?.optString("money") ?: mParam?.money ?: "", mParam?.payType ?: "")

    /**
     * Passes the caller's Intent through unchanged. On return, the activity's result code is added
     * to the returned extras.
     */
    class PayIngContact : ActivityResultContract<Intent, Intent>() {

        override fun createIntent(context: Context, input: Intent): Intent {
            return input
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent {
            // A screen that finishes without data yields an empty Intent, so both flags read false
            // and the outcome is a failure.
            val result = intent ?: Intent()
            result.putExtra(PAYING_CONTACT_RESULT_CODE, resultCode)
            return result
        }
    }

    companion object {


        private const val PAYING_CONTACT_RESULT_CODE = "PayIngContactResultCode"


        private var mPayHelper: PayAid? = null
        /**
         * The key under which the launcher is registered in the activity's result registry.
         */
        private const val TAG = "PayingViewHolderPayHelper"

        /**
         * 单例
         * */
        @JvmStatic
        fun getInstance(): PayAid {
            // Lazy creation without synchronization, so the single instance is assured only when
            // called from one thread.
            if (null == mPayHelper)
                mPayHelper = PayAid()
            return mPayHelper!!
        }
    }
}
