/*
 * Hosts a payment web page as a panel inside an activity. The entry and createIntent methods pack
 * referer, pay type, URL and a half-width flag into intent extras. onCreate reads those extras
 * back and passes them to a PayWebViewViewPanel mounted in the root container. When the panel
 * framework asks to remove everything, the activity finishes. On back, the caller gets result code
 * 55 with a back flag.
 */
package com.melrovex.xinyuyou.extra_utils.trade.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.extra_utils.trade.PayWebViewActivityIdeal
import com.melrovex.xinyuyou.pg.ui_ground.activity.XinYuYouActivity
import com.melrovex.xinyuyou.pg.views.abs_view_panel.ViewPanelProxy
import com.melrovex.xinyuyou.pg.views.abs_view_panel.ViewPanelRootView

class PayWebViewActivityPanel : XinYuYouActivity(), ViewPanelProxy, PayWebViewActivityIdeal {

    companion object {

        @JvmStatic
        fun entry(
            mContext: Context,
            mReferer: String = "",
            mPayType: String = "",
            mUrl: String = "",
            isHalf: Boolean = false
        ) {
            mContext.startActivity(
                createIntent(
                    mContext,
                    mReferer,
                    mPayType,
                    mUrl,
                    isHalf
                )
            )
        }

        @JvmStatic
        fun createIntent(
            mContext: Context,
            mReferer: String = "",
            mPayType: String = "",
            mUrl: String = "",
            isHalf: Boolean = false
        ): Intent {
            // The extra keys here must match the strings read in onCreate exactly, so rename them
            // in both places together.
            return Intent(mContext, PayWebViewActivityPanel::class.java)
                .apply {
                    putExtra("mReferer", mReferer)
                    putExtra("mPayType", mPayType)
                    putExtra("mUrl", mUrl)
                    putExtra("isHalf", isHalf)
                }
        }
    }

    private var mRootContainer: ViewPanelRootView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.yt_auth_chanel_seven_play_pay_webview_activity)
        mRootContainer = findViewById(R.id.mRootContainer)
        // If the layout has no view with this id, no panel is created and the activity shows an
        // empty layout.
        mRootContainer?.let { mRootContainer ->
            (PayWebViewViewPanel(this, mRootContainer)).apply {
                // Missing extras fall back to an empty string or false, which are the same
                // defaults createIntent uses.
                setUrl(intent.getStringExtra("mUrl") ?: "")
                    .setPayType(intent.getStringExtra("mPayType") ?: "")
                    .isByHalf(intent.getBooleanExtra("isHalf", false))
                    .setReferer(intent.getStringExtra("mReferer") ?: "")
            }.addToParent(this)
        }
    }

    override fun onBackPressedSupport() {
        // A panel stacked on top of another one handles back on its own
        if (mRootContainer?.getLastViewHolderContentView()?.mPreView != null) {
            return
        }
        // The result is set before super runs, so it is already in place when the default back
        // handling finishes the activity.
        pageBack()
        super.onBackPressedSupport()
    }

    override fun removeAllFromParent() {
        // When the panel framework calls this, the whole hosting activity closes rather than only
        // one panel.
        finish()
    }

    override fun pageBack() {
        val intent = Intent().apply {
            putExtra("PAY_WEB_VIEW_BACK", true)
        }
        // The caller tells a user-initiated back apart by result code 55 together with a true
        // PAY_WEB_VIEW_BACK extra.
        setResult(55, intent)
    }
}
