package com.melrovex.xinyuyou.album.utils

import android.widget.ImageView
import coil.load
import com.melrovex.xinyuyou.pg.list_views.ls.XinYuYouViewHolder
import java.io.File

/**
 * Shows a local file in the holder's image view; a null path clears it.
 */
fun XinYuYouViewHolder.setImageLocalUrl(viewId: Int, path: String?): XinYuYouViewHolder {
    getView<ImageView>(viewId).load(path?.let { File(it) })
    return this
}
