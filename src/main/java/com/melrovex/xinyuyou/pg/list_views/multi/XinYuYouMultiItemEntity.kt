/*
 * Lets list items report the library's itemType, which selects their provider.
 */
package com.melrovex.xinyuyou.pg.list_views.multi

import com.chad.library.adapter.base.entity.MultiItemEntity

interface XinYuYouMultiItemEntity : MultiItemEntity
