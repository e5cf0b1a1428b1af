/*
 * Runs the sign-in screen: a radio group switches a ViewSwitcher between a mobile sub-panel and an
 * account sub-panel, a checkbox records policy agreement, and icons start Google, Facebook,
 * Twitter, Line or TikTok sign-in. The checkbox state lives in the host context, which is cast to
 * AuthEventProxy and must also be an Activity. Every login path goes through onBeforeLogin, which
 * runs the action at once when the box is ticked, or shows an agreement dialog and runs it only
 * after the user agrees. Third-party results go to onSuccessData, which posts them to
 * "/loginthird"; onLogInUser then stores the user, reports analytics, notifies the host and
 * finishes the Activity.
 */
package com.melrovex.xinyuyou.certify.view_panel

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ViewSwitcher
import androidx.activity.result.ActivityResultLauncher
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
import com.melrovex.xinyuyou.extra_utils.aid.JChannelUtil
import com.melrovex.xinyuyou.extra_utils.analytics.AnalyticsEventUtil
import com.melrovex.xinyuyou.extra_utils.third_auth.FaceBookSdkManager
import com.melrovex.xinyuyou.extra_utils.third_auth.GoogleSdkManager
import com.melrovex.xinyuyou.extra_utils.third_auth.LineSdkManager
import com.melrovex.xinyuyou.extra_utils.third_auth.SevenPlayTwitterManager
import com.melrovex.xinyuyou.extra_utils.third_auth.tiktok.TiktokManager
import com.melrovex.xinyuyou.pg.utils.ToastView
import com.melrovex.xinyuyou.pg.utils.otherlogin.AuthData
import com.melrovex.xinyuyou.pg.views.abs_view_panel.AbsViewPanel
import com.melrovex.xinyuyou.pg.xin_core.XinYuYouPath
import com.melrovex.xinyuyou.pg.xin_models.AuthInfo
import com.melrovex.xinyuyou.pg.xin_models.AuthUser
import com.melrovex.xinyuyou.utils.HttpImpl
import com.melrovex.xinyuyou.web.view_holder.UserDealPanel
import com.melrovex.xinyuyou.melrovex.XinYuYou

/**
 * The panel is its own click listener for the icons and links, and its own listener for the
 * login-type radio group.
 */
class AuthViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private var mCheckbox: CheckBox? = null
    private var mLoginFl: FrameLayout? = null
    private var mAccount: AccountLoginViewPanel? = null
    private var mMobileLogin: MobileAuthViewPanel? = null
    private var mViewSwitcher: ViewSwitcher? = null
    private var mLogin: RadioGroup? = null
    /**
     * Position of the ViewSwitcher child now on screen; showLayer compares the checked radio
     * position against it to choose an animated step or a direct jump.
     */
    private var showIndex: Int=0;
    /**
     * Released and cleared by onUnRegisterForSignInResult whenever the panel leaves its parent.
     */
    private  var mSignInResultLauncher: ActivityResultLauncher<String>? = null

    //协议同意提示
    private var identifyTipsDialog: AuthAlertDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.yt_auth_july_login
    }

    override fun initView() {
        mLogin = mContentView?.findViewById(R.id.cs_login)
        mViewSwitcher = mContentView?.findViewById(R.id.mViewSwitcher)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mLoginFl = mContentView?.findViewById(R.id.july_login_fl)
        // The checkbox starts from the host's stored agreement, and each toggle is written back to
        // the host.
        mCheckbox?.isChecked = (mContext as AuthEventProxy).isUserIdealAgree
        mCheckbox?.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->  (mContext as AuthEventProxy).onUserIdealAgree(isChecked) }
        initListener()
        mContentView?.findViewById<ViewGroup>(R.id.mMobileLayout)?.let {
            mMobileLogin = MobileAuthViewPanel(mContext, it)
                .apply {
                    // Returns the checkbox state to the mobile sub-panel; when unticked it also
                    // queues the agreement dialog, so that agreeing retries onLogIn without
                    // another tap.
                    this.setOnPolicyAgree {
                        val isAgree = mCheckbox?.isChecked == true
                        if (!isAgree) {
                            onBeforeLogin {
                                mMobileLogin?.onLogIn()
                            }
                        }
                        return@setOnPolicyAgree isAgree
                    }
                }
            mMobileLogin?.addToParent(this)
        }
        mContentView?.findViewById<ViewGroup>(R.id.mAccountLayout)?.let {
            mAccount = AccountLoginViewPanel(mContext, it)
            mAccount?.addToParent(this)
            // Same gate as the mobile sub-panel, but the retry after agreement is the account
            // sub-panel's onLogin.
            mAccount?.setOnPolicyAgree {
                val isAgree = mCheckbox?.isChecked == true
                if (!isAgree) {
                    onBeforeLogin {
                        mAccount?.onLogin()
                    }
                }
                return@setOnPolicyAgree isAgree
            }
            // Register and forgot-password open new panels stacked over this one's content view.
            mAccount?.setRegisterAction {
                onRegister()
            }
            mAccount?.setForgetAction {
                onForget()
            }
        }
        // Runs before the radio listener is attached, so the switcher matches whichever radio the
        // layout starts checked.
        showLayer()
        mLogin?.setOnCheckedChangeListener(this)
    }

    override fun onRemove() {
        super.onRemove()
        // Re-reads agreement from the host, since another panel may have changed it while this one
        // was covered.
        mCheckbox?.isChecked = (mContext as AuthEventProxy).isUserIdealAgree
    }

    private fun onForget() {
        ForgetPassWordViewPanel(mContext,mParentView).addToParent(mContentView)
    }

    private fun onRegister() {
        SignUpViewPanel(mContext,mParentView)
            .addToParent(mContentView)
    }

    /**
     * Changing login type also clears both sub-panels, so input typed in one tab does not remain
     * in the other.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        showLayer()
        mAccount?.clear()
        mMobileLogin?.clear();
    }

    private fun showLayer() {
        // Stays 0 when no RadioButton is checked; the loop counts every child of the group, not
        // only RadioButtons.
        var index: Int = 0
        mLogin?.apply {
            for (i in 0 until childCount){
                val ele = getChildAt(i);
                if(ele is RadioButton && ele.isChecked){
                    index=i
                    break;
                }
            }
            // Example: showIndex 0 and index 1 gives a difference of 1, so showNext; index 0 from
            // 1 gives showPrevious; index 2 from 0 jumps with setDisplayedChild(2).
            if(index-showIndex==1){
                mViewSwitcher?.showNext()
            }else if(index-showIndex==-1){
                mViewSwitcher?.showPrevious()
            }else if(index-showIndex!=0){
                mViewSwitcher?.setDisplayedChild(index)
            }
            showIndex =index
        }
    }

    private fun initListener() {
        updateCheckBox()
        // Missing configuration counts as not tourist, which hides the tv_other_login entry.
        val isTourist = XinYuYou.getConfigurator().gameBackground?.isTourist_2 ?: false
        intArrayOf(R.id.tv_other_login, R.id.btn_tip, R.id.tv_server, R.id.tv_policy,R.id.google_icon, R.id.facebook_icon, R.id.twitter_icon, R.id.line_icon, R.id.tiktok_icon).forEach{
            val view = mContentView?.findViewById<View>(it)
            view?.setOnClickListener(this)
            // On the Google channel the Facebook, Twitter and Line icons are hidden; they still
            // get the click listener.
            if (HttpImpl.getInstance().isGoogleChanel && googleChannelHiddenIds().contains(it)){
                view?.visibility = View.GONE
            }
            if (!isTourist && touristOnlyIds().contains(it)){
                view?.visibility = View.GONE//游客
            }
        }
    }

    /**
     * Refreshes the checkbox whenever the panel is shown again.
     */
    override fun onReViews() {
        super.onReViews()
        updateCheckBox()
    }

    private fun touristOnlyIds(): ArrayList<Int> {
        return arrayListOf(R.id.tv_other_login)
    }

    private fun googleChannelHiddenIds() : ArrayList<Int>{
        return arrayListOf(R.id.facebook_icon, R.id.twitter_icon, R.id.line_icon)
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * Sign-in icons and the fast-login entry are gated by onBeforeLogin; the document links skip
     * the gate and use DebouncingUtils.isValid to drop rapid repeat taps. btn_tip and tv_policy
     * both open the policy page.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.google_icon ->{
                onBeforeLogin {
                    onSignByGoogle(v!!.id)
                }
            }
            R.id.facebook_icon ->{
                onBeforeLogin {
                    onFacebookLogIn()
                }
            }
            R.id.twitter_icon ->{
                onBeforeLogin {
                    onTwitterLogIn()
                }
            }
            R.id.line_icon ->{
                onBeforeLogin {
                    onLineLogIn()
                }
            }
            R.id.tiktok_icon ->{
                onBeforeLogin {
                    enterTiktok()
                }
            }

            R.id.tv_other_login ->{
                onBeforeLogin {
                    showFastLoginDialog()
                }
            }
            R.id.btn_tip ->{
                //用户服务协议
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }
            R.id.tv_server  ->{
                //用户服务条款
                if (DebouncingUtils.isValid(v)) {
                    onServer()
                }
            }
            R.id.tv_policy ->{
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }
        }
    }

    /**
     * twitter
     */
    private fun onTwitterLogIn() {
        // mContext must be an Activity here, or the cast throws.
        SevenPlayTwitterManager.getInstance().logIn(mContext as Activity, object : SevenPlayTwitterManager.AuthTwitterCallback{

            override fun success(mAuthData: AuthData) {
                this@AuthViewPanel.onSuccessData(mAuthData)
            }
        })
    }

    private fun enterTiktok(){
        TiktokManager.getInstance().logIn(mContext as Activity, object : TiktokManager.TiktokLoginCallBack{

            override fun onAccessToken(mAuthData: AuthData) {
               onSuccessData(mAuthData)
            }
        })

    }
    private fun onPolicy() {
        UserDealPanel(mContext,mParentView)
            .setWebUrl(XinYuYouPath.policyIdeal())
            .addToParent(mContentView)
    }

    private fun onServer() {
        UserDealPanel(mContext,mParentView)
            .setWebUrl(XinYuYouPath.serviceIdeal())
            .addToParent(mContentView)
    }

    private fun onLineLogIn() {
        LineSdkManager.getInstance().auth(mContext) {
            onSuccessData(it)
        }
    }

    /**
     * Both removal paths release the launcher, so it is unregistered however the panel is taken
     * down.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        onUnRegisterForSignInResult()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        onUnRegisterForSignInResult()
    }

    private fun onUnRegisterForSignInResult() {
        mSignInResultLauncher?.unregister()
        mSignInResultLauncher = null
    }

    private fun onFacebookLogIn() {
        FaceBookSdkManager.getInstance().resultRegister(mContext) {
            onSuccessData(it)
        }
    }

    private fun onSignByGoogle(id: Int) {
        GoogleSdkManager.getInstance().auth(mContext) {
            onSuccessData(it)
        }
    }

    /**
     * Sends the channel (empty string when JChannelUtil returns null), open id, login type and
     * nickname, and parses the reply into AuthUser.
     */
    private fun onSuccessData(authData: AuthData) {
        post("/loginthird")
            .addParam("inv", JChannelUtil.getChannel(mContext) ?: "")
            .addParam("openid_login_type", authData.mOpenID)
            .addParam("login_type", authData.mType)
            .addParam("nickname",authData.mNickName)
            .asyncObj(mContext, ModulesClazz(AuthUser::class.java)){
                // The login type comes from the third-party data, not the server reply, and is
                // copied onto the user before it is saved.
                success(it) {
                    it?.mLogInType = authData.mType
                    onLogInUser(it)
                }
                // Failure shows the server message; cancel shows the fixed network-error text.
                failure(it) {
                    ToastView.toastInfo(XinYuYou.getContext(), it.msg)
                }
                cancel(it) {
                    ToastView.toastInfo(XinYuYou.getContext(), XinYuYou.getContext().getString(R.string.yt_auth_str_network_connection_exception))
                }
            }
    }

    /**
     * Setting isChecked fires the listener that is still attached only when the value changes, and
     * that listener writes the same value back to the host; the listener is then replaced with an
     * identical one.
     */
    private fun updateCheckBox() {
        mCheckbox?.isChecked = (mContext as AuthEventProxy).isUserIdealAgree
        mCheckbox?.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->  (mContext as AuthEventProxy).onUserIdealAgree(isChecked) }
    }

    /**
     * A ticked box runs the callback at once. An unticked box opens the dialog, but only when none
     * is open, so taps while it is showing are ignored.
     */
    private fun onBeforeLogin(callback: (() -> Unit)?) {
        if (mCheckbox?.isChecked == true) {
            callback?.invoke()
        } else if (identifyTipsDialog == null) {
            identifyTipsDialog = AuthAlertDialog(mContext)
            XPopup.Builder(mContext)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView?) {
                        super.onDismiss(popupView)
                        // Agreeing ticks the checkbox, whose listener saves agreement in the host,
                        // then runs the pending action; declining runs nothing.
                        if (identifyTipsDialog?.isAgree == true) {
                            mCheckbox?.isChecked = true
                            callback?.invoke()
                        }
                        // Cleared on every dismissal so the next gated tap can open a fresh
                        // dialog.
                        identifyTipsDialog = null
                    }
                })
                .asCustom(identifyTipsDialog)
                .show()
        }
    }

    /**
     * The fast-login panel's account option checks the account radio, which fires onCheckedChanged
     * and switches the layer beneath it.
     */
    private fun showFastLoginDialog() {
        FastAuthViewPanel(mContext,mParentView)
            .apply {
                onAccountLogin = {
                    mLogin?.check(R.id.btn_account_login_btn)
                }
            }
            .addToParent(mContentView)
    }

    private fun onLogInUser(response: AuthUser?) {
        // A registration reply records the user id and the sign-up event; any other reply,
        // including null, records a plain login.
        if(null!=response&&response.isRegister){
            AnalyticsEventUtil.getInstance().userId(response.userid?:"")
            AnalyticsEventUtil.getInstance().gameSigIn()
        }else {
            AnalyticsEventUtil.getInstance().inLogin()
        }
        // Saving, hiding the login frame and passing the JSON to the host's user event all happen
        // before the host Activity finishes.
        AuthInfo.saveLogInUser(response)
        ToastView.toastInfo(mContext, mContext.getString(R.string.yt_auth_str_login_success_hint))
        mLoginFl?.visibility = View.GONE
        XinYuYou.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        (mContext as Activity).finish()

    }
}
