/*
 * Shows a full-screen login panel offering a one-click tourist login, a switch to account login,
 * policy pages and a close button. Every click goes through onClick, and the tourist path first
 * passes through onBeforeLogin, which needs the agreement checkbox ticked or accepted in an
 * AuthAlertDialog. The checkbox state is read from and written back to the host context, which
 * must implement AuthEventProxy. A successful "/tourist" post saves the returned user, reports
 * analytics, passes the user as JSON to the user event callback and finishes the host, so the
 * context must also be an Activity.
 */
package com.melrovex.xinyuyou.certify.view_panel

import android.app.Activity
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
import com.melrovex.xinyuyou.pg.views.abs_view_panel.AbsViewPanel
import com.melrovex.xinyuyou.pg.views.abs_view_panel.ViewPanelView
import com.melrovex.xinyuyou.pg.xin_core.XinYuYouPath
import com.melrovex.xinyuyou.pg.xin_models.AuthInfo
import com.melrovex.xinyuyou.pg.xin_models.AuthUser
import com.melrovex.xinyuyou.web.view_holder.UserDealPanel
import com.melrovex.xinyuyou.melrovex.XinYuYou

class FastAuthViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener {

    /**
     * Set only while the agreement prompt is showing; a non-null value stops repeated taps from
     * opening a second prompt.
     */
    private var identifyTipsDialog: AuthAlertDialog? = null

    private var mCheckBox: CheckBox? = null

    /**
     * Invoked by the account login button just before the panel removes itself; if unset, the
     * button only closes the panel.
     */
    var onAccountLogin: (() -> Unit)? = null

    override fun initView() {
        mCheckBox = mContentView?.findViewById(R.id.main_july_mobile_reg_rb)
        // Runs after the lookup so the box shows the stored agreement state as soon as the view is
        // built.
        updateCheckBox()

        intArrayOf(
            R.id.btn_dialog_s,
            R.id.btn_mobile_reg_clause,
            R.id.btn_mobile_reg_policy,
            R.id.btn_dialog,
            R.id.btn_tip,
            R.id.play_page_back
        ).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    override fun onReViews() {
        super.onReViews()
        // Re-syncs the checkbox when the panel is shown again, because the agreement may have been
        // changed while another panel was on top.
        updateCheckBox()
    }

    override fun getLayoutId(): Int {
        return R.layout.yt_auth_fast_login_dialog
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = FrameLayout.LayoutParams.MATCH_PARENT
            width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * Left empty because the exit animation is played in onRemove.
     */
    override fun exitAnim() {
    }

    override fun onClick(v: View?) {
        // The three policy buttons share one debounce check, so a quick double tap opens only one
        // policy page.
        when (v?.id) {
            // 如果是已存在的用户登录
            R.id.btn_dialog -> {
                onAccountLogin?.invoke()
                removeFromParent()
            }
            // 游客一键登录
            R.id.btn_dialog_s -> onBeforeLogin {
                touristLogin()
            }

            // 移动注册协议
            R.id.btn_mobile_reg_clause,
            R.id.btn_mobile_reg_policy,
            R.id.btn_tip -> if (DebouncingUtils.isValid(v)) {
                onPolicy()
            }

            // 关闭弹窗
            R.id.play_page_back -> removeFromParent()
        }
    }

    private fun onPolicy() {
        // Opens the policy web page as a new panel on the same parent, layered over this content
        // view.
        UserDealPanel(mContext, mParentView)
            .setWebUrl(XinYuYouPath.policyIdeal())
            .addToParent(mContentView)
    }


    private fun updateCheckBox() {
        // The cast throws ClassCastException if the host context does not implement
        // AuthEventProxy.
        mCheckBox?.isChecked = (mContext as AuthEventProxy).isUserIdealAgree()
        // Each toggle is pushed back to the host, so the agreement persists across panels.
        mCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            (mContext as AuthEventProxy).onUserIdealAgree(isChecked)
        }
    }

    /**
     * Runs the callback at once when the box is ticked; otherwise it shows the prompt once and, on
     * dismiss, ticks the box and runs the callback only if the user agreed there.
     */
    private fun onBeforeLogin(callback: (() -> Unit)?) {
        if (mCheckBox?.isChecked == true) {
            callback?.invoke()
        } else if (identifyTipsDialog == null) {
            identifyTipsDialog = AuthAlertDialog(mContext)
            XPopup.Builder(mContext)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView?) {
                        super.onDismiss(popupView)
                        if (identifyTipsDialog?.isAgree == true) {
                            mCheckBox?.isChecked = true
                            callback?.invoke()
                        }
                        // Cleared on every dismiss, whether the user agreed or not, so the next
                        // tap can open the prompt again.
                        identifyTipsDialog = null
                    }
                })
                .asCustom(identifyTipsDialog).show()
        }
    }


    private fun touristLogin() {
        // Sends the channel as "inv", using an empty string when no channel is found.
        post("/tourist")
            .addParam("inv", JChannelUtil.getChannel(mContext) ?: "")
            .asyncObj<AuthUser>(mContext, ModulesClazz(AuthUser::class.java)) {
                success {
                    onLogInUser(it)
                }
                failure {
                    // A failure shows the server message, while a cancel shows the generic network
                    // error text.
                    ToastView.toastInfo(XinYuYou.getContext(), it.msg)
                }
                cancel {
                    ToastView.toastInfo(
                        XinYuYou.getContext(),
                        XinYuYou.getContext()
                            .getString(R.string.yt_auth_str_network_connection_exception)
                    )
                }
            }
    }

    private fun onLogInUser(mUserInfo: AuthUser?) {
        // A registered user sets the analytics user id and logs a sign-in; a null or unregistered
        // user logs inLogin instead.
        if (mUserInfo?.isRegister() == true) {
            AnalyticsEventUtil.getInstance().userId(mUserInfo.userid ?: "")
            AnalyticsEventUtil.getInstance().gameSigIn()
        } else {
            AnalyticsEventUtil.getInstance().inLogin()
        }
        AuthInfo.saveLogInUser(mUserInfo)
        ToastView.toastInfo(
            mContext,
            mContext.getString(R.string.yt_auth_str_login_success_hint)
        )
        // The host receives the user as JSON before the Activity is finished, which closes the
        // whole login screen.
        XinYuYou.userEvent().onLogInCallBack(GsonUtils.toJson(mUserInfo))
        (mContext as Activity).finish()
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        SigneInAnim.enterInAnim(mContentView)
    }

    override fun onRemove() {
        // super.onRemove runs only once the exit animation completes, so the view stays attached
        // while it animates.
        SigneInAnim.exitAnim(mContentView) {
            super.onRemove()
        }
    }
}
