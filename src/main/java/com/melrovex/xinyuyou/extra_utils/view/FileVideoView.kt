/*
 * Does for video what the image upload view does for images. A debounced click opens a
 * single-video picker with size and type filters. The first chosen path goes to the video upload,
 * and the callback gets a loading signal, then the first returned string.
 */
package com.melrovex.xinyuyou.extra_utils.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.DebouncingUtils
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.album.Album
import com.melrovex.xinyuyou.extra_utils.aid.UploadImgUtil
import com.melrovex.xinyuyou.pg.ui_ground.fragment.XinYuYouFragment
import com.melrovex.xinyuyou.pg.utils.inflate

class FileVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle) {
    companion object {
        private const val TAG = "FileVideoView"
    }

    var attachFragment: XinYuYouFragment? = null
    private var mCallBack: FileVideoViewCallBack? = null

    init {
        inflate(R.layout.yt_auth_chanel_file_video_view, true)
        findViewById<View>(R.id.july_up_load_video_v1)?.setOnClickListener {
            if (DebouncingUtils.isValid(it)) {
                selectVide()
            }
        }
    }

    fun setCallBack(mCallBack: FileVideoViewCallBack?) {
        this.mCallBack = mCallBack
    }

    private fun selectVide() {
        Album.getInstance()
            .singleVideo()
            .filterVisibility(false) //是否过滤隐藏的媒体文件
            .videoMaxSizeFilter { mSize ->
                Log.d(TAG, "upLoadVideo: mSize $mSize")
                // The size lambda returns true at or above 104,857,600 bytes: exactly 100 MiB
                // gives true, one byte less gives false.
                Log.d(TAG, "upLoadVideo: mSize ${mSize >= 100 * 1024 * 1024}")
                (mSize >= 100 * 1024 * 1024)
            } // 限制100M
            .videoTypeFilter { mVideoType ->
                Log.d(TAG, "upLoadVideo: mVideoType $mVideoType")
                // The type is turned into text with an "ex" prefix and tested for a
                // case-insensitive "mp4" ending, so "video/MP4" gives false and "video/quicktime"
                // gives true.
                if ("ex$mVideoType".endsWith("mp4", true)) {
                    false
                } else {
                    true
                }
            } //移除不支持的媒体类型
            .onSuccess {
                if (it.isNotEmpty()) {
                    // Only the first selection is uploaded, and a null path is sent as an empty
                    // string.
                    sendVideoMsg(it[0].path ?: "")
                }
            }
            .execute(attachFragment)
    }

    private fun sendVideoMsg(path: String) {
        mCallBack?.onShowLoading()
        // Unlike the image upload, no context is passed here. An empty result gives no onResult
        // after the loading signal.
        UploadImgUtil.getInstance().onUpLoadVideo(listOf(path), attachFragment?.lifecycleScope) { fileLs: List<String> ->
            if (fileLs.isNotEmpty()) {
                mCallBack?.onResult(listOf(fileLs[0]))
            }
        }
    }
}
