package com.melrovex.xinyuyou.memento.sub_page.service.sub_page.on_line.msg_list.bean

import com.melrovex.xinyuyou.pg.list_views.multi.XinYuYouMultiItemEntity

/**
 * A message of the on-line service list. itemType is a stored field, so that LitePalHelper can
 * turn each stored message back into its own class through modelList().
 */
abstract class OnLineMsgBean(override val itemType: Int) : XinYuYouMultiItemEntity {

    companion object {
        const val TEXT = 1
        const val IMAGE = 2
        const val VIDEO = 3

        /**
         * One model of each message class.
         */
        fun modelList(): List<OnLineMsgBean> = listOf(OnLineTextMsgBean(), OnLineImageMsgBean(), OnLineVideoMsgBean())
    }
}

class OnLineTextMsgBean(var content: String? = null) : OnLineMsgBean(TEXT)

/**
 * url: the uploaded address (UploadImgUtil).
 */
class OnLineImageMsgBean(var url: String? = null) : OnLineMsgBean(IMAGE)

class OnLineVideoMsgBean(var url: String? = null) : OnLineMsgBean(VIDEO)
