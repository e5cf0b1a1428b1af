/*
 * Hosts a payment flow. entry packs a PayParam into the launch intent, and onCreate reads it back
 * and mounts a PaymentViewPanel into the root container. The activity finishes when the panel asks
 * to be removed or when the outer zone is tapped. Back presses are ignored while the last panel
 * holder has a previous view. On destruction the activity reports to XinYuYou.onPaying() that
 * paying has ended.
 */
package com.melrovex.xinyuyou.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.pay.view_panel.PaymentViewPanel
import com.melrovex.xinyuyou.pg.ui_ground.activity.XinYuYouActivity
import com.melrovex.xinyuyou.pg.views.abs_view_panel.ViewPanelProxy
import com.melrovex.xinyuyou.pg.views.abs_view_panel.ViewPanelRootView
import com.melrovex.xinyuyou.pg.xin_models.deal_param.PayParam
import com.melrovex.xinyuyou.melrovex.XinYuYou

class PaymentActivity: XinYuYouActivity(),
    ViewPanelProxy {

    private var mRootContainer: ViewPanelRootView? = null

    companion object{

        /**
         * 支付(充值/下单)
         */
        @JvmStatic
        fun entry(mActivity: Activity, mParam: PayParam){
            val intent = Intent(mActivity, PaymentActivity::class.java)
            intent.putExtra("mParam", mParam)
            mActivity.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.yt_auth_july_pay_activity_frame)
        // The cast throws if the activity is started without a PayParam under the "mParam" key,
        // which is why entry is the way in.
        val param = intent.getSerializableExtra("mParam") as PayParam

        mRootContainer = findViewById(R.id.mPayingContainer)
        mRootContainer?.let {
            val view = PaymentViewPanel(this, it)
            view.setParam(param)
            view.addToParent(this)
        }
        findViewById<View>(R.id.mPayingZone).setOnClickListener { finish() }

    }

    override fun onBackPressedSupport() {
        // While the top holder's content view still has a previous view, back does nothing here,
        // so the activity stays open.
        if(mRootContainer?.getLastViewHolderContentView()?.mPreView != null){
            return
        }
        super.onBackPressedSupport()
    }

    override fun removeAllFromParent() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        XinYuYou.onPaying().payingEnd()
    }
}
