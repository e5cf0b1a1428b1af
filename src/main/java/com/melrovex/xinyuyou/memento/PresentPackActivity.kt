/*
 * Opens the user centre as its own activity and shows PresentPackFrameFragment in
 * mPresentPackContainer, opened at the page id carried in the "mPageIndex" extra. Both public
 * entry functions go through entry(), so the extra name written there must match the one onCreate
 * reads.
 */
package com.melrovex.xinyuyou.memento

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.memento.sub_page.PresentPackFrameFragment
import com.melrovex.xinyuyou.memento.sub_page.bag.PresentPackFragment
import com.melrovex.xinyuyou.memento.sub_page.service.ServiceV2Fragment
import com.melrovex.xinyuyou.pg.ui_ground.activity.XinYuYouActivity

/**
 * The user centre: hosts PresentPackFrameFragment opened at a page id. Pages started over it
 * (password setting) go into the same container.
 */
class PresentPackActivity : XinYuYouActivity() {

    companion object {
        @JvmStatic
        fun entryUserCenter(mActivity: Activity, mPageIndex: Int = PresentPackFragment.PAGE_ID) {
            entry(mActivity, mPageIndex)
        }

        @JvmStatic
        fun entryService(mActivity: Activity) {
            entry(mActivity, ServiceV2Fragment.PAGE_ID)
        }

        private fun entry(mActivity: Activity, mPageIndex: Int) {
            mActivity.startActivity(
                Intent(mActivity, PresentPackActivity::class.java).putExtra("mPageIndex", mPageIndex)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.yt_auth_present_pack_activity)
        // Finishing closes the whole centre, including any password page added over the frame.
        findViewById<View>(R.id.mPresentPackClose).setOnClickListener { finish() }
        // After a recreation the fragment manager restores the frame itself.
        if (savedInstanceState == null) {
            // A missing extra falls back to the gift pack page, id 1; entryService passes
            // ServiceV2Fragment's id 2 instead.
            val mPageIndex = intent.getIntExtra("mPageIndex", PresentPackFragment.PAGE_ID)
            supportFragmentManager.beginTransaction()
                .add(R.id.mPresentPackContainer, PresentPackFrameFragment.newInstance(mPageIndex))
                .commit()
        }
    }
}
