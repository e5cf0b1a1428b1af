/*
 * The user centre's store page, id 3: it supplies the layout, tab icon and title resources and the
 * page id that PresentPackSubPageIdeal asks for.
 */
package com.melrovex.xinyuyou.memento.sub_page.charge

import android.view.View
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.memento.sub_page.PresentPackSubPageIdeal
import com.melrovex.xinyuyou.pg.ui_ground.fragment.XinYuYouFragment

/**
 * The store page.
 */
class StoreExChangeV2Fragment : XinYuYouFragment(), PresentPackSubPageIdeal {

    override fun getLayoutId(): Int = R.layout.yt_auth_center_charge_fragment

    override fun icon(): Int = R.drawable.yt_auth_center_ic_charge

    override fun title(): Int = R.string.yt_auth_center_charge

    override fun pageId(): Int = PAGE_ID

    /**
     * requireView() throws when called before the view is created or after it is destroyed.
     */
    override fun onRootView(): View = requireView()

    companion object {
        /**
         * Matches the id of this page's entry in the game config's buttonConfigLs.
         */
        const val PAGE_ID = 3

        fun newInstance(): StoreExChangeV2Fragment = StoreExChangeV2Fragment()
    }
}
