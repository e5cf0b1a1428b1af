/*
 * Shows a payment panel that lists payment channels fetched through PayAid, lets the user pick a
 * channel and an optional voucher, and then starts payment. initView wires the views, registers
 * this panel as PayAid's result listener and calls getPayListChanel. The fetch callback fills
 * mDataLs, refreshes the adapter and redraws the voucher area. mCurrentPos is shared by the row
 * binding, the voucher area, the voucher popup and toPay, and each of them checks it against the
 * bounds of mDataLs. PayAid reports back through onShowDialog, onResult and onVanish, and every
 * removal path calls PayAid.onDestroy.
 */
package com.melrovex.xinyuyou.pay.view_panel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import com.blankj.utilcode.util.GsonUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.extra_utils.analytics.AnalyticsEventUtil
import com.melrovex.xinyuyou.extra_utils.trade.PayAid
import com.melrovex.xinyuyou.extra_utils.trade.model.AndroidPayShapeListItem
import com.melrovex.xinyuyou.pay.pop.VouchersListPop
import com.melrovex.xinyuyou.pg.pay.OnPayListener
import com.melrovex.xinyuyou.pg.pay.PayShape
import com.melrovex.xinyuyou.pg.utils.hideSysUI
import com.melrovex.xinyuyou.pg.utils.netUrl
import com.melrovex.xinyuyou.pg.utils.JssSpannableString
import com.melrovex.xinyuyou.pg.utils.ToastView
import com.melrovex.xinyuyou.pg.utils.goneAlphaAnimation
import com.melrovex.xinyuyou.pg.utils.visibleAlphaAnimation
import com.melrovex.xinyuyou.pg.utils.listview_adapter.CommonListviewAdapter
import com.melrovex.xinyuyou.pg.utils.listview_adapter.ListviewViewHolder
import com.melrovex.xinyuyou.pg.views.abs_view_panel.AbsViewPanel
import com.melrovex.xinyuyou.pg.views.abs_view_panel.ViewPanelView
import com.melrovex.xinyuyou.pg.views.loading_layout.LoadingLayout
import com.melrovex.xinyuyou.pg.xin_core.XinYuYouPath
import com.melrovex.xinyuyou.pg.xin_models.GameConfigBean
import com.melrovex.xinyuyou.pg.xin_models.deal_param.PayParam
import com.melrovex.xinyuyou.web.WebViewActivity
import com.melrovex.xinyuyou.melrovex.XinYuYou
import java.math.BigDecimal

class PaymentViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView),
    OnClickListener,
    OnItemClickListener, OnPayListener {
    private var tabMode: TextView? = null

    private var mListView: ListView? = null

    private var mLoading: LoadingLayout? = null
    private var mParam: PayParam? = null
    /**
     * Index into mDataLs of the selected channel. It starts at 0, so the first channel is
     * preselected once the list loads, and it is not reset when the list is reloaded.
     */
    private var mCurrentPos = 0
    private var mListViewAdapter: CommonListviewAdapter<PayShape?>? = null
    /**
     * Passed to the adapter and only changed in place (clear/addAll), so notifyDataSetChanged is
     * enough to redraw the ListView.
     */
    private val mDataLs: MutableList<PayShape> = ArrayList()

    private var mPayDialog: FrameLayout? = null

    /**
     * Also acts as an open-popup flag: it is non-null while the voucher popup is showing and is
     * cleared in onDismiss.
     */
    private var mListPop: VouchersListPop? = null
    private var mPayOrder: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.yt_auth_july_paying_view_holder
    }

    /**
     * Must be called before initView, because initView reads mParam for analytics, the order label
     * and the channel request.
     */
    fun setParam(mParam: PayParam) {
        this.mParam = mParam
    }

    private var mPayResult: ActivityResultLauncher<Intent>? = null

    override fun initView() {
        AnalyticsEventUtil.getInstance().clickPayDialog(mParam?.money ?: "")
        // Calls onDestroy, the same call the panel makes on removal, before registering this panel
        // as the listener.
        PayAid.getInstance().onDestroy()
        PayAid.getInstance().setPlayResultListener(this)
        mLoading = mContentView?.findViewById(R.id.mLoading)
        tabMode = mContentView?.findViewById(R.id.tabMode)
        mPayDialog = mContentView?.findViewById(R.id.mPayDialog)
        mPayOrder = mContentView?.findViewById(R.id.pay_order_tv)
        // A tap on the panel's root closes it, while the buttons registered below handle their own
        // clicks.
        mContentView?.setOnClickListener {
            removeFromParent()
        }
        val gameBackground: GameConfigBean? = XinYuYou.getConfigurator().getGameBackground()
        tabMode?.text = gameBackground?.companyInformation ?: ""
        val s = mParam?.money.toString()
        // The label is info, a tab, the currency (ext, or UNIT when null) and the amount; e.g.
        // info "Gems", no ext, money 9.99 gives "Gems\t$9.99". Only the amount text s is bolded.
        mPayOrder?.text = JssSpannableString(mContext, mParam?.info + "\t" + (mParam?.ext?:UNIT) + s)
            .first(s).bold()

        mListView = mContentView?.findViewById(R.id.mListView)

        mListViewAdapter = object : CommonListviewAdapter<PayShape?>(
            mContext,
            R.layout.yt_auth_july_paying_view_holder_list_item,
            mDataLs
        ) {
            // Only NorPayShapeListItem rows are bound. The check mark comes from mCurrentPos ==
            // position, so changing the selection needs notifyDataSetChanged to move it.
            override fun convert(viewHolder: ListviewViewHolder?, item: PayShape?, position: Int) {
                if (item is PayShape.NorPayShapeListItem) {
                    // The "gopay" key uses the bundled icon; any other value is loaded as an image
                    // URL.
                    if ("gopay" == item.payImg) {
                        viewHolder?.setImageResource(R.id.img7, R.drawable.yt_auth_google_icon)
                    } else {
                        viewHolder?.setImageByNorUrl(R.id.img7, item.payImg)
                    }
                    viewHolder?.setText(R.id.title, item.payName)
                        ?.setViewSelected(R.id.cb_pay_check, mCurrentPos == position)
                }
            }
        }
        mListView?.setAdapter(mListViewAdapter)

        mListView?.onItemClickListener = this

        // Every one of these views is routed to onClick.
        val ids = intArrayOf(R.id.iv_close, R.id.pay_btn,
            R.id.july_pay_tip,
            R.id.mContactSever,
            R.id.mVouchersDropPop)
        for (id in ids) {
            mContentView?.findViewById<View>(id)?.setOnClickListener(this)
        }

        mLoading?.setRetryListener {
            getPayListChanel()
        }

        getPayListChanel()
    }

    /**
     * In immediate-pay mode the panel is hidden and payment starts at once, with no channel list.
     * Otherwise the channels are requested with a success callback and an error callback.
     */
    private fun getPayListChanel() {
        mLoading?.showLoading()
        if (PayAid.getInstance().isImmediacyToPay) {
            mContentView?.visibility = View.GONE
            PayAid.getInstance().toPay(mContext, mParam)
            return
        }
        PayAid.getInstance().getPayListChanel(mParam, {
            mDataLs.clear()
            mDataLs.addAll(it?.list ?: emptyList())
            // Each item gets the response as its parent, so upDataVouchers can read the voucher
            // and display fields from it.
            it?.list?.forEach { item -> item.parent = it }
            mListViewAdapter?.notifyDataSetChanged()
            mLoading?.showContent()
            upDataVouchers()
            // A non-null response with an empty list shows the empty state. A null response clears
            // the list but leaves the content view shown.
            if (it != null && it.list?.isEmpty() == true) {
                mLoading?.showEmpty()
            }
        },{ code , msg ->
            mLoading?.setMErrorText(msg)
            // Only msg is shown; the error code is ignored.
            mLoading?.showError()
        })
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        // In immediate mode the panel stays GONE, as set in getPayListChanel, and the previous
        // panel is not faded out.
        if (!PayAid.getInstance().isImmediacyToPay) {
            mPreView?.goneAlphaAnimation()
            mContentView?.visibility = View.VISIBLE
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            // Height is 80% of the screen, e.g. 2000 px gives 1600 px.
            height = (XinYuYou.onScreenHeight() * 0.8).toInt()
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mContactSever -> {
                // mContext must be an Activity here, or the cast throws.
                XinYuYou.userEvent().enterServiceCenter(mContext as Activity)
            }

            R.id.iv_close -> {
                removeFromParent()
            }

            R.id.pay_btn -> toPay()

            R.id.mVouchersDropPop -> {
                showVouchersListPop()
            }

            R.id.july_pay_tip -> {
                WebViewActivity.entry(mContext,
                    XinYuYou.getContext().getString(R.string.yt_auth_str_service_terms),
                    null,
                    XinYuYouPath.serviceIdeal())
            }
        }
    }

    // 显示更新代金券UI界面
    private fun upDataVouchers() {
        // Only an AndroidPayShapeListItem updates the voucher area; other channel types leave it
        // as it was.
        if (mCurrentPos in 0 until mDataLs.size) {
            val item = mListViewAdapter?.getItem(mCurrentPos)
            val mVouchers = mContentView?.findViewById<View>(R.id.mVouchers)
            val mVouchersIcon = mContentView?.findViewById<ImageView>(R.id.mVouchersIcon)
            val mVouchersTitle = mContentView?.findViewById<TextView>(R.id.mVouchersTitle)
            val mVouchersDes = mContentView?.findViewById<TextView>(R.id.mVouchersDes)
            val mVouchersDropPop = mContentView?.findViewById<TextView>(R.id.mVouchersDropPop)
            val mRealPayTxt = mContentView?.findViewById<TextView>(R.id.mRealPayTxt)
            if (item is AndroidPayShapeListItem) {
                if (item.isOnVouchers()) {
                    mVouchers?.visibleAlphaAnimation()
                } else {
                    mVouchers?.goneAlphaAnimation()
                }

                if (item.parent?.isPayISShow() == true) {
                    mRealPayTxt?.visibleAlphaAnimation()
                } else {
                    mRealPayTxt?.goneAlphaAnimation()
                }

                mVouchersIcon?.netUrl(item.parent?.vouchersIcon ?: "")
                mVouchersTitle?.text = item.parent?.vouchersname
                mVouchersDes?.text = item.parent?.vouchersDec
                mVouchersDropPop?.text = item.mVouchers?.name ?: ""
                var remainingAmount: BigDecimal =
                    BigDecimal.valueOf(item.parent?.money() ?: 0.0) - BigDecimal.valueOf(item.mVouchers?.money ?: 0.0)
                // A zero or negative remainder hides the amount line, but its text is still set
                // below.
                if (remainingAmount.signum() <= 0) {
                    mRealPayTxt?.goneAlphaAnimation()
                }
                // E.g. payname "Card", no ext, remainder 6.99 gives "Card $6.99".
                mRealPayTxt?.text = "${item.parent?.payname} ${mParam?.ext ?: UNIT}${remainingAmount.toPlainString()}"
            }
        }
    }

    private fun showVouchersListPop() {
        // Returns early while a popup is already open, so it cannot be stacked twice.
        if (mListPop != null) return
        mListPop = VouchersListPop(mContext)
        if (mCurrentPos in 0 until mDataLs.size) {
            val item = mListViewAdapter?.getItem(mCurrentPos)
            if (item is AndroidPayShapeListItem) {
                mListPop?.mItem = item
            }
        }
        mListPop?.mPayParam = mParam
        XPopup.Builder(mContext).setPopupCallback(object : SimpleCallback() {
            override fun onDismiss(popupView: BasePopupView?) {
                super.onDismiss(popupView)
                // Hides the system bars again after the popup closes.
                mContext.hideSysUI()
                if (mCurrentPos in 0 until mDataLs.size) {
                    val item: PayShape? = mListViewAdapter?.getItem(mCurrentPos)
                    if ((item is AndroidPayShapeListItem)) {
                        // Copies the voucher chosen in the popup back onto the selected row, then
                        // redraws the list.
                        item.mVouchers = mListPop?.mItem?.mVouchers
                        mListViewAdapter?.notifyDataSetChanged()
                    }
                }
                upDataVouchers()
                // Cleared last, so the next tap on mVouchersDropPop can open a new popup.
                mListPop = null
            }
        })
            .hasShadowBg(false)
            .hasNavigationBar(false)
            .asCustom(mListPop)
            .show()
    }

    private fun toPay() {
        if (mCurrentPos in 0 until mDataLs.size) {
            var payShape: PayShape = mDataLs[mCurrentPos]
            // Writes into the shared mParam, the same object that onResult later serialises.
            mParam?.payType = payShape.getPayTypeName()
            if (payShape is AndroidPayShapeListItem) {
                // An empty string is sent when no voucher is chosen.
                mParam?.vouchersId = payShape.mVouchers?.id ?: ""
                Log.d(TAG, "toPay: ${mParam?.vouchersId}")
            }
            PayAid.getInstance().toPay(mContext, mParam)
        } else ToastView.toastInfo(mContext, mContext.getString(R.string.yt_auth_str_choose_pay))
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        mCurrentPos = position

        // Redraws every row so the check mark follows the new position.
        mListViewAdapter?.notifyDataSetChanged()
        upDataVouchers()

        mListView?.smoothScrollToPosition(position)
    }

    /**
     * Both removal paths run the same cleanup after the base removal.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mPayResult?.unregister()
        mPayResult = null
        PayAid.getInstance().onDestroy()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        mPayResult?.unregister()
        mPayResult = null
        PayAid.getInstance().onDestroy()
    }

    private fun hidePayDialog() {
        mPayDialog?.goneAlphaAnimation()
    }

    private fun showPayDialog() {
        mPayDialog?.visibleAlphaAnimation()
    }

    companion object {
        /**
         * Default currency symbol, used whenever mParam.ext is null.
         */
        const val UNIT = "$"
        private const val TAG = "PaymentViewPanel"
    }

    override fun onResult(notifyStatus: Boolean, msg: String) {
        ToastView.toastInfo(mContext, msg)
        if (notifyStatus) {
            // On success the host listener gets mParam as JSON, or an empty PayParam when mParam
            // is null.
            XinYuYou.onPaying().iPayListener?.success(GsonUtils.toJson(mParam ?: PayParam()))
        } else {
            XinYuYou.onPaying().iPayListener?.error()
        }
        // Either way the host Activity is finished through onVanish.
        onVanish()
    }

    override fun onVanish() {
        (mContext as Activity).finish()
    }

    /**
     * Fades the mPayDialog overlay in or out, as PayAid requests.
     */
    override fun onShowDialog(isShowDialog: Boolean) {
        if (isShowDialog)
            showPayDialog()
        else
            hidePayDialog()
    }
}
