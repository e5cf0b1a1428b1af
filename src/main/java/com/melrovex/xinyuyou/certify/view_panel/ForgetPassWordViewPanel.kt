package com.melrovex.xinyuyou.certify.view_panel

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.blankj.utilcode.util.DebouncingUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.certify.SigneInAnim
import com.melrovex.xinyuyou.pg.utils.ToastView
import com.melrovex.xinyuyou.pg.views.EditTextWithDelete
import com.melrovex.xinyuyou.pg.views.abs_view_panel.AbsViewPanel
import com.melrovex.xinyuyou.pg.views.abs_view_panel.ViewPanelView

/**
 * Password reset: a code is sent to the account's phone, then phone, code and the new password
 * (twice) set it. Success returns to the login panel underneath.
 */
class ForgetPassWordViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener {

    private var mPhoneTv: EditTextWithDelete? = null
    private var mCodeTv: EditTextWithDelete? = null
    private var mPassTv: EditTextWithDelete? = null
    private var mConfirmPassTv: EditTextWithDelete? = null

    override fun getLayoutId(): Int = R.layout.yt_auth_forget_password_view_panel

    override fun initView() {
        mPhoneTv = mContentView?.findViewById(R.id.mPhoneTv)
        mCodeTv = mContentView?.findViewById(R.id.mCodeTv)
        mPassTv = mContentView?.findViewById(R.id.ext_pass)
        mConfirmPassTv = mContentView?.findViewById(R.id.cs_confirm_pass)
        for (item in arrayOf(R.id.cs_page_back, R.id.tv_send_code, R.id.btn_login)) {
            mContentView?.findViewById<View>(item)?.setOnClickListener(this)
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.cs_page_back -> removeFromParent()
            R.id.tv_send_code -> if (DebouncingUtils.isValid(v)) sendCode(mContext, mPhoneTv?.getTextString() ?: "")
            R.id.btn_login -> if (DebouncingUtils.isValid(v)) onReset()
        }
    }

    private fun onReset() {
        val phone = mPhoneTv?.getTextString() ?: ""
        val code = mCodeTv?.getTextString() ?: ""
        val password = mPassTv?.getTextString() ?: ""
        val confirmPwd = mConfirmPassTv?.getTextString() ?: ""

        // Checked in order, stopping at the first failure.
        val hint = when {
            phone.isEmpty() -> R.string.yt_auth_signin_hint_phone
            code.isEmpty() -> R.string.yt_auth_signin_hint_code
            password.isEmpty() -> R.string.yt_auth_pwd_setting_input_pwd
            confirmPwd.isEmpty() -> R.string.yt_auth_str_comfirm_password_title
            confirmPwd != password -> R.string.yt_auth_str_password_unequal_hint
            else -> 0
        }
        if (hint != 0) {
            ToastView.toastInfo(mContext, mContext.getString(hint))
            return
        }

        "/resetPwd".post()
            .addParam("phone", phone)
            .addParam("code", code)
            .addParam("pass", password)
            .addParam("verify", confirmPwd)
            .asyncJsonString(mContext, true) { call ->
                call.successRaw {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.yt_auth_signin_reset_success))
                    removeFromParent()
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

    override fun enterInAnim(mPreView: ViewPanelView?) {
        SigneInAnim.enterInAnim(mContentView)
    }

    /**
     * Left empty because the exit animation runs in onRemove.
     */
    override fun exitAnim() {}

    override fun onRemove() {
        SigneInAnim.exitAnim(mContentView) { super.onRemove() }
    }
}
