/*
 * Offers a tappable area that lets the user pick one image, uploads it and hands back the first
 * returned string. A click passes a debounce check, and then selectImg opens the album picker with
 * attachFragment as its host. sendImgMsg signals loading through the callback before the upload,
 * which uses the fragment's lifecycleScope. With no callback set, both events are skipped.
 */
package com.melrovex.xinyuyou.extra_utils.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.DebouncingUtils
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.album.Album
import com.melrovex.xinyuyou.extra_utils.aid.UploadImgUtil
import com.melrovex.xinyuyou.pg.ui_ground.fragment.XinYuYouFragment
import com.melrovex.xinyuyou.pg.utils.inflate

class FileImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle) {
    companion object {
        private const val TAG = "FileImageView"
    }

    var attachFragment: XinYuYouFragment? = null
    private var mCallBack: FileImageViewCallback? = null

    init {
        inflate(R.layout.yt_auth_chanel_file_image_view, true)
        findViewById<View>(R.id.july_up_load_img_v1)?.setOnClickListener {
            // DebouncingUtils rejects repeated clicks on the same view within its debounce window,
            // so a quick double tap opens one picker.
            if (DebouncingUtils.isValid(it)) {
                selectImg()
            }
        }
    }

    fun setCallBack(mCallBack: FileImageViewCallback?) {
        this.mCallBack = mCallBack
    }

    private fun selectImg() {
        Album.getInstance()
            .singleImage(false)
            .onSuccess {
                if (it.isNotEmpty()) {
                    // Only the first selection is used, and a null path is sent as an empty
                    // string.
                    sendImgMsg(it[0].path ?: "")
                }
            }
            .execute(attachFragment)
    }

    private fun sendImgMsg(path: String) {
        mCallBack?.onShowLoading()
        // The scope is null when no fragment is attached. An empty result list produces no
        // onResult after onShowLoading, and a longer list is cut to its first entry.
        UploadImgUtil.getInstance().onUploadImg(context, listOf(path), attachFragment?.lifecycleScope) { fileLs: List<String> ->
            if (fileLs.isNotEmpty()) {
                mCallBack?.onResult(listOf(fileLs[0]))
            }
        }
    }
}
