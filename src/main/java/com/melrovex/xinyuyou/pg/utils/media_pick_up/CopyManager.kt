/*
 * Relays the outcome of a media copy to one listener: FileCopyHelper reports through the shared
 * instance's notifyResult, and the callback set here receives it.
 */
package com.melrovex.xinyuyou.pg.utils.media_pick_up

class CopyManager private constructor(){


    companion object{
        private var sInstance : CopyManager? = null
        fun getInstance() : CopyManager{
            var instance = sInstance
            if (instance == null){
                instance = CopyManager()
                sInstance = instance
            }
            return instance
        }
    }


    /**
     * Only one listener is held; each setCallback replaces the previous one, and null means
     * results are dropped.
     */
    private var sCallback : CopyCallback? = null
    public fun setCallback(callback : CopyCallback?) {
        this.sCallback = callback
    }

    public fun notifyResult(success : Boolean, mEntity: PickUpMediaEntity){
        sCallback?.onFinished(success, mEntity)
    }

    interface CopyCallback{
        fun onFinished(success: Boolean, mEntity: PickUpMediaEntity)
    }
}
