/*
 * Saves images given as base64 PNG or JPEG data URLs into a cache directory and reports the result
 * through an OnDownloadListener. Callers set the URL and listener on the shared instance and then
 * call download(), so those values stay in place for the next caller. Decoded bytes are rebuilt as
 * a bitmap, written at quality 100 to a file named from the current time, and remembered so
 * deleteTargetFile() can remove them. A non-data URL succeeds at once with a null file, and an
 * empty URL gets no callback.
 */
package com.melrovex.xinyuyou.extra_utils.trade.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.util.Base64
import android.webkit.URLUtil
import com.blankj.utilcode.util.FileUtils
import com.melrovex.xinyuyou.melrovex.XinYuYou
import java.io.File
import java.io.FileOutputStream

/**
 * 下载资源工具类
 */
class DownloadUtil private constructor() {
    private var mUrl: String = ""
    private var mListener: OnDownloadListener? = null
    private val base64Png = "data:image/png;base64,"
    private val base64Jpeg = "data:image/jpeg;base64,"
    /**
     * Gains a file only after it is written and reported; nothing clears it, so a later
     * deleteTargetFile() goes over the same files again.
     */
    private val mTargetFileList: MutableList<File> = ArrayList()

    //设置资源链接
    fun setUrl(mUrl: String): DownloadUtil {
        this.mUrl = mUrl
        return this
    }

    //设置回调
    fun setListener(mListener: OnDownloadListener): DownloadUtil {
        this.mListener = mListener
        return this
    }


    fun download() {
        //链接为空不处理
        if (mUrl.isEmpty()) {
            return
        }
        if (URLUtil.isDataUrl(mUrl)) {
            downloadData()
            return
        }
        //非data链接直接成功回调，不返回文件
        mListener?.onDownloadSuccess(null)
    }

    /**
     * 下载Base64，特殊处理
     */
    private fun downloadData() {
        // A data URL with any other prefix, such as a gif or one carrying extra parameters, falls
        // through with no callback at all.
        if (mUrl.startsWith(base64Png) || mUrl.startsWith(base64Jpeg)) {
            val decode = Base64.decode(
                if (mUrl.startsWith(base64Png)) mUrl.replace(
                    base64Png,
                    ""
                ) else mUrl.replace(base64Jpeg, ""),
                Base64.DEFAULT
            )
            val fileName =
                if (mUrl.startsWith(base64Png)) System.currentTimeMillis().toString() + ".png" else System.currentTimeMillis()
                    .toString() + ".jpeg"
            val targetFile = File(diskCacheDir, fileName)
            var fileOutputStream: FileOutputStream? = null
            try {
                //解码后，写入文件
                fileOutputStream = FileOutputStream(targetFile)
                // decodeByteArray returns null for bytes that are not a valid image, and calling
                // compress on that throws, which the catch below reports through onDownloadFailed.
                BitmapFactory.decodeByteArray(decode, 0, decode.size)
                    .compress(
                        //根据链接前缀判断图片是png还是jpeg
                        if (mUrl.startsWith(base64Png)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG,
                        100,
                        fileOutputStream
                    )
                //刷新缓冲区
                fileOutputStream.flush()
                //成功后回调
                mListener?.onDownloadSuccess(targetFile)
                mTargetFileList.add(targetFile)
            } catch (e: Exception) {
                e.printStackTrace()
                //失败后回调
                mListener?.onDownloadFailed()
            } finally {
                try {
                    fileOutputStream?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 获取本地缓存根目录
     */
    private val diskCacheDir: File
        get() {
            //优先使用外部缓存目录，不可用时使用内部缓存目录
            val context = XinYuYou.getContext()
            // The external cache is used when storage is mounted or not removable and the context
            // gives a directory; otherwise the internal cache is used, which the !! requires to be
            // non-null.
            val cachePath =
                if ((Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
                            || !Environment.isExternalStorageRemovable()) && context.externalCacheDir != null
                )
                    context.externalCacheDir
                else
                    context.cacheDir
            return cachePath!!
        }

    //删除已生成的文件
    fun deleteTargetFile() {
        for (file in mTargetFileList) {
            FileUtils.delete(file)
        }
    }

    // 存放下载资源文件单例
    companion object {
        /**
         * Created lazily without locking, and its URL and listener are shared by every caller of
         * getInstance().
         */
        private var mDownloadUtil: DownloadUtil? = null

        fun getInstance(): DownloadUtil {
            return mDownloadUtil ?: DownloadUtil().also { mDownloadUtil = it }
        }
    }
}
