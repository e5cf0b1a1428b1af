package com.melrovex.xinyuyou.pg.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.pg.utils.callback.CallbackManager
import com.melrovex.xinyuyou.pg.utils.netUrl
import com.melrovex.xinyuyou.pg.xin_core.XinYuYouKeel

/**
 * The game's background picture with a loading icon over it until the game config is known.
 * onGameBackground runs when the view is attached and again each time KKThreadProxy reports the
 * game config ("GameApi"); subclasses pick the picture from another source.
 */
open class XinYuYouBgView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    val mBgImageView: ImageView
    val mLoadingIcon: View

    init {
        LayoutInflater.from(context).inflate(R.layout.yt_auth_bg_view, this, true)
        mBgImageView = findViewById(R.id.mBgImageView)
        mLoadingIcon = findViewById(R.id.mLoadingIcon)
        // Posted: the report may come from a worker thread.
        CallbackManager.getInstance().addCallback("GameApi") {
            post { onGameBackground() }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onGameBackground()
    }

    /**
     * Shows the configurator's sdkBackGround once the game config is there.
     */
    open fun onGameBackground() {
        mLoadingIcon.visibility = View.VISIBLE
        XinYuYouKeel.getInstance().gameBackground?.let { config ->
            mLoadingIcon.visibility = View.GONE
            mBgImageView.netUrl(config.sdkBackGround ?: "")
        }
    }
}
