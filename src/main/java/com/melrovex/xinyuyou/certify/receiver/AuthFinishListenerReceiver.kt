/*
 * Listener notified when a login-finish broadcast arrives.
 */
package com.melrovex.xinyuyou.certify.receiver

interface AuthFinishListenerReceiver {
    fun onLogInFinish()
}
