/*
 * A JzvdStd video player that keeps the library's standard player behaviour but inflates its own
 * layout resource instead.
 */
package com.melrovex.xinyuyou.memento.sub_page.service.sub_page.on_line.msg_list.view.videoview

import android.content.Context
import android.util.AttributeSet

import cn.jzvd.JzvdStd
import com.melrovex.xinyuyou.R

class GiftBagVideoPlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null) : JzvdStd(context, attrs){
    override fun getLayoutId(): Int {
        return R.layout.yt_auth_gift_bag_video_player
    }
}
