package com.melrovex.xinyuyou.actor

/**
 * The game role events entry (XinYuYou.onGameRole()); it has no calls yet.
 */
class ActorHolder private constructor() {

    companion object {
        private val mInstance = ActorHolder()

        @JvmStatic
        fun getInstance(): ActorHolder = mInstance
    }
}
