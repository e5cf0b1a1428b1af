/*
 * Listener for video uploads: loading starts, then a one-item result.
 */
package com.melrovex.xinyuyou.extra_utils.view

interface FileVideoViewCallBack {
    fun onShowLoading()
    fun onResult(ls: List<String>)
}
