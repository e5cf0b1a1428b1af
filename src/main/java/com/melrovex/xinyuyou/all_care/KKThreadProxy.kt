package com.melrovex.xinyuyou.all_care

import android.content.Context

import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.melrovex.xinyuyou.melrovex.XinYuYou
import com.melrovex.xinyuyou.pg.utils.callback.CallbackManager
import com.melrovex.xinyuyou.pg.xin_models.GameConfigBean
import com.melrovex.xinyuyou.pg.xin_models.GameConfigHolder

object KKThreadProxy {

    /**
     * The data of /gameApi: the game API address the later requests go to, the game config and
     * the unread counts by page id.
     */
    class GameApiBean(
        val gameApi: String? = null,
        val gameConfig: GameConfigBean? = null,
        val readSatu: Map<String, String>? = null,
    )

    /**
     * Asks the SDK backend (the configurator has no game API address yet, so the request goes to
     * its server address) for the game's API address and config, keeps them in the configurator,
     * then fires the "GameApi" callbacks. A null ctx (no screen yet) shows no loading dialog.
     */
    @JvmStatic
    fun getGameApi(ctx: Context?) {
        post("/gameApi")
            .asyncObj(ctx, ModulesClazz(GameApiBean::class.java)) {
                success(it) { data ->
                    val configurator = XinYuYou.getConfigurator()
                    configurator.setGameApiUrl(data.gameApi)
                    configurator.gameBackground = data.gameConfig
                    configurator.gameReadSatu = data.readSatu
                    GameConfigHolder.instance.config = data.gameConfig
                    CallbackManager.getInstance().fire("GameApi")
                }
            }
    }
}
