/*
 * Hosts the authentication screen. It stacks either a token-based account panel or the regular
 * auth panel in a ViewPanelRootView. It closes itself on an outside tap, on a login-finish
 * broadcast, or when the panel stack asks to remove everything. Back presses first pop any panel
 * that has a previous view. The login type stored on XinYuYou.userEvent() decides which panel is
 * shown and is reported through getEvent, and endLogin is called when the activity is destroyed.
 */
package com.melrovex.xinyuyou.certify

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.airbnb.lottie.LottieAnimationView
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.all_care.KKThreadProxy
import com.melrovex.xinyuyou.certify.receiver.AuthFinishListenerReceiver
import com.melrovex.xinyuyou.certify.receiver.AuthFinishReceiver
import com.melrovex.xinyuyou.certify.user_account_switch.TokenAuthViewPanel
import com.melrovex.xinyuyou.certify.view_panel.AuthViewPanel
import com.melrovex.xinyuyou.pg.ui_ground.activity.XinYuYouActivity
import com.melrovex.xinyuyou.pg.utils.callback.CallbackManager
import com.melrovex.xinyuyou.pg.views.abs_view_panel.ViewPanelProxy
import com.melrovex.xinyuyou.pg.views.abs_view_panel.ViewPanelRootView
import com.melrovex.xinyuyou.pg.views.loading_layout.LoadingLayout
import com.melrovex.xinyuyou.pg.xin_models.AuthInfo
import com.melrovex.xinyuyou.melrovex.XinYuYou

//认证相关打开入口
class AuthActivity : XinYuYouActivity(), ViewPanelProxy, AuthEventProxy,
    AuthFinishListenerReceiver {

    companion object {

        const val TAG = "AuthActivity"

        const val auth_login = "auth_login"
        const val out_token = "out_token"

        /**
         * From an Activity, CLEAR_TOP drops any activities above an existing AuthActivity; from
         * any other Context, Android needs NEW_TASK to start an activity.
         */
        fun entry(context: Context) {

            if (context is Activity) {
                val intent = Intent(context, AuthActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                context.startActivity(intent)
            } else {
                val intent = Intent(context, AuthActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        }

        /**
         * Unlike entry, adds no launch flags and tags the intent with the extra "type" set to
         * out_token.
         */
        fun outTokenEntry(context: Context) {
            val intent = Intent(context, AuthActivity::class.java)
            intent.putExtra("type", out_token)
            context.startActivity(intent)
        }
    }

    /**
     * Set in onRegisterBroadcast and reset to null in onUnRegisterBroadcast, so a non-null value
     * means a receiver is currently registered.
     */
    private var mAuthFinishReceiver: AuthFinishReceiver? = null

    /**
     * Any previous receiver is unregistered first, so at most one instance stays registered with
     * LocalBroadcastManager.
     */
    private fun onRegisterBroadcast() {
        if (mAuthFinishReceiver != null)
            onUnRegisterBroadcast()

        mAuthFinishReceiver = AuthFinishReceiver()

        mAuthFinishReceiver!!.setListenerReceiver(this)

        LocalBroadcastManager.getInstance(XinYuYou.getContext()).registerReceiver(
            mAuthFinishReceiver!!,
            AuthFinishReceiver.intentFilter
        )
    }

    /**
     * Returns at once if nothing is registered, and detaches this activity as the listener before
     * unregistering the receiver.
     */
    private fun onUnRegisterBroadcast() {

        if (mAuthFinishReceiver == null) return

        mAuthFinishReceiver!!.setListenerReceiver(null)

        LocalBroadcastManager.getInstance(XinYuYou.getContext())
            .unregisterReceiver(mAuthFinishReceiver!!)

        mAuthFinishReceiver = null
    }

    private var mRootContainer: ViewPanelRootView? = null

    private var lottie_view: LottieAnimationView? = null

    private var mLoading: LoadingLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.yt_auth_july_login_frame)

        mRootContainer = findViewById(R.id.mRootContainer)
        lottie_view = findViewById(R.id.lottie_view)
        mLoading = findViewById(R.id.mLoading)

        mLoading?.showContent()

        lottie_view?.setAnimation(R.raw.yt_auth_indentify_bg)
        lottie_view?.playAnimation()

        // Requests the game API URL only if the configurator has none. It also registers a
        // "GameApi" callback that reruns the same check whenever CallbackManager fires it.
        getGameApiIfMissing()

        CallbackManager.getInstance().addCallback("GameApi"){
            getGameApiIfMissing()
        }

        // Saved accounts together with a login type other than auth_login select the token panel;
        // otherwise the regular auth panel is used. After the token panel is added the method
        // returns, so the mZone click listener and the broadcast registration below run only on
        // the auth-panel path.
        if (AuthInfo.getAccountList().isNotEmpty() && !isAuthLogin()) {

            mRootContainer?.addViewHolder(this, TokenAuthViewPanel(this, mRootContainer!!))
            return
        } else
            mRootContainer?.addViewHolder(this, AuthViewPanel(this, mRootContainer!!))

        findViewById<View>(R.id.mZone).setOnClickListener { finish() }

        onRegisterBroadcast()
    }

    private fun getGameApiIfMissing() {
        if (XinYuYou.getConfigurator().getGameApiUrl() == null)
            KKThreadProxy.getGameApi(this)
    }

    /**
     * Darkens the mZone backdrop only after the enter transition has finished.
     */
    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        findViewById<View>(R.id.mZone).setBackgroundResource(R.color.yt_auth_black_06)
    }


    /**
     * If the top panel has a previous view, back removes just that panel; otherwise the activity
     * handles back normally.
     */
    override fun onBackPressedSupport() {

        val viewHolderContentView = mRootContainer?.getLastViewHolderContentView()
        if (viewHolderContentView?.getMPreView() != null) {
            viewHolderContentView.getMCurrentProxy()?.removeFromParent()
        } else {
            super.onBackPressedSupport()
        }
    }

    override fun removeAllFromParent() {
        finish()
    }


    /**
     * True when the current login type from userEvent equals auth_login; onCreate also uses it to
     * skip the token panel.
     */
    override fun isAuthLogin(): Boolean {
        return auth_login == XinYuYou.userEvent().mLoginType
    }

    /**
     * Defaults to true until a panel reports the user's choice through onUserIdealAgree.
     */
    private var mUserIdealAgree = true
    override fun onUserIdealAgree(mUserIdealAgree: Boolean) {
        this.mUserIdealAgree = mUserIdealAgree
    }

    override fun isUserIdealAgree(): Boolean {
        return mUserIdealAgree
    }

    /**
     * On every destroy, whichever panel was shown, stops the background animation, drops the
     * broadcast receiver and calls endLogin on userEvent.
     */
    override fun onDestroy() {
        super.onDestroy()

        lottie_view?.pauseAnimation()
        lottie_view?.cancelAnimation()

        onUnRegisterBroadcast()

        XinYuYou.userEvent().endLogin()
    }

    override fun getEvent(): String {
        return XinYuYou.userEvent().mLoginType
    }


    /**
     * Listener callback from AuthFinishReceiver; closes the screen.
     */
    override fun onLogInFinish() {
        finish()
    }
}
