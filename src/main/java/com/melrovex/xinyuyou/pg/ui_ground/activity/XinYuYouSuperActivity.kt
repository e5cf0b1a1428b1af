package com.melrovex.xinyuyou.pg.ui_ground.activity

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity

/**
 * Every back press (key, gesture or onBackPressed) reaches onBackPressedSupport, which screens
 * override. Its default is the usual handling: the fragment back stack first, then finish.
 */
open class XinYuYouSuperActivity : AppCompatActivity() {

    private val mBackCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            onBackPressedSupport()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(this, mBackCallback)
    }

    open fun onBackPressedSupport() {
        // Steps aside for one dispatch, so the callbacks registered before it, or finish(), run.
        mBackCallback.isEnabled = false
        onBackPressedDispatcher.onBackPressed()
        mBackCallback.isEnabled = true
    }
}
