/*
 * Broadcast receiver that forwards every broadcast it gets to one optional listener as
 * onLogInFinish, without reading the intent's action or extras. Its intentFilter getter builds a
 * new filter for the "user_out_of_token" action on each access, for use when the receiver is
 * registered.
 */
package com.melrovex.xinyuyou.certify.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class AuthFinishReceiver : BroadcastReceiver() {

    private var mListenerReceiver: AuthFinishListenerReceiver? = null

    fun setListenerReceiver(mListenerReceiver: AuthFinishListenerReceiver?) {
        this.mListenerReceiver = mListenerReceiver
    }

    companion object {
        const val AuthFinishReceiver = "AuthFinishReceiver"
        const val LogInFinish = "LogInFinish"

        val intentFilter: IntentFilter
            get() {
                val intentFilter = IntentFilter()
                intentFilter.addAction("user_out_of_token")
                return intentFilter
            }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        mListenerReceiver?.onLogInFinish()
    }
}
