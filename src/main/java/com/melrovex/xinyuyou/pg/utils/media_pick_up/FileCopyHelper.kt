/*
 * Copies a picked content URI into app-private storage and reports the outcome. onHandleWork reads
 * the extension and the media duration on the calling thread, then hands the byte copy to a
 * background task. When the copy ends, the result is posted to the main thread and sent through
 * CopyManager as a PickUpMediaEntity. Copies live under filesDir/media_, which clear empties.
 */
package com.melrovex.xinyuyou.pg.utils.media_pick_up

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Log
import android.webkit.MimeTypeMap
import com.blankj.utilcode.util.ThreadUtils
import com.melrovex.xinyuyou.pg.xin_context.XinYuYouContext
import java.io.File
import java.util.Locale

class FileCopyHelper private constructor() {

    companion object {
        private const val TAG = "FileCopyHelper"
        private var instance: FileCopyHelper? = null
        fun getInstance(): FileCopyHelper {
            var mInstance = instance
            if (mInstance == null) {
                mInstance = FileCopyHelper()
                instance = mInstance
            }
            return mInstance
        }
    }

    /**
     * A null URI does nothing and reports nothing. The duration is read for images too, and it
     * comes out 0 when the source has no duration metadata.
     */
    fun onHandleWork(sourceUri: Uri?, type: String) {
        sourceUri?.let {
            Log.d(TAG, "onHandleWork: ")
            try {
                val extension = getExtensionFromUri(it)
                val mDuration = getVideoDuration(sourceUri)
                val formatDuration = formatDuration(mDuration)
                // The name is the current millisecond timestamp plus the resolved extension.
                val destFile = File(rootFile(), "media_${System.currentTimeMillis()}.$extension")
                copyUriToFile(it, destFile) { result ->
                    ThreadUtils.getMainHandler().post {
                        sendResult(
                            result,
                            type,
                            destFile.absolutePath,
                            sourceUri.toString(),
                            mDuration,
                            formatDuration
                        )
                    }
                }
            } catch (e: Exception) {
                // Failures before the copy starts are reported at once on the calling thread, with
                // an empty path, a duration of 0 and "00:00".
                e.printStackTrace()
                sendResult(false, type, "", sourceUri.toString())
            }
        }
    }

    /**
     * Returns the METADATA_KEY_DURATION value in milliseconds, or 0 when it is missing or the
     * source cannot be read. The retriever is released on every path.
     */
    private fun getVideoDuration(uri: Uri): Long {
        val mediaMetadataRetriever = MediaMetadataRetriever()
        return try {
            mediaMetadataRetriever.setDataSource(XinYuYouContext.getContext(), uri)
            val duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            duration?.toLong() ?: 0
        } catch (e : Exception) {
            e.printStackTrace()
            0
        } finally {
            mediaMetadataRetriever.release()
        }
    }
    /**
     * Splits milliseconds into hours, minutes and seconds. Hours show only when nonzero and are
     * not wrapped. For example, 3,725,000 ms gives 1 h, 2 min and 5 s, so "01:02:05", and 65,000
     * ms gives "01:05".
     */
    private fun formatDuration(durationMs: Long): String {
        val seconds = (durationMs / 1000) % 60
        val minutes = (durationMs / (1000 * 60)) % 60
        val hours = (durationMs / (1000 * 60 * 60))

        return if (hours > 0) {
            String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
        }
    }

    /**
     * Prefers the resolver's MIME type and falls back to the extension in the URI string. An
     * unknown or empty result becomes "bin".
     */
    private fun getExtensionFromUri(uri : Uri) : String {
        val mime = XinYuYouContext.getContext().contentResolver.getType(uri)
        val extension = if (mime != null) MimeTypeMap.getSingleton().getExtensionFromMimeType(mime)
        else MimeTypeMap.getFileExtensionFromUrl(uri.toString())
        return if (extension.isNullOrEmpty()) "bin" else extension
    }

    /**
     * Creates the media_ folder on demand, so each caller gets a directory that exists.
     */
    private fun rootFile() : File{
        return File(XinYuYouContext.getContext().filesDir, "media_").apply {
            if (!exists()) mkdirs()
        }
    }

    /**
     * Deletes every copied file, then recreates the empty folder.
     */
    fun clear() {
        rootFile().run {
            deleteRecursively()
            mkdirs()
        }
    }

    /**
     * Runs on the library's single-thread executor, so copies run one after another.
     */
    private fun copyUriToFile(uri: Uri, file : File, call : (Boolean) -> Unit){
        ThreadUtils.executeBySingle(object : ThreadUtils.Task<Boolean>(){
            override fun doInBackground() : Boolean {
                return try {
                    XinYuYouContext.getContext().contentResolver.openInputStream(uri)?.use { input ->
                        file.outputStream().use { output ->
                            input.copyTo(output)
                        }
                    }
                    true
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }

            override fun onSuccess(result: Boolean?) {
                // A null result counts as failure.
                call(result ?: false)
            }

            // A cancelled task never calls back, so no result is reported.
            override fun onCancel() {

            }

            override fun onFail(t: Throwable?) {
                Log.d(TAG, "onFail: message ${t?.message}")
                call(false)
            }
        })

    }

    /**
     * A null path becomes an empty string. The duration defaults are used only by the
     * early-failure path.
     */
    private fun sendResult(isSuccess : Boolean, type : String, path: String?, uri : String, mDuration: Long = 0, formatDuration: String = "00:00"){
        CopyManager.getInstance().notifyResult(isSuccess, PickUpMediaEntity(type, path ?: "", uri, mDuration, formatDuration))
    }
}
