// Small stand-in for the unserved LitePal fork (com.example.litepal): work on the database thread.
package com.example.litepal.crud

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

class AsyncExecutor<T> internal constructor(private val work: () -> T) {
    /** Runs the work on the database thread and hands its result to [block] on the main thread. */
    fun listen(block: (T) -> Unit) {
        executor.execute {
            val result = work()
            Handler(Looper.getMainLooper()).post { block(result) }
        }
    }

    private companion object {
        val executor = Executors.newSingleThreadExecutor { Thread(it, "litepal").apply { isDaemon = true } }
    }
}
