/*
 * Bottom popup for picking a voucher for a payment. The caller sets mItem and mPayParam before
 * showing it. onCreate builds the list, then requestInfo posts the pay type to /vouchersList,
 * filters the result against the pay amount, and switches the loading layout between content,
 * empty and error. Tapping a voucher stores it in mItem.mVouchers and dismisses the popup; tapping
 * the current one clears the selection instead.
 */
package com.melrovex.xinyuyou.pay.pop

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ListView

import com.blankj.utilcode.util.SizeUtils
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lxj.xpopup.core.BottomPopupView
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.extra_utils.trade.model.AndroidPayShapeListItem
import com.melrovex.xinyuyou.pg.utils.listview_adapter.CommonListviewAdapter
import com.melrovex.xinyuyou.pg.utils.listview_adapter.ListviewViewHolder
import com.melrovex.xinyuyou.pg.views.loading_layout.LoadingLayout
import com.melrovex.xinyuyou.pg.xin_models.deal_param.PayParam
import com.melrovex.xinyuyou.melrovex.XinYuYou

class VouchersListPop constructor(context: Context): BottomPopupView(context) {
    /**
     * Shared with the caller. Its payType goes into the request, and its mVouchers field holds the
     * selection this popup both reads and writes.
     */
    var mItem: AndroidPayShapeListItem? = null
    var mPayParam: PayParam? = null
    private var mList: ListView? = null
    private var mAdapter: CommonListviewAdapter<VouchersItem>? = null
    private var mLoading: LoadingLayout? = null
    /**
     * The adapter is given this list, so it is cleared and refilled in place rather than replaced.
     */
    private val mListData = mutableListOf<VouchersItem>()
    companion object{
        private const val TAG = "VouchersListPop"
    }
    override fun getImplLayoutId(): Int {
        return R.layout.yt_auth_pop_vouchers_list
    }

    override fun getPopupWidth(): Int {
        return XinYuYou.onScreenWidth()
    }

    override fun getPopupHeight(): Int {
        return SizeUtils.dp2px(240f)
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.mBackground)?.setOnClickListener { dismiss() }
        findViewById<View>(R.id.mFrame)?.let {
            val lp = it.layoutParams
            // The frame is 60% of the screen width and 20dp shorter than the 240dp popup, so it is
            // 220dp tall.
            lp.width = (XinYuYou.onScreenWidth() * 0.6).toInt()
            lp.height = popupHeight - SizeUtils.dp2px(20f)
            it.layoutParams = lp
        }
        mLoading = findViewById(R.id.mLoading)
        mList = findViewById(R.id.mListView)

        mAdapter = object: CommonListviewAdapter<VouchersItem>(context, R.layout.yt_auth_pop_vouchers_list_item, mListData){
            override fun convert(
                viewHolder: ListviewViewHolder?,
                item: VouchersItem?,
                position: Int
            ) {
                // Vouchers with a value show in mText and zero-value ones in mText2. mText is
                // marked selected only when its non-empty id equals the current selection.
                viewHolder?.setText(R.id.mText, item?.name ?: "")
                    ?.setText(R.id.mText2, item?.name ?: "")
                    ?.setVisible(R.id.mText, item?.money != 0.0)
                    ?.setVisible(R.id.mText2, item?.money == 0.0)
                    ?.setViewSelected(R.id.mText,
                        ((item?.id ?: "") == (mItem?.mVouchers?.id ?: "") && (item?.id ?: "").isNotEmpty())
                    )
            }
        }
        mList?.adapter = mAdapter
        mList?.setOnItemClickListener { _, _, i, _ ->
            val item = mListData[i]
            // Zero-value vouchers, including those whose amount failed to parse, cannot be chosen.
            if(item.money == 0.0){
                return@setOnItemClickListener
            }
            // Clicking the already selected voucher deselects it
            if((item.id ?: "") == (mItem?.mVouchers?.id ?: "") && (item.id ?: "").isNotEmpty()){
                mItem?.mVouchers = null
                dismiss()
                return@setOnItemClickListener
            }
            mItem?.mVouchers = item
            dismiss()
        }

        requestInfo()
        mLoading?.setRetryListener { requestInfo() }
    }

    private fun requestInfo(){
        // A missing or unparsable pay amount gives 0.0, and then the filter below keeps only
        // zero-value vouchers.
        val money = VouchersItem().getPayParamMoney(mPayParam?.money ?:  "")
        (mLoading)?.showLoading()
        post("/vouchersList")
            .addParam("payType", mItem?.payType ?: "")
            .asyncObj(ModulesClazz<VouchersWrapper>()){
                // Content is shown first; the handlers below may then switch to the empty or error
                // state.
                mLoading?.showContent()
                successRaw(it){ json ->
                    if(json.length == 0){
                        Log.d(TAG, "requestInfo: successRaw showEmpty")
                        mLoading?.setMEmptyText(XinYuYou.getContext().getString(R.string.yt_auth_no_vouchers))
                    mLoading?.showEmpty()}
                }
                success(it){model ->
                    // Keep vouchers below the pay amount, plus zero-value ones
                    val mLs = mutableListOf<VouchersItem>()
                    model.list?.forEach{
                        // For a pay amount of 100, a 30 voucher gives 70 > 0 and is kept. A 100 or
                        // 120 voucher is dropped. A 0 voucher gives 100 == 100 and is kept.
                        if(money - it.money > 0 || money - it.money == money){
                            mLs.add(it)
                        }
                    }
                    mListData.clear()
                    mListData.addAll(mLs)
                    mAdapter?.notifyDataSetChanged()
                    // A lone zero-value voucher is still handed to the adapter, but the empty
                    // state is shown for it.
                    if(mLs.isEmpty() || invalid(mLs)){
                        Log.d(TAG, "requestInfo: ")
                        mLoading?.setMEmptyText(XinYuYou.getContext().getString(R.string.yt_auth_no_vouchers))
                        mLoading?.showEmpty()
                    }
                }
                failure(it) {
                    Log.d(TAG, "requestInfo: failure")
                    mLoading?.showError()
                }
            }
    }

    // A list holding only one zero-value voucher counts as empty
    private fun invalid(mLs: MutableList<VouchersItem>): Boolean {
        if(mLs.size == 1){
            val item = mLs[0]
            val money = VouchersItem().getPayParamMoney(mPayParam?.money ?:  "")
            // This is the same zero-value test as the filter: 100 - 0 == 100 holds, while 100 - 30
            // == 100 does not.
            if(money - item.money == money){
                return true
            }
        }
        return false
    }

}
