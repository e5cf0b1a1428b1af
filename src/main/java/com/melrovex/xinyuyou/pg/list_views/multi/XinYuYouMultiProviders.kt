/*
 * Supplies the item providers that XinYuYouMultiAdapter registers in its init block. Each provider
 * is keyed by its own itemViewType.
 */
package com.melrovex.xinyuyou.pg.list_views.multi

import com.melrovex.xinyuyou.pg.list_views.ls.XinYuYouViewHolder
import com.melrovex.xinyuyou.pg.list_views.multi.basic.XinYuYouItemProvider

interface XinYuYouMultiProviders<T : XinYuYouMultiItemEntity, P : XinYuYouItemProvider<T, XinYuYouViewHolder>> {
    fun listItemProvider(): List<P>
}
