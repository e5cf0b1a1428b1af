/*
 * Base for multi-type lists. The constructor takes a XinYuYouMultiProviders, passes
 * listItemProvider calls on to it, and registers every provider it returns with the parent
 * adapter. After that, each item's itemType picks the provider that creates and binds its row.
 */
package com.melrovex.xinyuyou.pg.list_views.multi

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.melrovex.xinyuyou.pg.list_views.ls.XinYuYouViewHolder
import com.melrovex.xinyuyou.pg.list_views.multi.basic.XinYuYouItemProvider
import com.melrovex.xinyuyou.pg.list_views.multi.basic.XinYuYouProviderMultiAdapter

abstract class XinYuYouMultiAdapter<T : XinYuYouMultiItemEntity, P : XinYuYouItemProvider<T, XinYuYouViewHolder>>
    constructor(
        mProviders: XinYuYouMultiProviders<T, P>,
        data: MutableList<T>? = null
    ) : XinYuYouProviderMultiAdapter<T, XinYuYouViewHolder>(data),
    XinYuYouMultiProviders<T, P> by mProviders {

    /**
     * This can only be set from outside through addLifecycleOwner, and it stays null until then.
     */
    var lifecycleOwner: LifecycleOwner? = null
        private set


    init {
        mProviders.listItemProvider().forEach {
            addItemProvider(it)
        }

    }

    open fun addLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        this.lifecycleOwner = lifecycleOwner
    }

    override fun getItemType(data: MutableList<out T>, position: Int): Int {
        // The view type is read straight from the item, so it must match the itemViewType of a
        // registered provider.
        return data[position].itemType
    }

    open fun getJssRecyclerView(): RecyclerView {
        return super.recyclerView
    }

    open fun clears(){
        // Empties the backing list in place and redraws all rows at once, with no per-item
        // animations.
        data.clear()
        notifyDataSetChanged()
    }

}
