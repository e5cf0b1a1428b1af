package com.melrovex.xinyuyou.pg.utils.media_pick_up

/**
 * Holds what the next PickUpActivity needs: the helper that opens the picker, and the callback
 * that CopyManager gives the copied file to.
 */
class PickUpMediaHolder private constructor() {

    companion object {
        private val sInstance by lazy { PickUpMediaHolder() }
        fun getInstance(): PickUpMediaHolder = sInstance
    }

    private var mPickUpHelper: PickUpHelper? = null

    fun hold(helper: PickUpHelper, callback: CopyManager.CopyCallback) {
        mPickUpHelper = helper
        CopyManager.getInstance().setCallback(callback)
    }

    fun getAboutPickUpHelper(): PickUpHelper? = mPickUpHelper

    /**
     * Drops the helper and the callback once a pick has been delivered.
     */
    fun release() {
        mPickUpHelper = null
        CopyManager.getInstance().setCallback(null)
    }
}
