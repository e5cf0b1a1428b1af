/*
 * A base for panels that wrap an inflated layout in a ViewPanelView and attach it to a parent
 * ViewGroup. Panels link into a chain through mPreView. Attaching fades the previous view out and
 * this one in. removeFromParent reverses that and calls onReViews on the previous panel.
 * removeAllFromParent walks the chain back until the first panel removes itself. initView and the
 * activity lifecycle observer are set up only on the first attach.
 */
package com.melrovex.xinyuyou.pg.views.abs_view_panel

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewParent
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.melrovex.xinyuyou.pg.utils.goneAlphaAnimation
import com.melrovex.xinyuyou.pg.utils.visibleAlphaAnimation

abstract class AbsViewPanel(val mContext: Context, protected val mParentView: ViewGroup) :
    ViewPanelProxy {
    abstract fun getLayoutId(): Int
    protected var mContentView: ViewPanelView? = null
    private var mTag: String = ""
    private var isInitView = false

    /**
     * This runs in the base constructor, before subclass fields are initialised, so getLayoutId
     * must not read subclass state.
     */
    init {
        mTag = this.javaClass.simpleName
        mContentView = ViewPanelView(mContext).also {
            // A clickable view consumes touches, so taps on the panel don't reach views
            // underneath.
            it.isClickable = true
        }
        // Passing attachToRoot false uses the parent only to build layout params.
        val contentView = LayoutInflater.from(mContext).inflate(getLayoutId(), mParentView, false)
        mContentView?.addView(contentView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }

    /**
     * This adds the view without checking for an existing parent, so the panel must not already be
     * attached.
     */
    override fun addToParent(mProxy: ViewPanelProxy?) {
        mContentView?.mCurrentProxy = mProxy
        mContentView?.mProxy = this
        mContentView?.let {
            mParentView.addView(it, layoutParams())
        }
        enterInAnim(null)
        // Re-adding an already initialised panel skips initView and the observer registration.
        if (!isInitView) {
            initView()
            addObserver()
            isInitView = true
        }
    }

    abstract fun initView()

    override fun addToParent(mPreView: ViewPanelView?) {
        mContentView?.mPreView = mPreView
        mContentView?.mCurrentProxy = this
        mContentView?.mProxy = this
        // The parent check keeps a panel that is already shown from being added twice.
        if (mContentView != null && mContentView?.parent == null) {
            val params = layoutParams()
            mContentView?.layoutParams = params
            mParentView.addView(mContentView, params)
        }
        enterInAnim(mPreView)
        if (!isInitView) {
            initView()
            addObserver()
            isInitView = true
        }
    }

    private fun addObserver() {
        if (mContext is AppCompatActivity) {
            mContext.lifecycle.addObserver(this)
        }
    }

    private fun removeObserver() {
        if (mContext is AppCompatActivity) {
            mContext.lifecycle.removeObserver(this)
        }
    }

    override fun removeFromParent() {
        removeObserver()
        // A panel with a previous view removes only itself. A first panel hands the whole removal
        // to its current proxy.
        if (mContentView?.mPreView != null) {
            exitAnim()
            mContentView?.mPreView?.mProxy?.onReViews()
            onRemove()
        } else {
            mContentView?.mCurrentProxy?.removeAllFromParent()
            mContentView?.mCurrentProxy = null
        }
    }

    protected open fun onRemove() {
        val parent: ViewParent? = mContentView?.parent
        if (parent != null) {
            (parent as ViewGroup).removeView(mContentView)
        }
        mContentView?.mCurrentProxy = null
    }

    protected open fun exitAnim() {
        mContentView?.mPreView?.visibleAlphaAnimation()
        mContentView?.goneAlphaAnimation()
    }

    protected open fun enterInAnim(mPreView: ViewPanelView?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleAlphaAnimation()
    }

    /**
     * For chain A then B (B.mPreView is A's view), B follows A's mCurrentProxy to A. A has no
     * mPreView and is its own current proxy, so onRemove detaches A. For B, only mCurrentProxy is
     * cleared.
     */
    override fun removeAllFromParent() {
        removeObserver()
        if (mContentView?.mPreView != null) {
            mContentView?.mPreView?.mCurrentProxy?.removeAllFromParent()
            mContentView?.mCurrentProxy = null
        } else if (mContentView?.mCurrentProxy === this) {
            // The first panel of its own chain removes itself.
            onRemove()
        } else {
            mContentView?.mCurrentProxy?.removeAllFromParent()
        }
    }

    /**
     * Defaults to wrap-content; subclasses override this to change the size.
     */
    open fun layoutParams(): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(
            WRAP_CONTENT,
            WRAP_CONTENT
        )
    }


}
