package com.melrovex.xinyuyou.pg.xin_models

/**
 * Holds the game config last fetched by KKThreadProxy.getGameApi.
 */
class GameConfigHolder private constructor() {

    @Volatile
    var config: GameConfigBean? = null

    companion object {
        val instance = GameConfigHolder()
    }
}
