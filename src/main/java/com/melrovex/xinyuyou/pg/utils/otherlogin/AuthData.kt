package com.melrovex.xinyuyou.pg.utils.otherlogin

/**
 * A third-party sign-in's result: the provider's user id, the provider ("google", "facebook",
 * "twitter", "line", "TikTok") and the user's name there.
 */
class AuthData(
    var mOpenID: String = "",
    var mType: String = "",
    var mNickName: String = "",
)
