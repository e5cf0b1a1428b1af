package com.melrovex.xinyuyou.pg.xin_models

import com.blankj.utilcode.util.GsonUtils
import com.melrovex.xinyuyou.melrovex.XinYuYou
import com.melrovex.xinyuyou.pg.utils.DeviceAid
import com.melrovex.xinyuyou.pg.utils.PreferenceAid

/**
 * The signed-in user and the accounts signed in on this device, kept as JSON in PreferenceAid.
 */
object AuthInfo {

    private const val KEY_LOG_IN_USER = "auth_log_in_user"
    private const val KEY_ACCOUNTS = "auth_accounts"

    val userid: String?
        get() = getLogInUser()?.userid

    val token: String?
        get() = getLogInUser()?.token

    /**
     * Every account signed in on this device, one per user id.
     */
    var accounts: List<AuthUser>
        get() = PreferenceAid.getString(KEY_ACCOUNTS)?.let {
            GsonUtils.fromJson<List<AuthUser>>(it, GsonUtils.getListType(AuthUser::class.java))
        } ?: emptyList()
        set(value) = PreferenceAid.putString(KEY_ACCOUNTS, GsonUtils.toJson(value))

    /**
     * A copy of accounts to change and store back; callers use both accountList and
     * getAccountList().
     */
    val accountList: MutableList<AuthUser>
        @JvmName("accountListCopy") get() = accounts.toMutableList()

    fun getAccountList(): MutableList<AuthUser> = accountList

    fun getLogInUser(): AuthUser? =
        PreferenceAid.getString(KEY_LOG_IN_USER)?.let { GsonUtils.fromJson(it, AuthUser::class.java) }

    fun isLoginOut(): Boolean = getLogInUser()?.token.isNullOrEmpty()

    /**
     * This install's id, the same for every account.
     */
    fun getUuid(): String = DeviceAid.getUUID(XinYuYou.getContext())

    /**
     * Makes the user the signed-in one and puts it first in time in the accounts list. A null user
     * changes nothing.
     */
    fun saveLogInUser(user: AuthUser?) {
        if (user == null) return
        user.lastLogInTime = System.currentTimeMillis()
        PreferenceAid.putString(KEY_LOG_IN_USER, GsonUtils.toJson(user))
        accounts = accounts.filter { it.userid != user.userid } + user
    }

    /**
     * Signs out; the accounts list stays for the next sign-in.
     */
    fun exitLogin() {
        PreferenceAid.remove(KEY_LOG_IN_USER)
    }
}
