// Stand-in for the billing service behind the zfypay/alipay/miniprogram/heepay modes: it shows
// the order and charges nothing.
package com.melrovex.xinyuyou.extra_utils.extra

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.pg.ui_ground.activity.XinYuYouActivity

/**
 * Started by PayAid with {"payType":..., "dataJson":...}. The result carries "PayWebViewResult",
 * which PayAid reads as paid or not.
 */
class ByAndroidPayingActivity : XinYuYouActivity() {

    companion object {
        /**
         * Tests set this to have the order count as paid; otherwise the order stays unpaid.
         */
        @JvmStatic
        var isPaid = false

        @JvmStatic
        fun createIntent(mContext: Context, json: String): Intent {
            return Intent(mContext, ByAndroidPayingActivity::class.java).putExtra("mJson", json)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.yt_auth_by_android_paying_activity)
        findViewById<TextView>(R.id.mPayingOrder).text = intent.getStringExtra("mJson") ?: ""
        findViewById<View>(R.id.mPayingClose).setOnClickListener { finish() }
        setResult(if (isPaid) RESULT_OK else RESULT_CANCELED, Intent().putExtra("PayWebViewResult", isPaid))
        // A paid order comes back at once, as the service would after charging.
        if (isPaid) finish()
    }
}
