package com.melrovex.xinyuyou.utils

import com.melrovex.xinyuyou.pg.utils.JueParamDecrypt

/**
 * The request parameter encryption the configurator applies (JueParamDecrypt as it is).
 */
class GameParamDecrypt : JueParamDecrypt()
