/*
 * Reports app events to both Firebase Analytics and Adjust. Most event methods log a Firebase
 * event with a Bundle and build an AdjustEvent whose token is looked up by event name. The lookup
 * uses a table filled by addAdjustGameAppEventList, which must be loaded first or lookups yield an
 * empty token. Adjust events go through KKLibUtil, which drops them until Adjust has reported
 * itself enabled. One lazily created instance is shared through getInstance.
 */
package com.melrovex.xinyuyou.extra_utils.analytics

import android.os.Bundle
import android.util.Log
import androidx.core.os.bundleOf
import com.adjust.sdk.AdjustEvent
import com.blankj.utilcode.util.DeviceUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.melrovex.xinyuyou.melrovex.XinYuYou

class AnalyticsEventUtil {
    companion object {
        private const val TAG = "AnalyticsEventUtil"
        private var mInstance: AnalyticsEventUtil? = null

        @JvmStatic
        fun getInstance(): AnalyticsEventUtil =
            if (mInstance == null) {
                // Stores the new instance, then recurses once so that the else branch returns it.
                mInstance = AnalyticsEventUtil()
                getInstance()
            }
            else mInstance!!

        private const val unit = "USD"
    }

    /**
     * Built when the singleton is first created, so XinYuYou.getContext() must already be
     * available by then.
     */
    private val mFirebaseAnalytics: FirebaseAnalytics =
        FirebaseAnalytics.getInstance(XinYuYou.getContext())


    fun userId(userId:String) {
        this.onLogEventFirebase(
            "userid",
            bundleOf(
                "success" to true,
                "value" to userId
            )
        )

        // onAdjustToken gives an empty token when no "userid" entry has been loaded.
        val event = AdjustEvent(
            onAdjustToken("userid")
        )
        event.addCallbackParameter("userId",userId)

        onLogEventAdjust(event)
    }

    fun gameSigIn() {

        this.onLogEventFirebase(
            "sign_up",
            bundleOf(
                "success" to true
            )
        )

        onLogEventAdjust(
            AdjustEvent(
                onAdjustToken("sign_up")
            )
        )
    }

    fun openFirst() {
        this.onLogEventFirebase(
            "first_open",
            bundleOf(
                "success" to true,
                "item_id" to DeviceUtils.getUniqueDeviceId()
            )
        )
        onLogEventAdjust(
            AdjustEvent(
                onAdjustToken("first_open")
            ).apply {
                // The device id serves both as the Firebase item_id and as the Adjust
                // deduplication id for this event.
                setDeduplicationId(
                    DeviceUtils.getUniqueDeviceId()
                )
            }
        )
    }


    fun inLogin() {
        this.onLogEventFirebase(
            "login",
            bundleOf(
                "success" to true
            )
        )
        onLogEventAdjust(
            AdjustEvent(
                onAdjustToken("login")
            )
        )
    }

    fun createRoleEvent() {
        this.onLogEventFirebase(
            "create_game_role"
        )
        onLogEventAdjust(
            AdjustEvent(
                onAdjustToken("create_game_role")
            )
        )
    }

    fun recharge(pid: String, money: String, payType:String) {
        val revenue = moneyValue(money)
        // Unparsable or zero amounts log nothing to either service; for example "9.99" is sent as
        // revenue 9.99 USD, with pid as the Adjust order id.
        if (revenue == 0.0) return
        val mBundle = bundleOf(
            "value" to revenue,
            "content_type" to payType,
            "currency" to unit
        )

        val event = AdjustEvent(onAdjustToken("purchase"))
        event.setOrderId(pid)
        event.setRevenue(revenue,unit)
        this.onLogEventAdjust(
            event
        )

        this.onLogEventFirebase(
            "purchase",
            mBundle
        )
    }

    // unparsable amounts count as 0.0
    private fun moneyValue(money: String): Double {
        var value = 0.0
        try {
            value = money.toDouble()
        } catch (e:Exception) {}
        return value
    }

    fun clickPayDialog(money:String) {
        // The amount is not parsed here; "4.99" becomes the callback value "4.99_USD".
        if (money.isEmpty())
            return
        val event = AdjustEvent(onAdjustToken("click_purchase_dialog"))
        event.addCallbackParameter(
            "money_value", "${money}_$unit"
        )
        onLogEvent("click_purchase_dialog",
            event,
            bundleOf(
                "success" to true,
                "value" to money
            )
        )
    }

        /**
         * Name-to-token table; lookups take the first entry with a given name, so later duplicates
         * are ignored.
         */
        private val mAdjustEvenTokenList = mutableListOf<AdjustTokenBean>()


    private fun onAdjustTokenRoleLevel(mEventName:String):String {
        Log.d(TAG, "onAdjustTokenRoleLevel_mEventName: $mEventName")
        Log.d(TAG, "onAdjustToken_mAdjustEvenTokenList: $mAdjustEvenTokenList")
        val token = mAdjustEvenTokenList.find { it.name == mEventName }?.let { it.token } ?: ""
        Log.d(TAG, "onAdjustTokenRoleLevel_token: $token")
        return mAdjustEvenTokenList.find { it.name == mEventName }?.let { it.token } ?: ""
    }

    private fun onAdjustToken(mEventName:String):String {
        Log.d(TAG, "onAdjustToken_mEventName: $mEventName")
        Log.d(TAG, "onAdjustToken_mAdjustEvenTokenList: $mAdjustEvenTokenList")
        val token = mAdjustEvenTokenList.find { it.name == mEventName }?.let { it.token } ?: ""
        Log.d(TAG, "onAdjustToken_token: $token")
        // Returns an empty string when the name is absent.
        return mAdjustEvenTokenList.find { it.name == mEventName }?.let { it.token } ?: ""
    }

    fun addAdjustGameAppEventList(list:List<AdjustTokenBean>) {
        // Replaces the whole table instead of merging, so only the list passed last is used.
        mAdjustEvenTokenList.clear()
        mAdjustEvenTokenList.addAll(list)
    }

    fun roleEvent(level:String) {
    }

    fun clickFloating() {
    }

    fun platformPackageEvent(id:String) {
    }

     /**
      * Without an explicit event, the Adjust token would be the event name itself; clickPayDialog
      * passes its own event.
      */
     private fun onLogEvent(
        eventName: String,
         mEvent: AdjustEvent = AdjustEvent(eventName),
         mBundle: Bundle = bundleOf("success" to true),
    ) {
        this.onLogEventAdjust(mEvent)
        this.onLogEventFirebase(eventName,mBundle)
    }


    private fun onLogEventAdjust(adjustEvent:AdjustEvent) {
        // KKLibUtil drops the event until Adjust reports itself enabled.
        KKLibUtil.getInstance().onLogEventAdjust(adjustEvent)
    }

    private fun onLogEventFirebase(eventName: String,mBundle: Bundle = bundleOf("success" to true)) {
        this.mFirebaseAnalytics.logEvent(eventName,mBundle)
    }







}
