/*
 * Runs the account sign-up screen: it binds the account, password, confirmation and agreement
 * checkbox views, then sends clicks to back, register, or the policy and service web panels. A
 * register tap first goes through onBeforeRegister, which runs the request at once when the
 * checkbox is ticked, or otherwise shows an agreement dialog and runs it only if the user agrees
 * before dismissing. onRegister checks the inputs locally, then posts them with the channel value
 * to "/register". On success, onLogInUser saves the user, records analytics, fires the login
 * callback and closes every panel.
 */
package com.melrovex.xinyuyou.certify.view_panel

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.certify.AuthAlertDialog
import com.melrovex.xinyuyou.certify.AuthEventProxy
import com.melrovex.xinyuyou.certify.SigneInAnim
import com.melrovex.xinyuyou.extra_utils.aid.JChannelUtil
import com.melrovex.xinyuyou.extra_utils.analytics.AnalyticsEventUtil
import com.melrovex.xinyuyou.pg.utils.ToastView
import com.melrovex.xinyuyou.pg.views.EditTextWithDelete
import com.melrovex.xinyuyou.pg.views.abs_view_panel.AbsViewPanel
import com.melrovex.xinyuyou.pg.views.abs_view_panel.ViewPanelView
import com.melrovex.xinyuyou.pg.xin_core.XinYuYouPath
import com.melrovex.xinyuyou.pg.xin_models.AuthInfo
import com.melrovex.xinyuyou.pg.xin_models.AuthUser
import com.melrovex.xinyuyou.web.view_holder.UserDealPanel
import com.melrovex.xinyuyou.melrovex.XinYuYou

class SignUpViewPanel(
    context: Context,
    mParentView: ViewGroup
) : AbsViewPanel(context, mParentView), View.OnClickListener {
    private var mAccountTv: EditTextWithDelete? = null
    private var mPassTv: EditTextWithDelete? = null
    private var mConfirmPassTv: EditTextWithDelete? = null

    private var mCheckbox: CheckBox? = null

    /**
     * Non-null while an agreement dialog is open, so repeated taps cannot stack dialogs; the
     * dismiss callback clears it.
     */
    private var identifyTipsDialog: AuthAlertDialog? = null

    override fun initView() {
        mAccountTv = mContentView?.findViewById(R.id.mAccountTv)
        mPassTv = mContentView?.findViewById(R.id.ext_pass)
        mConfirmPassTv = mContentView?.findViewById(R.id.cs_confirm_pass)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        // Syncs the checkbox with the agreement flag before any click can reach onBeforeRegister.
        updateCheckBox()
        for (item in arrayOf(R.id.cs_page_back, R.id.cs_login, R.id.btn_tip, R.id.tv_server, R.id.tv_policy)) {
            mContentView?.findViewById<View>(item)?.setOnClickListener(this)
        }
    }

    override fun onReViews() {
        super.onReViews()
        // Reads the flag again from the context, so the box reflects any change made while this
        // panel was covered.
        updateCheckBox()
    }

    override fun getLayoutId(): Int {
        return R.layout.yt_auth_register_account_v2_view_holder
    }

    private fun updateCheckBox() {
        // The agreement flag lives in the hosting context, so the context must implement
        // AuthEventProxy or this cast throws.
        mCheckbox?.isChecked = (mContext as AuthEventProxy).isUserIdealAgree()
        // Attached again on each call, replacing the earlier listener; later ticks write straight
        // back to the shared flag.
        mCheckbox?.setOnCheckedChangeListener { _, isChecked ->
            (mContext as AuthEventProxy).onUserIdealAgree(isChecked)
        }
    }

    private fun onBeforeRegister(callback: (() -> Unit)?) {
        // A null checkbox also counts as not agreed here, so registration then needs the dialog.
        if (mCheckbox?.isChecked != true) {
            //show confirm dialog
            identifyTipsDialog ?: AuthAlertDialog(mContext).also {
                identifyTipsDialog = it
                XPopup.Builder(mContext)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun onDismiss(popupView: BasePopupView) {
                            super.onDismiss(popupView)
                            // The request runs only if the user agreed; ticking the box also
                            // stores the agreement through the listener.
                            if (identifyTipsDialog?.isAgree == true) {
                                mCheckbox?.isChecked = true
                                callback?.invoke()
                            }
                            // Cleared on every dismissal, so the next register tap can show a
                            // fresh dialog.
                            identifyTipsDialog = null
                        }
                    })
                    .asCustom(it).show()
            }
            // Returns without the callback; the dismiss handler runs it later if the user agrees.
            return
        }
        callback?.invoke()
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cs_page_back -> {
                removeFromParent()
            }

            // Registration is always routed through the agreement check.
            R.id.cs_login -> onBeforeRegister { onRegister() }

            // isValid rejects repeat taps on the same view within the debounce window, so one
            // burst opens a single web panel.
            R.id.btn_tip -> if (DebouncingUtils.isValid(v)) onPolicy()

            R.id.tv_server -> if (DebouncingUtils.isValid(v)) onServer()

            R.id.tv_policy -> if (DebouncingUtils.isValid(v)) onPolicy()
        }
    }

    private fun onRegister() {
        // A missing view reads as an empty string, so the checks below reject it.
        val account = mAccountTv?.getTextString() ?: ""
        val password = mPassTv?.getTextString() ?: ""
        val confirmPwd = mConfirmPassTv?.getTextString() ?: ""

        // The checks run in order and only the first failure shows. For account "a" and password
        // "x", an empty confirmation gives the confirm hint, and confirmation "y" gives the
        // mismatch hint.
        if (account.isEmpty() || password.isEmpty()) {
            ToastView.toastInfo(
                mContext,
                XinYuYou.getContext().getString(R.string.yt_auth_str_name_or_password_not_null_hint)
            )
            return
        }

        if (confirmPwd.isEmpty()) {
            ToastView.toastInfo(
                mContext,
                XinYuYou.getContext().getString(R.string.yt_auth_str_comfirm_password_title)
            )
            return
        }

        if (confirmPwd != password) {
            ToastView.toastInfo(
                mContext,
                XinYuYou.getContext().getString(R.string.yt_auth_str_password_unequal_hint)
            )
            return
        }

        // With no channel, an empty inv is sent.
        val inv = JChannelUtil.getChannel(mContext) ?: ""

        "/register".post()
            .addParam("user", account)
            .addParam("pass", password)
            .addParam("verify", confirmPwd)
            .addParam("inv", inv)
            .asyncObj(clazz = ModulesClazz(AuthUser::class.java)) { resultCall ->
                resultCall.success { response: AuthUser? ->
                    onLogInUser(response)
                }

                // A failure shows the server's message; a cancel shows a generic network error
                // instead.
                resultCall.failure {
                    ToastView.toastInfo(XinYuYou.getContext(), it.msg)
                }

                resultCall.cancel {
                    ToastView.toastInfo(
                        XinYuYou.getContext(),
                        XinYuYou.getContext().getString(R.string.yt_auth_str_network_connection_exception)
                    )
                }
            }
    }

    private fun onPolicy() {
        UserDealPanel(mContext, mParentView)
            .setWebUrl(XinYuYouPath.policyIdeal()).addToParent(mContentView)
    }

    private fun onServer() {
        UserDealPanel(mContext, mParentView)
            .setWebUrl(XinYuYouPath.serviceIdeal()).addToParent(mContentView)
    }

    private fun onLogInUser(user: AuthUser?) {
        // isRegister chooses which event to log: a newly created account logs its user id and
        // sign-up, while anything else, including a null user, logs a login.
        if (user?.isRegister == true) {
            AnalyticsEventUtil.getInstance().userId(user.userid ?: "")
            AnalyticsEventUtil.getInstance().gameSigIn()
        } else {
            AnalyticsEventUtil.getInstance().inLogin()
        }

        // The user is saved before the login callback, so the callback comes after storage.
        AuthInfo.saveLogInUser(user)

        ToastView.toastInfo(
            mContext,
            XinYuYou.getContext().getString(R.string.yt_auth_str_register_success)
        )

        XinYuYou.userEvent().onLogInCallBack(GsonUtils.toJson(user))
        // Closes the whole auth panel stack, not just this screen.
        removeAllFromParent()
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        mContentView?.apply {
            // Records the previous panel on the content view before the enter animation plays.
            this.mPreView = mPreView
        }
        SigneInAnim.enterInAnim(mContentView)
    }

    /**
     * Left empty; the exit animation runs in onRemove instead.
     */
    override fun exitAnim() {}

    override fun onRemove() {
        // Actual removal waits until the exit animation's callback runs.
        SigneInAnim.exitAnim(mContentView) { super.onRemove() }
    }
}
