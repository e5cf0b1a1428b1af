/*
 * Shows a row of three picture slots for an issue post, where each tap on a slot opens a
 * single-image picker and the chosen local image is placed into a slot. The adapter always holds
 * three items, with null marking an empty slot, and mCurrentAlbumFiles tracks which files are
 * already shown so a file cannot occupy two slots. A tapped filled slot is replaced, while a
 * tapped empty slot fills the leftmost empty slot. uploadImg sends the filled slots' paths, and
 * clear restores three empty slots; both depend on initView having created mAdapter.
 */
package com.melrovex.xinyuyou.extra_utils.view_poss

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.album.Album
import com.melrovex.xinyuyou.album.bean.AlbumFile
import com.melrovex.xinyuyou.album.utils.setImageLocalUrl
import com.melrovex.xinyuyou.extra_utils.aid.UploadImgUtil
import com.melrovex.xinyuyou.pg.list_views.ls.XinYuYouQuickAdapter
import com.melrovex.xinyuyou.pg.list_views.ls.XinYuYouViewHolder
import com.melrovex.xinyuyou.pg.ui_ground.fragment.XinYuYouFragment
import com.melrovex.xinyuyou.pg.views.abs_view_panel.AbsViewPanel
import kotlin.math.abs

class MyIssueSendViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(
    context, mParentView
), OnItemChildClickListener {
    var attachFragment: XinYuYouFragment? = null

    private var mAdapter: XinYuYouQuickAdapter<AlbumFile?>? = null

    private var mImageLs: RecyclerView? = null

    /**
     * Holds the files now in slots; add returning false is how a repeated pick is detected and
     * skipped.
     */
    private val mCurrentAlbumFiles = mutableSetOf<AlbumFile>()

    override fun initView() {
        mImageLs = mContentView?.findViewById(R.id.mImageLs)
        mImageLs?.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        mImageLs?.setHasFixedSize(true)

        // Rows are bound through onItemConvert, which shows the picture only for non-null items.
        mAdapter = object : XinYuYouQuickAdapter<AlbumFile?>(
            R.layout.yt_auth_chanel_my_issue_send_fragment_item_album
        ) {
            override fun convert(holder: XinYuYouViewHolder, item: AlbumFile?) {
                super.convert(holder, item)
                onItemConvert(holder, item)
            }
        }

        // Three null slots make the picture placeholders visible before anything is picked.
        repeat(maxPicCount()) {
            mAdapter?.addData(null)
        }

        mImageLs?.adapter = mAdapter
        // Registering these ids is what makes taps on them reach onItemChildClick.
        mAdapter?.addChildClickViewIds(R.id.mDelete, R.id.my_send_issue_pic)
        mAdapter?.setOnItemChildClickListener(this)
    }

    private fun onItemConvert(holder: XinYuYouViewHolder?, item: AlbumFile?) {
        // Visibility is set before the image load, so an empty slot shows no stale picture from a
        // recycled row.
        holder?.setJsVisible(R.id.mPic, (item != null))
            ?.setImageLocalUrl(R.id.mPic, item?.path)
    }

    override fun getLayoutId(): Int {
        return R.layout.yt_auth_chanel_my_issue_send_view_holder
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            width = FrameLayout.LayoutParams.MATCH_PARENT
            // Width fills the parent, and height follows the single row of thumbnails.
            height = FrameLayout.LayoutParams.WRAP_CONTENT
        }
    }


    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            com.melrovex.xinyuyou.R.id.mDelete -> {
            }
            com.melrovex.xinyuyou.R.id.my_send_issue_pic -> {
                // Debouncing drops rapid repeat taps on the same view, so the picker is not opened
                // twice.
                if (DebouncingUtils.isValid(view)) {
                    // With three of three slots filled, the picker does not open, so a full panel
                    // cannot replace a picture through this tap.
                    if (currentAvailableCount() > 0) {

                        Album.getInstance().multipleImageAlbum(false)
                            .setMaxSelectCount(1)
                            .onSuccess {
                                it?.let {
                                    it.forEach { alum ->
                                        // 只处理之前未选择过的图片
                                        if (mCurrentAlbumFiles.add(alum)) {
                                            // 如果当前位置已经有一张图片，则先删除当前图片再添加新的。
                                            if (mAdapter?.getItem(position) != null) {
                                                // 当前列表已经存在了则直接移除
                                                mCurrentAlbumFiles.remove(mAdapter?.getItem(position))
                                                // Removing the replaced file from the set keeps the
                                                // set equal to the filled slots, so that file can be
                                                // picked again.
                                                mAdapter?.setData(position, alum)
                                            } else {
                                                // With slots [A, null, null], a tap on index 2
                                                // places the new file at index 1.
                                                val nullIndex = nullIndex()
                                                if (nullIndex >= 0) {
                                                    mAdapter?.setData(nullIndex, alum)
                                                } else {
                                                    // This branch runs only when no slot is null.
                                                    mAdapter?.setData(position, alum)
                                                }
                                            }
                                        }
                                    }
                                }
                            }.execute(attachFragment)
                    }
                }
            }
        }
    }


    /**
     * Free slots are 3 minus filled, e.g. 3 - 1 = 2; filled is at most 3, so abs gives the same
     * value.
     */
    private fun currentAvailableCount(): Int {
        val max = maxPicCount()
        return abs(getImgSize() - max)
    }

    /**
     * Returns the lowest null index, or -1 if every slot is filled.
     */
    private fun nullIndex(): Int {
        val itemCount = mAdapter?.itemCount ?: 0
        repeat(itemCount) {
            if (mAdapter?.getItem(it) == null) {
                return it
            }
        }
        return -1
    }

    /**
     * @return 当前获取图片多少
     */
    fun getImgSize(): Int {
        // Counts non-null items across all slots, e.g. [A, null, B] gives 2.
        val itemCount = mAdapter?.itemCount ?: 0
        var cSize = 0
        repeat(itemCount) {
            if (mAdapter?.getItem(it) != null) {
                cSize++
            }
        }
        return cSize
    }

    /**
     * Empties the adapter and set together, then re-adds three nulls so the slot layout matches
     * initView.
     */
    fun clear() {
        mAdapter?.clears()
        mCurrentAlbumFiles.clear()
        repeat(maxPicCount()) {
            mAdapter?.addData(null)
        }
    }

    /**
     * Only initView, clear and currentAvailableCount read this slot count.
     */
    private fun maxPicCount(): Int {
        return 3
    }

    fun uploadImg(res: (List<String>) -> Unit) {
        val paths = arrayListOf<String>()
        // Paths are gathered in slot order from non-null items only, so empty slots add nothing.
        repeat(mAdapter?.itemCount ?: 0) {
            mAdapter?.getItem(it)?.let { a ->
                paths.add(a.path ?: "")
            }
        }
        UploadImgUtil.getInstance()
            .onUploadImg(mContext, paths, attachFragment?.lifecycleScope) {
                // Fewer results than paths reports an empty list to res, so the caller gets either
                // every result or none.
                if (it.size >= paths.size) {
                    res(it)
                } else {
                    res(emptyList())
                }
            }
    }


}
