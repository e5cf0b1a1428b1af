/*
 * Starts the Adjust SDK and gates event tracking on whether it ended up enabled. setIsDebug has to
 * come before onInit for its flag to shape the config. onInit initializes and enables Adjust, then
 * sets isInit from the asynchronous isEnabled callback. onLogEventAdjust forwards events only
 * after isInit is true.
 */
package com.melrovex.xinyuyou.extra_utils.analytics

import android.util.Log
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import com.blankj.utilcode.util.MetaDataUtils
import com.melrovex.xinyuyou.melrovex.XinYuYou

class KKLibUtil private constructor() {

    private var isOnDebug:Boolean = false
    private var isInit:Boolean = false

    companion object {
        private const val TAG = "KKLibUtil"
        private var mInstance: KKLibUtil? = null

        @JvmStatic
        fun getInstance(): KKLibUtil =
            if (mInstance == null) {
                mInstance = KKLibUtil()
                getInstance()
            }
            else mInstance!!
    }

    fun onInit() {
        // The app token comes from the meta-data key "adjustToken-1"; debug mode selects the
        // sandbox environment with WARN logging, otherwise production with logs suppressed.
        val config = AdjustConfig(
            XinYuYou.getContext(),
                MetaDataUtils.getMetaDataInApp("adjustToken-1"),
            if (isOnDebug) AdjustConfig.ENVIRONMENT_SANDBOX
            else AdjustConfig.ENVIRONMENT_PRODUCTION
        )
        config.setLogLevel(
            if (isOnDebug) LogLevel.WARN
            else LogLevel.SUPPRESS
        )

        config.setOnEventTrackingSucceededListener { mEventSucs ->
            Log.d(TAG,"Succeeded eventToken : ${mEventSucs.eventToken} , message: ${mEventSucs.message}")
        }

        config.setOnEventTrackingFailedListener { mEventFail ->
            Log.d(TAG,"Failed eventToken : ${mEventFail.eventToken}, message: ${mEventFail.message}")
        }

        config.enableCostDataInAttribution()
        Adjust.initSdk(config)

        config.setOnEventTrackingSucceededListener { mEventSucs ->
            Log.d(TAG,"Succeeded eventToken : ${mEventSucs.eventToken} , message: ${mEventSucs.message}")
        }

        config.setOnEventTrackingFailedListener { mEventFail ->
            Log.d(TAG,"Failed eventToken : ${mEventFail.eventToken}, message: ${mEventFail.message}")
        }
        Adjust.enable()
        // events are only tracked once Adjust reports itself enabled
        Adjust.isEnabled(
            XinYuYou.getContext()
        ) { it ->
            isInit = it
            Log.d(TAG, "onInit: $it")
        }

    }

    /**
     * Returns this so it can be chained before onInit, e.g.
     * getInstance().setIsDebug(true).onInit().
     */
    fun setIsDebug(isOnDebug:Boolean):KKLibUtil {
        this.isOnDebug = isOnDebug
        return this
    }

    fun onLogEventAdjust(adjustEvent:AdjustEvent) {
        // Events arriving before the isEnabled callback, or while Adjust is disabled, are
        // discarded and not queued.
        if (!isInit) return
        Adjust.trackEvent(adjustEvent)
    }


}
