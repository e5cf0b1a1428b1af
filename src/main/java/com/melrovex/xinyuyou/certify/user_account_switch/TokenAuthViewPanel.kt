/*
 * Shows a sign-in panel for accounts saved on the device and signs in again with a chosen
 * account's stored token. `initView` loads the saved accounts, newest login first, into `mLs` and
 * selects the first one. A dropdown popup shares that same list, so picking or deleting rows there
 * changes `selectedItemPosition` and `mLs`. Login first requires the agreement checkbox, asking
 * through a dialog if needed, and then posts the uid and token. On success it records analytics,
 * saves the account list and user, notifies the user-event listener and finishes the host
 * activity.
 */
package com.melrovex.xinyuyou.certify.user_account_switch

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils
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
import com.melrovex.xinyuyou.certify.view_panel.AuthViewPanel
import com.melrovex.xinyuyou.extra_utils.analytics.AnalyticsEventUtil
import com.melrovex.xinyuyou.pg.utils.ToastView
import com.melrovex.xinyuyou.pg.utils.goneAlphaAnimation
import com.melrovex.xinyuyou.pg.views.abs_view_panel.AbsViewPanel
import com.melrovex.xinyuyou.pg.views.abs_view_panel.ViewPanelRootView
import com.melrovex.xinyuyou.pg.views.abs_view_panel.ViewPanelView
import com.melrovex.xinyuyou.pg.xin_core.XinYuYouPath
import com.melrovex.xinyuyou.pg.xin_models.AuthInfo
import com.melrovex.xinyuyou.pg.xin_models.AuthUser
import com.melrovex.xinyuyou.web.view_holder.UserDealPanel
import com.melrovex.xinyuyou.melrovex.XinYuYou

/**
 * 已保存账号的 token 登录页面
 */
class TokenAuthViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.yt_auth_july_token_view_holder

    /**
     * Makes the panel fill its parent so it covers whatever panel lies beneath it.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * Only `onDelete` reads this adapter, and nothing in this class assigns it, so that path does
     * nothing here.
     */
    private var mAdapter: ArrayAdapter<AuthUser>? = null

    private var mDropIcon: View? = null
    private var mUserList: View? = null
    private var mCheckbox: CheckBox? = null
    /**
     * Non-null only while the agreement dialog is open; `onBeforeLogin` uses it to avoid opening a
     * second dialog.
     */
    private var identifyTipsDialog: AuthAlertDialog? = null
    private var username: TextView? = null

    override fun initView() {
        mDropIcon = mContentView?.findViewById(R.id.mDropIcon)
        username = mContentView?.findViewById(R.id.tv_username)
        mUserList = mContentView?.findViewById(R.id.mUserList)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        // The context must implement `AuthEventProxy`, or this cast throws `ClassCastException`;
        // the agreement state lives there, not in this panel.
        mCheckbox?.isChecked = (mContext as AuthEventProxy).isUserIdealAgree()

        mCheckbox?.setOnCheckedChangeListener { buttonView, isChecked ->
            (mContext as AuthEventProxy).onUserIdealAgree(isChecked)
        }
        intArrayOf(
            R.id.btn_login,
            R.id.rl_other_login,
            R.id.mUserList,
            R.id.btn_tip,
            R.id.cs_page_back,
        ).forEach {
            mContentView?.findViewById<View?>(it)?.setOnClickListener(this)
        }
        // If no account is stored, the list stays empty, the name text is left unset and login
        // does nothing.
        mLs.addAll(onAccountList())
        if (mLs.isNotEmpty()) {
            this.selectedItemPosition = 0
            username?.text = mLs[0].user
        }
    }

    override fun onReViews() {
        super.onReViews()
        // Reads the agreement state again when the panel is shown, since another panel may have
        // changed it meanwhile.
        mCheckbox?.isChecked = (mContext as AuthEventProxy).isUserIdealAgree()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_tip -> {
                if (!DebouncingUtils.isValid(v)) {
                    return
                }
                onPolicy()
            }

            R.id.tv_username, R.id.mUserList -> {
                onShowPop()
            }

            R.id.btn_login -> {
                onBeforeLogin {
                    // This range check stops an empty list or a stale index from throwing; with
                    // three accounts, only indices 0 to 2 proceed.
                    if (this.selectedItemPosition in (0..<mLs.size)) {
                        val info = mLs[this.selectedItemPosition]
                        val token = info.token
                        val uid = info.userid ?: ""
                        // If the chosen account is already the signed-in one, no request is sent
                        // and the activity simply closes.
                        if (AuthInfo.userid != uid) {
                            onLogIn(token, uid)
                        } else {
                            (mContext as Activity).finish()
                        }
                    }
                }
            }

            R.id.rl_other_login -> {//切换其他账号
                if (!DebouncingUtils.isValid(v)) {
                    return
                }
                intoLogin()
            }

            R.id.cs_page_back -> {
                if (!DebouncingUtils.isValid(v)) {
                    return
                }
                (mContext as Activity).finish()
            }
        }
    }

    private fun onPolicy() {
        UserDealPanel(mContext, mParentView).setWebUrl(XinYuYouPath.policyIdeal())
            .addToParent(mContentView)
    }


    /**
     *  展示历史登入的账号
     */
    private val mLs = mutableListOf<AuthUser>()

    /**
     * Index into `mLs` of the account shown in `username`; the popup callbacks keep it in step
     * with the list.
     */
    private var selectedItemPosition = 0

    private fun onShowPop() {
        // Marks the arrow as open; the dismiss listener below clears it again.
        mDropIcon?.isSelected = true
        var mPopupView = LayoutInflater.from(mContext).inflate(R.layout.yt_auth_july_history_account_view_pop, null)
        val mViewPanelRootView =
            mPopupView.findViewById<View>(R.id.mContentP) as ViewPanelRootView
        setHeader(mPopupView)
        // The anonymous subclass hands the popup this panel's own `mLs`, so the popup shows the
        // same list object this panel reads.
        val viewHolder: HistoryAccountViewPanel = object : HistoryAccountViewPanel(
            mContext,
            mViewPanelRootView
        ) {
            override fun onAccountList(): MutableList<AuthUser> {
                return mLs
            }
        }
        // The popup matches the width of the account row and has a fixed height of 160dp.
        viewHolder.mViewWidth = mUserList?.width ?: 0
        viewHolder.mViewHeight = SizeUtils.dp2px(160f)
        mViewPanelRootView.addViewHolder(this@TokenAuthViewPanel, viewHolder)
        val mPopupWindow = PopupWindow(mPopupView, viewHolder.mViewWidth, viewHolder.mViewHeight)
        viewHolder.onAction = {
            this.selectedItemPosition = it
            username?.text = mLs[it].user
            mPopupWindow.dismiss()
        }
        viewHolder.onItemDeleteAction = {
            if (it != null) {
                // When the selected account is deleted, the selection falls back to index 0; a
                // deletion above it moves it up a row, so it stays on the same account.
                // Deleting the last account closes the popup and opens the full login panel.
                mLs.remove(mLs[it])
                // Example: with [A, B, C] and C selected at 2, deleting index 0 leaves [B, C] and
                // the selection moves to 1, still C.
                if (it == selectedItemPosition) {
                    this.selectedItemPosition = 0
                    username?.text = mLs.firstOrNull()?.user
                } else if (it < selectedItemPosition) this.selectedItemPosition--
                if (mLs.isEmpty()) {
                    mPopupWindow.dismiss()
                    intoLogin()
                }
            }
        }
        mPopupWindow.setOnDismissListener { mDropIcon?.isSelected = false }
        mPopupWindow.isOutsideTouchable = true
        mPopupWindow.isTouchable = true
        mPopupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mPopupWindow.animationStyle = android.R.style.Animation_Toast
        // The negative y offset lifts the popup by one row height so it covers the account row
        // rather than opening below it; 48dp is used if the row view is null.
        mPopupWindow.showAsDropDown(mUserList, 0, -(mUserList?.height ?: SizeUtils.dp2px(48f)))
    }


    private fun setHeader(popupView: View?) {
        popupView?.findViewById<TextView?>(R.id.tv_username)?.text = username?.text
    }

    /**
     * The callback runs at once if the box is ticked; otherwise it runs only after the dialog is
     * dismissed with `isAgree` set.
     */
    private fun onBeforeLogin(callback: (() -> Unit)?) {
        if (mCheckbox?.isChecked == true) {
            callback?.invoke()
        } else {
            if (identifyTipsDialog == null) {
                identifyTipsDialog = AuthAlertDialog(mContext)
                XPopup.Builder(mContext).setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView) {
                        super.onDismiss(popupView)
                        if (identifyTipsDialog?.isAgree == true) {
                            // Ticking the box fires the checked listener, which also stores the
                            // agreement through `AuthEventProxy`.
                            mCheckbox?.isChecked = true
                            callback?.invoke()
                        }
                        // Cleared on each dismissal, so a later tap can open the dialog again.
                        identifyTipsDialog = null
                    }
                }).asCustom(identifyTipsDialog).show()
            }
        }
    }

    /**
     * @description token 登录
     */
    private fun onLogIn(token: String, uid: String) {
        "/token".post()
            .addParam("uid", uid)
            .addParam("token", token)
            .asyncObj(mContext, ModulesClazz(AuthUser::class.java)) {
                // The response is parsed as an `AuthUser`, which is passed on to be saved.
                success {
                    onLogInUser(it)
                }

                failure {
                    ToastView.toastInfo(
                        XinYuYou.getContext(),
                        it.msg
                    )
                    // Only code 400 sends the user to the full login panel; other failures just
                    // show the message and stay here.
                    if (it.code == 400) {//登录失败
                        intoLogin()
                    }
                }

                // A cancelled request shows only the generic network error text.
                cancel {
                    ToastView.toastInfo(
                        XinYuYou.getContext(),
                        XinYuYou.getContext()
                            .getString(R.string.yt_auth_str_network_connection_exception)
                    )
                }
            }
    }

    /**
     * @description 处理登录成功的用户信息
     */
    private fun onLogInUser(response: AuthUser?) {
        // A null response takes the existing-user analytics branch.
        if ((response != null) && response.isRegister) { //新用户
            AnalyticsEventUtil.getInstance().userId(response.userid ?: "");
            AnalyticsEventUtil.getInstance().gameSigIn();
        } else { //老用户
            AnalyticsEventUtil.getInstance().inLogin();
        }
        // Stores the list with any deletions made in the popup, before the signed-in user is
        // saved as the latest account.
        AuthInfo.accounts = mLs
        AuthInfo.saveLogInUser(response)
        XinYuYou.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        (mContext as Activity).finish()
    }


    /**
     * Example: login times 5, 9 and 1 are sorted to 1, 5, 9 and returned as 9, 5, 1. A single
     * account skips the sort.
     */
    private fun onAccountList(): List<AuthUser> {
        // Sorting happens in place on a copy of the stored list;
        // reversed() returns a new list, so the result runs from the most recent login time to the
        // oldest.
        val accountList = AuthInfo.accountList
        if (accountList.size > 1) {
            accountList.sortBy { it.lastLogInTime }
        }
        return accountList.reversed()
    }

    private fun onDelete(position: Int) {
        mAdapter?.let {
            mAdapter?.remove(mAdapter?.getItem(position))
        }
        // This reads `mLs`, not the adapter, so it opens the login panel only when the shared list
        // is already empty.
        if (mLs.isEmpty()) {//切换新号
            intoLogin()
        }
    }


    /**
     * 切换账号
     */
    private fun intoLogin() {
        // Places the full login panel on top of this panel's content view instead of replacing it.
        AuthViewPanel(mContext, mParentView).addToParent(mContentView)
    }

    override fun removeFromParent() {
        super.removeFromParent()
        // Saves the list when the panel is removed, so popup deletions persist even without a
        // successful login.
        AuthInfo.accounts = mLs
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        AuthInfo.accounts = mLs
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        // The previous panel fades out while this one appears at once, with no entry animation.
        mPreView?.goneAlphaAnimation()
        mContentView?.visibility = View.VISIBLE
    }
}
