package com.melrovex.xinyuyou.pg.list_views.multi.basic

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrovex.xinyuyou.pg.list_views.ls.XinYuYouViewHolder
import com.melrovex.xinyuyou.pg.list_views.multi.XinYuYouMultiItemEntity
import java.lang.ref.WeakReference

/**
 * Binds one item type (itemViewType) of a XinYuYouProviderMultiAdapter with the layout layoutId.
 * The JvmNames keep these members apart from BaseItemProvider's same-named Java methods.
 */
abstract class XinYuYouItemProvider<T : XinYuYouMultiItemEntity, H : BaseViewHolder> : BaseItemProvider<T>() {

    private var mAdapter: WeakReference<XinYuYouProviderMultiAdapter<T, H>>? = null

    /**
     * The adapter this provider is registered with, while it is alive.
     */
    val providerAdapter: XinYuYouProviderMultiAdapter<T, H>?
        get() = mAdapter?.get()

    fun setAdapter(adapter: XinYuYouProviderMultiAdapter<T, H>) {
        mAdapter = WeakReference(adapter)
    }

    @JvmName("setProviderContext")
    fun setContext(context: Context) {
        this.context = context
    }

    @get:JvmName("getProviderChildClickViewIds")
    val childClickViewIds: ArrayList<Int>
        get() = getChildClickViewIds()

    @get:JvmName("getProviderChildLongClickViewIds")
    val childLongClickViewIds: ArrayList<Int>
        get() = getChildLongClickViewIds()

    /**
     * Builds a XinYuYouViewHolder; a provider with another holder type overrides this.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): H {
        return XinYuYouViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) as H
    }
}
