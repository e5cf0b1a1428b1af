package com.melrovex.xinyuyou.pg.views.statelayout

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.melrovex.xinyuyou.R

/**
 * Shows its own children (the content) or, laid over them, a loading, empty or error state. The
 * state view is inflated on the first show call and brought to the front each time it is shown.
 * The error state offers a retry button only when a retry listener is set.
 */
open class StateLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private var emptyText: CharSequence = context.getString(R.string.yt_auth_state_empty)
    private var errorText: CharSequence = context.getString(R.string.yt_auth_state_error)
    private var retryListener: (() -> Unit)? = null
    private var noBackground = false

    private var mStateView: View? = null
    private var mStateBackground: Drawable? = null

    fun showContent() {
        mStateView?.visibility = View.GONE
    }

    fun showLoading() {
        show(true, null, false)
    }

    fun showEmpty() {
        show(false, emptyText, false)
    }

    fun showError() {
        show(false, errorText, retryListener != null)
    }

    /**
     * A null text keeps the default one.
     */
    fun setMEmptyText(text: CharSequence?) {
        emptyText = text ?: context.getString(R.string.yt_auth_state_empty)
    }

    // An empty text (a request cancelled with no message) keeps the default one too.
    fun setMErrorText(text: CharSequence?) {
        errorText = text?.ifEmpty { null } ?: context.getString(R.string.yt_auth_state_error)
    }

    fun setErrorTextEx(text: CharSequence?) {
        setMErrorText(text)
    }

    /**
     * With true the states are drawn without their backdrop, over whatever lies behind.
     */
    fun setNoBackground(noBackground: Boolean) {
        this.noBackground = noBackground
        mStateView?.background = if (noBackground) null else mStateBackground
    }

    /**
     * Runs when the error state's retry button is tapped; the listener starts the request again.
     */
    fun setRetryListener(listener: () -> Unit) {
        retryListener = listener
    }

    private fun stateView(): View = mStateView ?: LayoutInflater.from(context)
        .inflate(R.layout.yt_auth_state_view, this, false).also {
            mStateBackground = it.background
            if (noBackground) it.background = null
            it.findViewById<View>(R.id.yt_auth_state_retry).setOnClickListener {
                retryListener?.invoke()
            }
            mStateView = it
            addView(it)
        }

    private fun show(loading: Boolean, text: CharSequence?, retry: Boolean) {
        val view = stateView()
        view.findViewById<View>(R.id.yt_auth_state_progress).visibility =
            if (loading) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.yt_auth_state_text).apply {
            visibility = if (text == null) View.GONE else View.VISIBLE
            this.text = text
        }
        view.findViewById<View>(R.id.yt_auth_state_retry).visibility =
            if (retry) View.VISIBLE else View.GONE
        view.visibility = View.VISIBLE
        // Content added after the state view would otherwise be drawn over it.
        view.bringToFront()
    }
}
