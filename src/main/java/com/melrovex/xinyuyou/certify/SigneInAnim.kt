/*
 * Plays the slide-in and slide-out animations used when one auth panel replaces another. Entering
 * hides the previous view, animates the current one in, and then marks the previous view GONE.
 * Exiting passes 0 to visibleAlphaAnimation on the previous view and animates the current one out.
 * Both directions run a 500 ms view animation that keeps its final state, and their start and end
 * callbacks are posted to the main thread.
 */
package com.melrovex.xinyuyou.certify

import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.AnticipateOvershootInterpolator
import androidx.arch.core.executor.ArchTaskExecutor
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.pg.utils.visibleAlphaAnimation
import com.melrovex.xinyuyou.pg.views.abs_view_panel.ViewPanelView
import com.melrovex.xinyuyou.melrovex.XinYuYou

object SigneInAnim {

    /**
     * The previous view goes INVISIBLE at once and becomes GONE only after the enter animation
     * ends, so it keeps its layout space until then.
     */
    fun enterInAnim(mContentView: ViewPanelView?) {
        mContentView?.getMPreView()?.visibility = View.INVISIBLE

        onOpen(mContentView) {
            mContentView?.getMPreView()?.visibility = View.GONE
        }
    }

    /**
     * onEnd runs on the main thread after the exit animation finishes; no start callback is passed
     * to onClose.
     */
    fun exitAnim(mContentView: ViewPanelView?, onEnd: (() -> Unit)? = null) {
        mContentView?.getMPreView()?.visibleAlphaAnimation(0)

        onClose(mContentView, null, onEnd)
    }


    private fun onOpen(mView: View?, onEnd: (() -> Unit)? = null) {

        if (mView == null) return

        // An animation on a view that is not visible would not be seen, so the view is made
        // visible first.
        if (mView.visibility != View.VISIBLE)
            mView.visibility = View.VISIBLE

        AnimationUtils.loadAnimation(
            XinYuYou.getContext(),
            R.anim.yt_auth_login_enter
        ).apply {
            // fillAfter keeps the last frame applied after the run, and the duration set here
            // overrides the one in the animation resource.
            fillAfter = true
            interpolator = AnticipateOvershootInterpolator()
            duration = 500
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) = Unit
                override fun onAnimationEnd(animation: Animation?) {

                    // Posting through ArchTaskExecutor runs onEnd on the main thread, whatever
                    // thread delivers this listener call.
                    ArchTaskExecutor.getInstance().executeOnMainThread {
                        onEnd?.invoke()
                    }

                }

                override fun onAnimationRepeat(animation: Animation?) = Unit

            })
            mView.startAnimation(this)
        }

    }

    private fun onClose(mView: View?, onStart: (() -> Unit)? = null, onEnd: (() -> Unit)? = null) {

        if (mView == null) return

        if (mView.visibility != View.VISIBLE)
            mView.visibility = View.VISIBLE

        AnimationUtils.loadAnimation(
            XinYuYou.getContext(),
            R.anim.yt_auth_login_exite
        ).apply {
            fillAfter = true
            interpolator = AccelerateInterpolator()
            duration = 500
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    ArchTaskExecutor.getInstance().executeOnMainThread {
                        onStart?.invoke()

                    }
                }

                override fun onAnimationEnd(animation: Animation?) {
                    ArchTaskExecutor.getInstance().executeOnMainThread {
                        onEnd?.invoke()

                    }
                }

                override fun onAnimationRepeat(animation: Animation?) = Unit

            })
            mView.startAnimation(this)
        }

    }
}
