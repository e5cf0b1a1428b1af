package com.melrovex.xinyuyou.album

import android.net.Uri
import android.provider.OpenableColumns
import com.melrovex.xinyuyou.album.bean.AlbumFile
import com.melrovex.xinyuyou.pg.ui_ground.fragment.XinYuYouFragment
import com.melrovex.xinyuyou.pg.utils.media_pick_up.CopyManager
import com.melrovex.xinyuyou.pg.utils.media_pick_up.PickUpActivity
import com.melrovex.xinyuyou.pg.utils.media_pick_up.PickUpHelper
import com.melrovex.xinyuyou.pg.utils.media_pick_up.PickUpMediaEntity
import com.melrovex.xinyuyou.pg.utils.media_pick_up.PickUpMediaHolder
import com.melrovex.xinyuyou.pg.xin_context.XinYuYouContext
import java.io.File

/**
 * One pick from the system picker through PickUpActivity: the picked item is copied into the
 * app's files, checked against the filters (a filter returning true removes the file) and handed
 * to onSuccess as AlbumFile entries. getInstance() starts a fresh chain each time.
 */
class Album private constructor() {

    companion object {
        fun getInstance(): Album = Album()
    }

    private var mType = PickUpMediaEntity.IMAGE
    private var mMaxCount = Int.MAX_VALUE
    private var mFilterHidden = false
    private var mSizeFilter: ((Long) -> Boolean)? = null
    private var mTypeFilter: ((String) -> Boolean)? = null
    private var mOnSuccess: ((List<AlbumFile>) -> Unit)? = null

    // camera: the system picker has no camera entry, so only false is served.
    fun singleImage(camera: Boolean): Album = multipleImageAlbum(camera).setMaxSelectCount(1)

    fun singleVideo(): Album {
        mType = PickUpMediaEntity.VIDEO
        return setMaxSelectCount(1)
    }

    fun multipleImageAlbum(camera: Boolean): Album {
        mType = PickUpMediaEntity.IMAGE
        return this
    }

    fun setMaxSelectCount(count: Int): Album {
        mMaxCount = count
        return this
    }

    /**
     * true removes hidden files (a name starting with ".").
     */
    fun filterVisibility(filter: Boolean): Album {
        mFilterHidden = filter
        return this
    }

    /**
     * Gets the file's size in bytes.
     */
    fun videoMaxSizeFilter(filter: (Long) -> Boolean): Album {
        mSizeFilter = filter
        return this
    }

    /**
     * Gets the file's mime type (e.g. "video/mp4"), or its extension when the type is unknown.
     */
    fun videoTypeFilter(filter: (String) -> Boolean): Album {
        mTypeFilter = filter
        return this
    }

    fun onSuccess(callback: (List<AlbumFile>) -> Unit): Album {
        mOnSuccess = callback
        return this
    }

    /**
     * Opens the picker over the fragment's activity; nothing happens without a fragment. A failed
     * copy delivers nothing; a file removed by a filter delivers an empty list.
     */
    fun execute(fragment: XinYuYouFragment?) {
        val context = fragment?.context ?: return
        PickUpMediaHolder.getInstance().hold(PickUpHelper(), object : CopyManager.CopyCallback {
            override fun onFinished(success: Boolean, mEntity: PickUpMediaEntity) {
                PickUpMediaHolder.getInstance().release()
                if (success) {
                    mOnSuccess?.invoke(listOfNotNull(toAlbumFile(mEntity)).take(mMaxCount))
                }
            }
        })
        if (mType == PickUpMediaEntity.VIDEO) PickUpActivity.videoEntry(context) else PickUpActivity.imageEntry(context)
    }

    private fun toAlbumFile(entity: PickUpMediaEntity): AlbumFile? {
        val file = File(entity.path)
        val uri = Uri.parse(entity.localUri)
        val resolver = XinYuYouContext.getContext().contentResolver
        val removed = mSizeFilter?.invoke(file.length()) == true ||
            mTypeFilter?.invoke(resolver.getType(uri) ?: file.extension) == true ||
            (mFilterHidden && isHidden(uri))
        if (removed) {
            file.delete()
            return null
        }
        return AlbumFile(entity.path, entity.localUri)
    }

    private fun isHidden(uri: Uri): Boolean =
        XinYuYouContext.getContext().contentResolver
            .query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { it.moveToFirst() && it.getString(0)?.startsWith(".") == true } ?: false
}
