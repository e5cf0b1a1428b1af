package com.melrovex.xinyuyou.certify.view_panel

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.NetRequest
import com.example.game.network.ext.post
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.extra_utils.analytics.AnalyticsEventUtil
import com.melrovex.xinyuyou.pg.utils.ToastView
import com.melrovex.xinyuyou.pg.views.EditTextWithDelete
import com.melrovex.xinyuyou.pg.views.abs_view_panel.AbsViewPanel
import com.melrovex.xinyuyou.pg.xin_models.AuthInfo
import com.melrovex.xinyuyou.pg.xin_models.AuthUser
import com.melrovex.xinyuyou.melrovex.XinYuYou

/**
 * Account and password login, the account tab of AuthViewPanel. The host answers through
 * setOnPolicyAgree whether the terms are agreed to; when not, it asks and calls onLogin again.
 */
class AccountLoginViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener {

    private var mAccountTv: EditTextWithDelete? = null
    private var mPassTv: EditTextWithDelete? = null

    private var mOnPolicyAgree: (() -> Boolean)? = null
    private var mRegisterAction: (() -> Unit)? = null
    private var mForgetAction: (() -> Unit)? = null

    fun setOnPolicyAgree(action: () -> Boolean) {
        mOnPolicyAgree = action
    }

    fun setRegisterAction(action: () -> Unit) {
        mRegisterAction = action
    }

    fun setForgetAction(action: () -> Unit) {
        mForgetAction = action
    }

    override fun getLayoutId(): Int = R.layout.yt_auth_account_login_view_panel

    override fun initView() {
        mAccountTv = mContentView?.findViewById(R.id.mAccountTv)
        mPassTv = mContentView?.findViewById(R.id.ext_pass)
        for (item in arrayOf(R.id.btn_login, R.id.tv_register, R.id.tv_forget)) {
            mContentView?.findViewById<View>(item)?.setOnClickListener(this)
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply { width = ViewGroup.LayoutParams.MATCH_PARENT }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_login -> if (DebouncingUtils.isValid(v)) onLogin()
            R.id.tv_register -> mRegisterAction?.invoke()
            R.id.tv_forget -> mForgetAction?.invoke()
        }
    }

    fun clear() {
        mAccountTv?.setText("")
        mPassTv?.setText("")
    }

    fun onLogin() {
        val account = mAccountTv?.getTextString() ?: ""
        val password = mPassTv?.getTextString() ?: ""
        if (account.isEmpty() || password.isEmpty()) {
            ToastView.toastInfo(
                mContext,
                mContext.getString(R.string.yt_auth_str_name_or_password_not_null_hint)
            )
            return
        }
        if (mOnPolicyAgree?.invoke() == false) return

        "/login".post()
            .addParam("user", account)
            .addParam("pass", password)
            .signIn(mContext)
    }
}

/**
 * Sends a sign-in request of the account or mobile panel; the user it answers is signed in.
 */
internal fun NetRequest.signIn(mContext: Context) =
    asyncObj(mContext, ModulesClazz(AuthUser::class.java)) {
        success {
            onLogInUser(mContext, it)
        }
        failure {
            ToastView.toastInfo(XinYuYou.getContext(), it.msg)
        }
        cancel {
            ToastView.toastInfo(
                XinYuYou.getContext(),
                XinYuYou.getContext().getString(R.string.yt_auth_str_network_connection_exception)
            )
        }
    }

/**
 * A login of the account or mobile panel succeeded: reported, saved, passed to the game, and the
 * sign-in activity (the context) is finished, as AuthViewPanel does for its logins.
 */
internal fun onLogInUser(mContext: Context, user: AuthUser?) {
    if (user?.isRegister == true) {
        AnalyticsEventUtil.getInstance().userId(user.userid ?: "")
        AnalyticsEventUtil.getInstance().gameSigIn()
    } else {
        AnalyticsEventUtil.getInstance().inLogin()
    }
    AuthInfo.saveLogInUser(user)
    ToastView.toastInfo(mContext, mContext.getString(R.string.yt_auth_str_login_success_hint))
    XinYuYou.userEvent().onLogInCallBack(GsonUtils.toJson(user))
    (mContext as Activity).finish()
}
