/*
 * Shows a horizontal row of picture slots, 20 here, where the user picks local images one at a
 * time and later uploads them. The adapter is pre-filled with nulls, so a null item means an empty
 * slot. Picking an image replaces the tapped slot if it holds a picture, and otherwise fills the
 * first empty slot. mCurrentAlbumFiles mirrors the filled slots so the same file is not placed
 * twice. initView must run first because every other method reads mAdapter, and clear resets both
 * the adapter and the set.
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

class ChargeFragmentFooterViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(
    context, mParentView
), OnItemChildClickListener {
    companion object {
        private const val TAG = "ChargeFragmentFooterVie"
        /**
         * Slot count used by initView and clear, read only through maxPicCount.
         */
        private const val maxPicItem = 20
    }

    var attachFragment: XinYuYouFragment? = null

    private var mAdapter: XinYuYouQuickAdapter<AlbumFile?>? = null

    private var mImageLs: RecyclerView? = null

    /**
     * Files currently shown in slots, used to reject a pick that is already placed; duplicate
     * detection relies on AlbumFile equality.
     */
    private val mCurrentAlbumFiles = mutableSetOf<AlbumFile>()

    var mCallback: (() -> Unit)? = null

    override fun initView() {
        mImageLs = mContentView?.findViewById(R.id.mImageLs)
        mImageLs?.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        mImageLs?.setHasFixedSize(true)

        // Each row is drawn by onItemConvert, which hides the picture view when the slot item is
        // null.
        mAdapter = object : XinYuYouQuickAdapter<AlbumFile?>(
            R.layout.yt_auth_chanel_charge_fragment_money_type_albun
        ) {
            override fun convert(holder: XinYuYouViewHolder, item: AlbumFile?) {
                super.convert(holder, item)
                onItemConvert(holder, item)
            }
        }

        // Pre-fills maxPicCount null slots; picks then overwrite items by index with setData, so
        // the row count stays fixed after this.
        repeat(maxPicCount()) {
            mAdapter?.addData(null)
        }

        mImageLs?.adapter = mAdapter
        // Taps on these two child views reach onItemChildClick only because their ids are
        // registered here.
        mAdapter?.addChildClickViewIds(com.melrovex.xinyuyou.R.id.mDelete, com.melrovex.xinyuyou.R.id.my_send_issue_pic)
        mAdapter?.setOnItemChildClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.yt_auth_chanel_charge_fragment_footer_view_holder
    }

    private fun onItemConvert(holder: XinYuYouViewHolder?, item: AlbumFile?) {
        holder?.setJsVisible(com.melrovex.xinyuyou.R.id.mPic, (item != null))
            ?.setImageLocalUrl(com.melrovex.xinyuyou.R.id.mPic, item?.path)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            com.melrovex.xinyuyou.R.id.mDelete -> {
            }
            com.melrovex.xinyuyou.R.id.my_send_issue_pic -> {
                // Repeat taps on the same view in quick succession are ignored, so one tap opens
                // at most one picker.
                if (DebouncingUtils.isValid(view)) {
                    // When all 20 slots are filled the count is 0 and the picker does not open,
                    // even if the tapped slot could be replaced.
                    if (currentAvailableCount() > 0) {

                        Album.getInstance().multipleImageAlbum(false)
                            .setMaxSelectCount(1)
                            .onSuccess {
                                // A null result from the picker leaves the slots unchanged; with
                                // setMaxSelectCount(1) the list is expected to hold one file.
                                it?.let {
                                    it.forEach { alum ->
                                        // 只处理之前未选择过的图片
                                        if (mCurrentAlbumFiles.add(alum)) {
                                            // 如果当前位置已经有一张图片，则先删除当前图片再添加新的。
                                            if (mAdapter?.getItem(position) != null) {
                                                // 当前列表已经存在了则直接移除
                                                mCurrentAlbumFiles.remove(mAdapter?.getItem(position))
                                                // The old file leaves the set and the new one enters
                                                // it, so a replaced picture can be picked again
                                                // later.
                                                mAdapter?.setData(position, alum)
                                            } else {
                                                // Tapping an empty slot fills the leftmost empty
                                                // one: with slots [A, null, null], a tap on index 2
                                                // puts the file at index 1.
                                                val nullIndex = nullIndex()
                                                if (nullIndex >= 0) {
                                                    mAdapter?.setData(nullIndex, alum)
                                                } else {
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
     * Free slots are max minus filled, e.g. 20 - 3 = 17; filled never exceeds the fixed slot
     * count, so abs leaves the difference unchanged.
     */
    private fun currentAvailableCount(): Int {
        val max = maxPicCount()
        return abs(getImgSize() - max)
    }

    /**
     * Scans from index 0 and returns the first null slot, or -1 when every slot is filled.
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

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * @return 当前获取图片多少
     */
    fun getImgSize(): Int {
        // Counts only non-null items; the row count itself stays at maxPicCount.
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
     * Re-adds the null slots after emptying the adapter, so the panel returns to its initial
     * state; clearing the set lets earlier files be picked again.
     */
    fun clear() {
        mAdapter?.clears()
        mCurrentAlbumFiles.clear()
        repeat(maxPicCount()) {
            mAdapter?.addData(null)
        }
    }

    private fun maxPicCount(): Int {
        return maxPicItem
    }

    fun uploadImg(res: (List<String>) -> Unit) {
        val paths = arrayListOf<String>()
        // Collects paths of filled slots in slot order; a null path still adds an entry, so the
        // count matches the filled slots.
        repeat(mAdapter?.itemCount ?: 0) {
            mAdapter?.getItem(it)?.let { a ->
                paths.add(a.path ?: "")
            }
        }
        // The upload runs in the attached fragment's lifecycleScope and reports the uploaded
        // results through the trailing callback.
        UploadImgUtil.getInstance()
            .onUploadImg(mContext, paths, attachFragment?.lifecycleScope) {
                // A result shorter than the path list makes res receive an empty list instead of a
                // partial one; with no pictures, any result passes this check.
                if (it.size >= paths.size) {
                    res(it)
                } else {
                    res(emptyList())
                }
            }
    }


}
