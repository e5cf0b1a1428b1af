/*
 * Keeps one shared instance that runs at most one repeating tick at a time: interval starts a
 * fixed-rate timer and relays each tick to the callback on the main thread, and cancel stops it
 * and lets a new interval begin.
 */
package com.melrovex.xinyuyou.extra_utils.utils.rx_timer

import androidx.arch.core.executor.ArchTaskExecutor
import com.melrovex.xinyuyou.melrovex.XinYuYou
import java.util.Timer
import kotlin.concurrent.fixedRateTimer

class RxTimer private constructor() {

    companion object {
        private const val TAG = "RxTimer"
        private var mRxTimer: RxTimer? = null

        @JvmStatic
        fun getInstance(): RxTimer {
            if (mRxTimer == null) {
                mRxTimer = RxTimer()
            }
            return mRxTimer!!
        }
    }


    private var timer: Timer? = null
    private var isInterval: Boolean = false

    fun interval( milliSeconds: Long, call: (Long) -> Unit) {
        // While an interval is active, later calls are ignored and their callbacks are dropped
        // until cancel runs; milliSeconds must be positive or scheduling throws.
        if (isInterval == true) {
            return
        } else {
            isInterval = true
        }
        // Ticks run on a daemon timer thread and are posted to the main thread
        timer = fixedRateTimer(name = "RxTimer_${XinYuYou.getConfigurator().gameId}", daemon = true, initialDelay = 0, period = milliSeconds) {
            ArchTaskExecutor.getInstance().executeOnMainThread {
                // The value passed is the wall-clock time at which the main thread runs the tick,
                // not the scheduled time.
                call.invoke(System.currentTimeMillis())
            }
        }
    }

    fun cancel() {
        isInterval = false
        // This stops future ticks but does not withdraw ticks already posted to the main thread.
        timer?.cancel()
        timer = null
    }
}
