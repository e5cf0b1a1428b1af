package com.melrovex.xinyuyou.pg.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.LayoutRes

import coil.decode.VideoFrameDecoder
import coil.load
import coil.request.videoFrameMillis

import com.blankj.utilcode.util.ActivityUtils

/**
 * Hides the status and navigation bars of the activity behind context (immersive: a swipe shows
 * them for a moment).
 */
@Suppress("DEPRECATION")
fun hideSysUI(context: Context?) {
    val window = context?.let { ActivityUtils.getActivityByContext(it) }?.window ?: return
    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
}

@JvmName("hideSysUIOf")
fun Context.hideSysUI() {
    hideSysUI(this)
}

/**
 * Shows the view, fading it in over duration ms.
 */
fun View.visibleAlphaAnimation(duration: Long = 300) {
    animate().cancel()
    visibility = View.VISIBLE
    alpha = 0f
    animate().alpha(1f).setDuration(duration).start()
}

/**
 * Fades the view out over duration ms, then makes it GONE (not if the fade is cancelled).
 */
fun View.goneAlphaAnimation(duration: Long = 300) {
    animate().cancel()
    animate().alpha(0f).setDuration(duration).withEndAction {
        visibility = View.GONE
        alpha = 1f
    }.start()
}

fun ViewGroup.inflate(@LayoutRes layoutId: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)

/**
 * Loads the picture at url, cross-fading it in.
 */
fun ImageView.netUrl(url: String) {
    load(url) { crossfade(true) }
}

/**
 * Loads the picture at url as it is, without a fade.
 */
fun ImageView.netUrlNor(url: String) {
    load(url)
}

/**
 * Shows the first frame of the video at url.
 */
fun ImageView.netVideoUrl(url: String) {
    val frameDecoder = VideoFrameDecoder(context)
    load(url) {
        decoder(frameDecoder)
        videoFrameMillis(0)
    }
}

/**
 * requestLayout, posted when a layout pass is running (a request made then would be dropped).
 */
fun View.safeRequestLayout() {
    if (isInLayout) post { requestLayout() } else requestLayout()
}
