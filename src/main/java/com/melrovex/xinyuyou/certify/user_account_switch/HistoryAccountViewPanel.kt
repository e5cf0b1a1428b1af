/*
 * Abstract panel that lists previously used accounts, supplied by the subclass through
 * onAccountList, and lets the user pick or delete one. initView copies those accounts once into a
 * private list and binds it to a ListView through an ArrayAdapter. A row tap calls onAction with
 * that row's position. The row's delete icon removes the entry and then calls onItemDeleteAction
 * with the position the entry had. mViewWidth and mViewHeight change the panel size from
 * match-parent only if they are set before layoutParams is called.
 */
package com.melrovex.xinyuyou.certify.user_account_switch

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.pg.views.abs_view_panel.AbsViewPanel
import com.melrovex.xinyuyou.pg.xin_models.AuthUser

abstract class HistoryAccountViewPanel(
    context: Context, mParentView: ViewGroup
) : AbsViewPanel(context, mParentView), AdapterView.OnItemClickListener {

    var onAction: ((Int) -> Unit)? = null

    var onItemDeleteAction: ((Int) -> Unit)? = null

    abstract fun onAccountList(): List<AuthUser>

    private var mListView: ListView? = null

    private var mArrayAdapter: ArrayAdapter<AuthUser>? = null

    private val mLs: MutableList<AuthUser> = mutableListOf()

    var mViewWidth = ViewGroup.LayoutParams.MATCH_PARENT

    var mViewHeight = ViewGroup.LayoutParams.MATCH_PARENT

    override fun getLayoutId(): Int  = R.layout.yt_auth_july_history_account_view_holder

    override fun initView() {
        this@HistoryAccountViewPanel.mListView = mContentView?.findViewById<ListView>(R.id.mListView)
        // Accounts the subclass adds later do not appear, and calling initView again would append
        // the same accounts a second time.
        mLs.addAll(onAccountList())
        mArrayAdapter = object : ArrayAdapter<AuthUser>(
            mContext,
            R.layout.yt_auth_july_login_option_item,
            R.id.login_oi_tv,
            mLs
        ) {
            override fun getView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
            ): View {
                val v = super.getView(position, convertView, parent)
                // The row shows the account's user field, or an empty string when it is null,
                // instead of the adapter's default toString text.
                v.findViewById<TextView>(R.id.login_oi_tv).text =  mLs[position].user ?: ""

                v.findViewById<View>(R.id.img_login_delete).setOnClickListener {
                    onDelete(position);
                }

                return v
            }
        }
        this@HistoryAccountViewPanel.mListView?.adapter = mArrayAdapter
        this@HistoryAccountViewPanel.mListView?.onItemClickListener = this@HistoryAccountViewPanel
    }

    /**
     * After removal, every later row shifts down by one, so the index passed on refers to the list
     * as it was before the delete.
     */
    private fun onDelete(position: Int) {
        mArrayAdapter?.let { adapter->
            adapter.remove(adapter.getItem(position))
        }
        onItemDeleteAction?.invoke(position)
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.width = mViewWidth
        params.height= mViewHeight
        return params
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long){
        onAction?.invoke(position)
    }
}
