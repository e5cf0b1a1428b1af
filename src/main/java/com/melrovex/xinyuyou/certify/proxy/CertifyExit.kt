package com.melrovex.xinyuyou.certify.proxy

interface CertifyExit {
    /**
     * Called after the user has logged out (CertifyIntermediate.userClear).
     */
    fun onLoginExit()
}
