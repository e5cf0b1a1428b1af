/*
 * Hosts a set of sub-pages in a ViewPager2 with a matching bottom tab bar, choosing the pages by
 * logged-out state and the menu button config. onInitView builds the page list, adds one tab per
 * page with its unread badge, fills the adapter, then selects the start page. The page-change
 * callback and onTabSelected keep the pager and the tab bar in step in both directions. The start
 * page id comes in through the newInstance arguments and is read in onCreate, so it is set before
 * the view is built.
 */
package com.melrovex.xinyuyou.memento.sub_page

import android.os.Bundle
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.memento.sub_page.bag.PresentPackFragment
import com.melrovex.xinyuyou.memento.sub_page.charge.StoreExChangeV2Fragment
import com.melrovex.xinyuyou.memento.sub_page.profile.ProfileFragment
import com.melrovex.xinyuyou.memento.sub_page.service.ServiceV2Fragment
import com.melrovex.xinyuyou.pg.ui_ground.fragment.XinYuYouFragment
import com.melrovex.xinyuyou.pg.views.bottom_bar.BottomBar
import com.melrovex.xinyuyou.pg.views.bottom_bar.BottomBarTab
import com.melrovex.xinyuyou.melrovex.XinYuYou

class PresentPackFrameFragment : XinYuYouFragment(), BottomBar.OnTabSelectedListener {

    /**
     * Page id to open first; it is matched against pageId() of the kept pages, not used as a list
     * position.
     */
    private var mPageIndex = PresentPackFragment.PAGE_ID

    private var mBottomBar: BottomBar? = null
    private var mViewPager: ViewPager2? = null
    private val mFragments: MutableList<XinYuYouFragment> = mutableListOf()
    /**
     * Moves the tab bar when the user swipes; the position check skips the call when the bar
     * already shows that page.
     */
    private val changeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            if (mBottomBar?.currentItemPosition != position) {
                mBottomBar?.setCurrentItem(position)
            }
        }
    }
    private var mAdapter: ViewPagerAdapter? = null
    /**
     * Tab position of the start page; it stays 0 when no kept page has mPageIndex as its id.
     */
    private var mShowIndex = 0

    companion object {
        fun newInstance(mPageIndex: Int): PresentPackFrameFragment {
            val args = Bundle()
            args.putInt("mPageIndex", mPageIndex)
            val fragment = PresentPackFrameFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to PresentPackFragment.PAGE_ID when the fragment was built without arguments.
        mPageIndex = arguments?.getInt("mPageIndex", PresentPackFragment.PAGE_ID) ?: PresentPackFragment.PAGE_ID
    }

    override fun getLayoutId(): Int {
        return R.layout.yt_auth_gift_bag_v2_frame_fragment
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mBottomBar = view.findViewById(R.id.mBottomBar)
        mViewPager = view.findViewById(R.id.mViewPager)
        mAdapter = ViewPagerAdapter(this)
        mViewPager?.adapter = mAdapter
        mViewPager?.setPageTransformer(ViewPagerTransformer())
        mViewPager?.registerOnPageChangeCallback(changeCallback)

        val mPageLSFromLogout =  ( if (
            XinYuYou
                .userEvent().isLogOut()
        ) pageLsV2() else pageLs())
        // Keep only the pages enabled by the menu button config, in config order
        XinYuYou.getConfigurator().gameBackground?.buttonConfigLs?.forEach { buttonEntity ->
            mPageLSFromLogout.forEach {
                // Every page from pageLs or pageLsV2 must implement PresentPackSubPageIdeal, or
                // this cast throws.
                val page = it as PresentPackSubPageIdeal
                if (page.pageId() == buttonEntity.id && !buttonEntity.isOnHide) {
                    mFragments.add(it)
                }
            }
        }

        // A badge shows unless the count for the page id is the string "0", so a page missing from
        // the map also gets a badge.
        val unreadCounts = XinYuYou.getConfigurator().gameReadSatu?.toMap() ?: mapOf()
        var position = mShowIndex
        mFragments.forEach { fragment ->
            val page = fragment as PresentPackSubPageIdeal
            if (mPageIndex == page.pageId()) {
                mShowIndex = position
            }
            position++
            _mActivity.let {
                mBottomBar?.addItem(
                    BottomBarTab(it)
                        .setIconRes(page.icon())
                        .setTitleRes(page.title())
                        .setUnreadCountVisible(unreadCounts[page.pageId().toString()] != "0")
                )
            }
        }
        mAdapter?.addAll(mFragments)
        mBottomBar?.setOnTabSelectedListener(this)
        mBottomBar?.setCurrentItem(mShowIndex)
        // When logged out only the service page is built, and the tab bar frame is hidden.
        if (XinYuYou.userEvent().isLogOut()) {
            view.findViewById<View>(R.id.mBottomBarFrame)?.visibility = View.GONE
        }
    }

    private fun pageLs(): List<XinYuYouFragment> =
        listOf(
            PresentPackFragment.newInstance(),
            ServiceV2Fragment.newInstance(),
            StoreExChangeV2Fragment.newInstance(),
            ProfileFragment.newInstance(),
        )

    private fun pageLsV2(): List<XinYuYouFragment> =
        listOf(
            ServiceV2Fragment.newInstance(),
        )


    override fun onTabReselected(position: Int) {
        //no-op
    }

    override fun onTabUnselected(position: Int) {
        //no-op
    }

    override fun onTabSelected(position: Int, prePosition: Int) {
        mViewPager?.let {
            if (it.currentItem != position) {
                // Jumps without the smooth scroll; the currentItem check skips the call when a
                // swipe has already moved the pager there.
                it.setCurrentItem(position, false)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the pager from calling back into this fragment after it is destroyed.
        mViewPager?.unregisterOnPageChangeCallback(changeCallback)
    }
}
