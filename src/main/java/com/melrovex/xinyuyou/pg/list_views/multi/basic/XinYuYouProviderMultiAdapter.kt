/*
 * Sends each row of a BaseQuickAdapter to an item provider chosen by the row's view type.
 * Subclasses give a type for each item through getItemType. addItemProvider gives the provider
 * this adapter and stores it in a SparseArray under its itemViewType. Holder creation, binding,
 * attach, detach and clicks all look the provider up by that type. Click handlers are set up only
 * when the adapter has no listener of the same kind. They turn adapter positions into data indexes
 * by subtracting the header count.
 */
package com.melrovex.xinyuyou.pg.list_views.multi.basic

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrovex.xinyuyou.pg.list_views.multi.XinYuYouMultiItemEntity
import com.melrovex.xinyuyou.pg.ui_ground.fragment.XinYuYouFragment

/**
 * Multi布局适配器,视图适配与数据类型适配一致
 *
 */
abstract class XinYuYouProviderMultiAdapter<T : XinYuYouMultiItemEntity, H : BaseViewHolder>(data: MutableList<T>? = null) :
    BaseQuickAdapter<T, H>(0, data), LoadMoreModule {

    /**
     * Set by attachFragment and cleared by detachFragment. It is only read through the
     * attachFragment property.
     */
    private var fragment: XinYuYouFragment? = null

    protected abstract fun getItemType(data: MutableList<out T>, position: Int): Int


    open fun attachFragment(fragment: XinYuYouFragment?) {
        this.fragment = fragment
    }

    fun detachFragment() {
        this.fragment = null
    }

    val attachFragment: XinYuYouFragment?
        get() = fragment


    /**
     * Created on first access with no locking, so all access must come from one thread.
     */
    protected open val mItemProviders: SparseArray<XinYuYouItemProvider<T, H>> by lazy(LazyThreadSafetyMode.NONE) { SparseArray() }

    fun addItemProvider(provider: XinYuYouItemProvider<T, H>) {
        provider.setAdapter(this)
        // If a provider with the same itemViewType is already stored, this one replaces it.
        mItemProviders.put(provider.itemViewType, provider)
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): H {
        val provider = getItemProvider(viewType)
        // Throws IllegalStateException when no provider has been registered for this view type,
        // instead of failing later during binding.
        checkNotNull(provider) { "ViewType: $viewType no such provider found，please use addItemProvider() first!" }
        // The provider gets the parent's context before it creates the holder, so that context is
        // in place during creation.
        provider.setContext(parent.context)
        val holder = provider.onCreateViewHolder(parent, viewType)
        provider.onViewHolderCreated(holder, viewType)
        return holder
    }

    override fun getDefItemViewType(position: Int): Int {
        return getItemType(data, position)
    }

    override fun convert(holder: H, item: T) {
        // Holders are only created through onCreateDefViewHolder, which already required a
        // provider for this view type.
        val itemProvider = getItemProvider(holder.itemViewType)!!
        itemProvider.convert(holder, item)
    }

    /**
     * This payload form handles partial updates and passes the payloads to the provider without
     * change.
     */
    override fun convert(holder: H, item: T, payloads: List<Any>) {
        val itemProvider = getItemProvider(holder.itemViewType)!!
        itemProvider.convert(holder, item, payloads)
    }

    /**
     * 每个itemView，itemChild响应事件绑定
     */

    override fun bindViewClickListener(viewHolder: H, viewType: Int) {
        // The library's own listeners are bound first, then the provider handlers for the whole
        // item and for its children.
        super.bindViewClickListener(viewHolder, viewType)
        bindClick(viewHolder)
        bindChildClick(viewHolder, viewType)
    }

    open fun getItemProvider(viewType: Int): XinYuYouItemProvider<T, H>? {
        return mItemProviders[viewType]
    }

    override fun onViewAttachedToWindow(holder: H) {
        super.onViewAttachedToWindow(holder)
        val itemProvider = getItemProvider(holder.itemViewType)
        itemProvider?.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: H) {
        super.onViewDetachedFromWindow(holder)
        val itemProvider = getItemProvider(holder.itemViewType)
        itemProvider?.onViewDetachedFromWindow(holder)
    }

    protected open fun bindClick(viewHolder: H) {
        // Only used when no adapter-level item click listener is set, because that listener takes
        // over when present.
        if (getOnItemClickListener() == null) {
            viewHolder.itemView.setOnClickListener { //Note: 这里需要判断adapterPosition的正确性
                // A click with no position, for example while the item is being removed, is
                // ignored.
                if (viewHolder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // Headers come before the data in adapter positions. For example, with one header,
                // adapterPosition 3 maps to data[2].
                val position = viewHolder.adapterPosition - headerLayoutCount
                mItemProviders[viewHolder.itemViewType]!!
                    .onClick(
                        viewHolder,
                        it,
                        data[position],
                        position
                    )
            }
        }
        if (getOnItemLongClickListener() == null) {
            viewHolder.itemView.setOnLongClickListener { //Note: 这里需要判断adapterPosition的正确性
                // Returning false leaves the long press unconsumed when the holder has no
                // position.
                if (viewHolder.adapterPosition == RecyclerView.NO_POSITION) return@setOnLongClickListener false
                val position = viewHolder.adapterPosition - headerLayoutCount
                mItemProviders[viewHolder.itemViewType]!!
                    .onLongClick(
                        viewHolder,
                        it,
                        data[position],
                        position
                    )
            }
        }
    }

    protected open fun bindChildClick(
        viewHolder: BaseViewHolder,
        viewType: Int
    ) {
        if (getOnItemChildClickListener() == null) {
            // With no provider this returns from the whole method, so child long clicks are
            // skipped too. That lookup would find no provider either.
            val itemProvider = getItemProvider(viewType) ?: return
            val ids = itemProvider.childClickViewIds
            itemProvider.setAdapter(this)
            for (id in ids) {
                // Ids that are not in this item's layout give null and are skipped.
                val view = viewHolder.itemView.findViewById<View>(id)
                if (view != null) {
                    if (!view.isClickable) {
                        view.isClickable = true
                    }
                    view.setOnClickListener {
                        //Note: 这里需要判断adapterPosition的正确性
                        if (viewHolder.bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                        val position = viewHolder.bindingAdapterPosition - headerLayoutCount
                        itemProvider.onChildClick(
                            viewHolder,
                            it,
                            data[position],
                            position
                        )
                    }
                }
            }
        }
        if (getOnItemChildLongClickListener() == null) {
            val itemProvider = getItemProvider(viewType) ?: return
            val ids = itemProvider.childLongClickViewIds
            for (id in ids) {
                val view = viewHolder.itemView.findViewById<View>(id)
                if (view != null) {
                    if (!view.isLongClickable) {
                        view.isLongClickable = true
                    }
                    view.setOnLongClickListener {
                        //Note: 这里需要判断adapterPosition的正确性
                        if (viewHolder.adapterPosition == RecyclerView.NO_POSITION) return@setOnLongClickListener false
                        val position = viewHolder.adapterPosition - headerLayoutCount
                        itemProvider.onChildLongClick(
                            viewHolder,
                            it,
                            data[position],
                            position
                        )
                    }
                }
            }
        }
    }
}
