package com.melrovex.xinyuyou.memento.sub_page.bag

import android.view.View
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.memento.sub_page.PresentPackSubPageIdeal
import com.melrovex.xinyuyou.pg.ui_ground.fragment.XinYuYouFragment

/**
 * The gift pack page, the user centre's default page (id 1).
 */
class PresentPackFragment : XinYuYouFragment(), PresentPackSubPageIdeal {

    override fun getLayoutId(): Int = R.layout.yt_auth_center_bag_fragment

    override fun icon(): Int = R.drawable.yt_auth_center_ic_bag

    override fun title(): Int = R.string.yt_auth_center_bag

    override fun pageId(): Int = PAGE_ID

    override fun onRootView(): View = requireView()

    companion object {
        /**
         * Matches the id of this page's entry in the game config's buttonConfigLs.
         */
        const val PAGE_ID = 1

        fun newInstance(): PresentPackFragment = PresentPackFragment()
    }
}
