package com.melrovex.xinyuyou.pg.utils.callback

/**
 * Named one-time events: callbacks added under a name run once when fire(name) is called, and at
 * once when added after it (so nobody waits for an event that has passed).
 */
class CallbackManager private constructor() {

    private val mCallbacks = HashMap<String, MutableList<() -> Unit>>()
    private val mFired = HashSet<String>()

    fun addCallback(name: String, callback: () -> Unit) {
        synchronized(this) {
            if (name !in mFired) {
                mCallbacks.getOrPut(name) { mutableListOf() }.add(callback)
                return
            }
        }
        callback()
    }

    /**
     * Runs, on the calling thread, the callbacks waiting under name.
     */
    fun fire(name: String) {
        val callbacks = synchronized(this) {
            mFired.add(name)
            mCallbacks.remove(name)
        }
        callbacks?.forEach { it() }
    }

    companion object {
        private val mInstance = CallbackManager()

        @JvmStatic
        fun getInstance(): CallbackManager = mInstance
    }
}
