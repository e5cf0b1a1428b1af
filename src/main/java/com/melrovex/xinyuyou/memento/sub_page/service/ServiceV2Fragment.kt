package com.melrovex.xinyuyou.memento.sub_page.service

import android.view.View
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.memento.sub_page.PresentPackSubPageIdeal
import com.melrovex.xinyuyou.pg.ui_ground.fragment.XinYuYouFragment

/**
 * The customer service page, the only page a logged-out user gets.
 */
class ServiceV2Fragment : XinYuYouFragment(), PresentPackSubPageIdeal {

    override fun getLayoutId(): Int = R.layout.yt_auth_center_service_fragment

    override fun icon(): Int = R.drawable.yt_auth_center_ic_service

    override fun title(): Int = R.string.yt_auth_center_service

    override fun pageId(): Int = PAGE_ID

    override fun onRootView(): View = requireView()

    companion object {
        /**
         * Matches the id of this page's entry in the game config's buttonConfigLs.
         */
        const val PAGE_ID = 2

        fun newInstance(): ServiceV2Fragment = ServiceV2Fragment()
    }
}
