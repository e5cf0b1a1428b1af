package com.melrovex.xinyuyou.certify.view_panel

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.blankj.utilcode.util.DebouncingUtils
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.pg.views.abs_view_panel.AbsViewPanel
import com.melrovex.xinyuyou.pg.xin_core.XinYuYouPath
import com.melrovex.xinyuyou.web.view_holder.UserDealPanel

/**
 * The consent asked for by AuthAlertDialog: the text with links to the terms and the policy, then
 * agree or refuse. Either button closes the dialog, which reads isAgree() when it is dismissed.
 */
class IdentifyTipsHolder(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener {

    private var mAgree = false

    fun isAgree(): Boolean = mAgree

    override fun getLayoutId(): Int = R.layout.yt_auth_identify_tips_holder

    override fun initView() {
        for (item in arrayOf(R.id.tv_agree, R.id.tv_refuse, R.id.tv_server, R.id.tv_policy)) {
            mContentView?.findViewById<View>(item)?.setOnClickListener(this)
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply { width = ViewGroup.LayoutParams.MATCH_PARENT }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_agree, R.id.tv_refuse -> {
                mAgree = v.id == R.id.tv_agree
                // The first panel of the dialog: removing it closes the dialog.
                removeFromParent()
            }

            R.id.tv_server -> if (DebouncingUtils.isValid(v)) onPage(XinYuYouPath.serviceIdeal())

            R.id.tv_policy -> if (DebouncingUtils.isValid(v)) onPage(XinYuYouPath.policyIdeal())
        }
    }

    private fun onPage(url: String) {
        UserDealPanel(mContext, mParentView).setWebUrl(url).addToParent(mContentView)
    }
}
