/*
 * Base item provider for rows whose items are XinYuYouMultiItemEntity.
 */
package com.melrovex.xinyuyou.pg.list_views.multi

import com.chad.library.adapter.base.provider.BaseItemProvider

abstract class XinYuYouMultiAdapterProvider<T : XinYuYouMultiItemEntity> : BaseItemProvider<T>()
