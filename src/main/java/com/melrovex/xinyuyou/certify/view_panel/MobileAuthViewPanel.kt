package com.melrovex.xinyuyou.certify.view_panel

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.blankj.utilcode.util.DebouncingUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.extra_utils.aid.JChannelUtil
import com.melrovex.xinyuyou.pg.utils.ToastView
import com.melrovex.xinyuyou.pg.views.EditTextWithDelete
import com.melrovex.xinyuyou.pg.views.abs_view_panel.AbsViewPanel
import com.melrovex.xinyuyou.melrovex.XinYuYou

/**
 * Phone login, the mobile tab of AuthViewPanel: a code is sent to the phone, then phone and code
 * sign in. The consent gate works as in AccountLoginViewPanel.
 */
class MobileAuthViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener {

    private var mPhoneTv: EditTextWithDelete? = null
    private var mCodeTv: EditTextWithDelete? = null

    private var mOnPolicyAgree: (() -> Boolean)? = null

    fun setOnPolicyAgree(action: () -> Boolean) {
        mOnPolicyAgree = action
    }

    override fun getLayoutId(): Int = R.layout.yt_auth_mobile_login_view_panel

    override fun initView() {
        mPhoneTv = mContentView?.findViewById(R.id.mPhoneTv)
        mCodeTv = mContentView?.findViewById(R.id.mCodeTv)
        for (item in arrayOf(R.id.tv_send_code, R.id.btn_login)) {
            mContentView?.findViewById<View>(item)?.setOnClickListener(this)
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply { width = ViewGroup.LayoutParams.MATCH_PARENT }
    }

    override fun onClick(v: View) {
        if (!DebouncingUtils.isValid(v)) return
        when (v.id) {
            R.id.tv_send_code -> sendCode(mContext, mPhoneTv?.getTextString() ?: "")
            R.id.btn_login -> onLogIn()
        }
    }

    fun clear() {
        mPhoneTv?.setText("")
        mCodeTv?.setText("")
    }

    fun onLogIn() {
        val phone = mPhoneTv?.getTextString() ?: ""
        val code = mCodeTv?.getTextString() ?: ""
        if (phone.isEmpty() || code.isEmpty()) {
            val hint = if (phone.isEmpty()) R.string.yt_auth_signin_hint_phone else R.string.yt_auth_signin_hint_code
            ToastView.toastInfo(mContext, mContext.getString(hint))
            return
        }
        if (mOnPolicyAgree?.invoke() == false) return

        "/mobileLogin".post()
            .addParam("phone", phone)
            .addParam("code", code)
            .addParam("inv", JChannelUtil.getChannel(mContext) ?: "")
            .signIn(mContext)
    }
}

/**
 * Asks the backend to text a verification code to phone (mobile login and password reset).
 */
internal fun sendCode(mContext: Context, phone: String) {
    if (phone.isEmpty()) {
        ToastView.toastInfo(mContext, mContext.getString(R.string.yt_auth_signin_hint_phone))
        return
    }
    "/sendCode".post()
        .addParam("phone", phone)
        .asyncJsonString(mContext, true) { call ->
            call.successRaw {
                ToastView.toastInfo(mContext, mContext.getString(R.string.yt_auth_signin_code_sent))
            }
            call.failure {
                ToastView.toastInfo(mContext, it.msg)
            }
            call.cancel {
                ToastView.toastInfo(
                    mContext,
                    mContext.getString(R.string.yt_auth_str_network_connection_exception)
                )
            }
        }
}
