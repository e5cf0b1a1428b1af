/*
 * Callbacks for progress, a finished file (null when none) or failure.
 */
package com.melrovex.xinyuyou.extra_utils.trade.ui

import java.io.File

interface OnDownloadListener {
    fun onDownloading(progress: Int)
    fun onDownloadSuccess(file: File?)
    fun onDownloadFailed()
}
