package com.melrovex.xinyuyou.memento.sub_page.profile.password_setting.view_panel

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.pg.views.abs_view_panel.AbsViewPanel

/**
 * The password inputs of PasswordSettingFragment. accountTxt and isPwdSet are set before
 * addToParent, which runs initView.
 */
class PasswordSettingViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView) {

    var accountTxt = ""

    /**
     * True when the account already has a password: only then is the original one asked for.
     */
    var isPwdSet = false

    val newPw: String
        get() = inputText(R.id.mNewPw)

    val confirmPw: String
        get() = inputText(R.id.mConfirmPw)

    val primaryPw: String
        get() = inputText(R.id.mPrimaryPw)

    override fun getLayoutId(): Int = R.layout.yt_auth_password_setting_view_panel

    override fun initView() {
        mContentView?.findViewById<TextView>(R.id.mAccountTxt)?.text = accountTxt
        mContentView?.findViewById<View>(R.id.mPrimaryPw)?.visibility =
            if (isPwdSet) View.VISIBLE else View.GONE
    }

    private fun inputText(id: Int): String =
        mContentView?.findViewById<EditText>(id)?.text?.toString() ?: ""

    override fun layoutParams(): FrameLayout.LayoutParams = super.layoutParams().apply {
        width = FrameLayout.LayoutParams.MATCH_PARENT
    }
}
