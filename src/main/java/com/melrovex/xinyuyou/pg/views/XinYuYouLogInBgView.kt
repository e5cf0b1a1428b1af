/*
 * A background view for the login screen that shows a spinner until the game config is present,
 * then loads its SDK background URL into a centre-cropped image.
 */
package com.melrovex.xinyuyou.pg.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.pg.utils.netUrl
import com.melrovex.xinyuyou.pg.xin_models.GameConfigHolder

class XinYuYouLogInBgView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : XinYuYouBgView(context, attrs, defStyle) {


    override fun onGameBackground() {
        val mBgImageView = findViewById<ImageView>(R.id.mBgImageView)
        mBgImageView.scaleType = ImageView.ScaleType.CENTER_CROP

        mLoadingIcon.visibility = View.VISIBLE
        // If no config is loaded yet, the loading icon stays visible and no image is requested. A
        // missing URL is passed as an empty string.
        GameConfigHolder.instance.config?.let { config ->
            mLoadingIcon.visibility = View.GONE
            mBgImageView?.netUrl(config.sdkBackGround ?: "")
        }
    }

    companion object {
        private const val TAG = "mLogInBgView"
    }


}
