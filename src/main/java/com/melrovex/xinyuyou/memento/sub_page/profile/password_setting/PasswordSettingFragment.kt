/*
 * Lets the user set or change an account password. On init the fragment hides the submit button,
 * shows a loading state and posts /editPwdInfo. A successful reply builds a
 * PasswordSettingViewPanel in the panel root, shows the button and picks set or reset mode from
 * the issetPwd flag. Submitting checks the panel's fields locally, then posts /editPwd. On success
 * the stored user is cleared, the login type is set and the activity finishes, so the user must
 * log in again.
 */
package com.melrovex.xinyuyou.memento.sub_page.profile.password_setting

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.memento.sub_page.profile.password_setting.view_panel.PasswordSettingViewPanel
import com.melrovex.xinyuyou.pg.ui_ground.fragment.XinYuYouFragment
import com.melrovex.xinyuyou.pg.utils.ToastView
import com.melrovex.xinyuyou.pg.views.abs_view_panel.ViewPanelProxy
import com.melrovex.xinyuyou.pg.views.abs_view_panel.ViewPanelRootView
import com.melrovex.xinyuyou.pg.views.statelayout.StateLayout
import com.melrovex.xinyuyou.melrovex.XinYuYou
import org.json.JSONObject

class PasswordSettingFragment : XinYuYouFragment(), ViewPanelProxy, View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.yt_auth_password_setting_fragment

    private var mPanelView: ViewPanelRootView? = null
    private var mSettingViewHolder: PasswordSettingViewPanel? = null
    private var mLoading: StateLayout? = null
    private var mTitleTxt: TextView? = null
    /**
     * Starts true, so reset rules apply unless the info reply sets issetPwd to "0". Any other
     * value, including a missing one, leaves it true.
     */
    private var isResetPw = true

    private var keep: TextView? = null
    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mPanelView = view.findViewById(R.id.mPanelView)
        mLoading = view.findViewById(R.id.mLoading)
        mTitleTxt = view.findViewById(R.id.mTitle)
        keep = view.findViewById(R.id.keep)
        view.findViewById<View>(R.id.mNavBack).setOnClickListener(this)
        keep?.setOnClickListener(this)

        // Stays hidden until onEditPwdInfo has built mSettingViewHolder, so sendOver cannot run
        // against a null panel. If it did, every field would read as an empty string.
        keep?.visibility = View.GONE

        requestPwdInfo()

    }

    private fun requestPwdInfo() {
        mLoading?.setNoBackground(true)
        mLoading?.showLoading()
        post(
            "/editPwdInfo"
        ).asyncJsonString {
            it.successRaw {
                // If onEditPwdInfo throws, for example because "info" is missing, the catch shows
                // the data-exception error. showContent is skipped in that case.
                try {
                    onEditPwdInfo(it)
                    mLoading?.showContent()
                } catch (e: Exception) {
                    e.printStackTrace()
                    mLoading?.setErrorTextEx(_mActivity.getString(R.string.yt_auth_data_exception))
                    mLoading?.showError()

                }

            }
            it.failure {
                mLoading?.setErrorTextEx(it.msg)
                mLoading?.showError()
            }
            // A cancelled call is reported with the same no-network text used in sendOver.
            it.cancel {
                val string = XinYuYou.getContext().getString(R.string.yt_auth_str_not_network)
                mLoading?.setErrorTextEx(string)
                mLoading?.showError()
            }
        }
    }

    private fun onEditPwdInfo(dataInfo: String) {
        // getJSONObject throws when "info" is absent. optString returns "" for missing keys.
        val infoObject = JSONObject(dataInfo).getJSONObject("info")
        val account = infoObject.optString("nick")
        mPanelView?.apply {
            mSettingViewHolder = PasswordSettingViewPanel(_mActivity, this)
            mSettingViewHolder?.apply {
                accountTxt = account
                // The panel gets the same "1" test that chooses isResetPw below, so the panel and
                // this fragment agree on the mode.
                isPwdSet = "1" == infoObject.optString("issetPwd")
                addToParent(this@PasswordSettingFragment)
            }
        }
        keep?.visibility = View.VISIBLE
        val type = infoObject.optString("issetPwd")
        // An issetPwd that is neither "1" nor "0" matches no branch. The title is left unchanged
        // and isResetPw keeps its last value.
        if (type == "1") {
            //reset
            mTitleTxt?.text = _mActivity.getString(R.string.yt_auth_pw_reset)
            isResetPw = true
        } else if (type == "0") {
            mTitleTxt?.text = _mActivity.getString(R.string.yt_auth_pw_set)
            isResetPw = false

        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> pop()
            R.id.keep -> {
                sendOver()
            }
        }
    }

    /**
     * 提交设置/重置密码
     */
    private fun sendOver() {
        //第一次输入的密码
        val password = mSettingViewHolder?.newPw ?: ""
        //二次确认密码
        val rePassword = mSettingViewHolder?.confirmPw ?: ""
        //原始密码
        val primaryPw = mSettingViewHolder?.primaryPw ?:""

        // Checks run in a fixed order, and the first one that fails shows a toast and returns. In
        // set mode, new "abc" with an empty confirmation passes the first three checks. It then
        // fails the equality check, because "abc" != "".
        if (password.isEmpty()) {
            //请输入新密码
            ToastView.toastInfo(
                _mActivity,
                _mActivity.getString(R.string.yt_auth_pwd_setting_input_pwd)
            )
            return
        }
        if (primaryPw.isEmpty() && isResetPw) {
            //请输入原密码
            ToastView.toastInfo(
                _mActivity,
                _mActivity.getString(R.string.yt_auth_pwd_setting_input_pri_pwd)
            )
            return
        }
        if (rePassword.isEmpty() && isResetPw) {
            //请输入确认密码
            ToastView.toastInfo(
                _mActivity,
                _mActivity.getString(R.string.yt_auth_password_setting_confirm_pw)
            )
            return
        }
        if (password != rePassword) {
            //两次输入的密码不一致
            ToastView.toastInfo(
                _mActivity,
                _mActivity.getString(R.string.yt_auth_pwd_setting_pri_eq_new)
            )
            return
        }
        // In set mode old_pass may be sent as an empty string, since primaryPw is only required
        // when isResetPw is true.
        post("/editPwd").addParam("old_pass", primaryPw)
            .addParam("new_pass", password)
            .addParam("q_pass", rePassword)
            .asyncJsonString(_mActivity, true) { call ->
                call.successRaw {
                    // The response body is not read. Any success counts as a completed change.
                    onEnterLogin()
                }
                call.failure {
                    ToastView.toastInfo(_mActivity, it.msg)
                }
                call.cancel {
                    ToastView.toastInfo(
                        _mActivity,
                        _mActivity.getString(R.string.yt_auth_str_not_network)
                    )
                }
            }
    }

    /**
     * The toast is shown before the activity finishes. The user data is cleared and mLoginType is
     * set to "auth_login" for the next login flow.
     */
    private fun onEnterLogin() {
        ToastView.toastInfo(_mActivity, XinYuYou.getContext().getString(R.string.yt_auth_m_log_in_again))
        XinYuYou.userEvent().userClear(_mActivity)
        XinYuYou.userEvent().mLoginType = "auth_login"
        _mActivity.finish()
    }

    companion object {
        /**
         * The arguments bundle is empty, and nothing in this fragment reads it.
         */
        fun newInstance(): PasswordSettingFragment {
            val args = Bundle()
            val fragment = PasswordSettingFragment()
            fragment.arguments = args
            return fragment
        }
    }


}
