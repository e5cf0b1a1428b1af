/*
 * Contract for receiving a login result as a string.
 */
package com.melrovex.xinyuyou.certify.proxy

interface CertifyCallback {
    fun onLoginResult(res: String)
}
