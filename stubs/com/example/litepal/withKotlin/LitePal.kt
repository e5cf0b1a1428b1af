// Small stand-in for the unserved LitePal fork (com.example.litepal): queries.
package com.example.litepal.withKotlin

import com.example.litepal.crud.AsyncExecutor
import com.example.litepal.crud.LitePalBase
import com.example.litepal.crud.LitePalSupport

object LitePal {
    /** Opens (on first start: creates) the app's database. */
    fun initialize() {
        LitePalBase.open()
    }

    /** [conditions]: a where clause with ? placeholders, then its values. */
    fun where(vararg conditions: String) = FluentQuery(conditions)
}

class FluentQuery internal constructor(private val conditions: Array<out String>) {
    fun <T : LitePalSupport> findAsync(clazz: Class<T>): AsyncExecutor<List<T>> =
        AsyncExecutor { LitePalBase.find(clazz, conditions) }
}
