/*
 * Serves a list of ready-made fragment instances to ViewPager2, and addAll replaces the whole list
 * and refreshes the pager.
 */
package com.melrovex.xinyuyou.memento.sub_page

import androidx.fragment.app.Fragment
import androidx.fragment.app.commitNow
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPagerAdapter(
    private val fragment: Fragment
) : FragmentStateAdapter(fragment) {

    private val mLs: MutableList<Fragment> = mutableListOf()

    override fun getItemCount(): Int {
        return mLs.size
    }

    override fun createFragment(position: Int): Fragment {
        // Returns the stored instance instead of building a new one, so each page is the object
        // the frame created.
        return mLs[position]
    }

    // Items are told apart by fragment, not by position, so a new list makes new pages.
    override fun getItemId(position: Int): Long {
        return mLs[position].hashCode().toLong()
    }

    override fun containsItem(itemId: Long): Boolean {
        // Must agree with getItemId so the adapter can tell which saved fragments still belong to
        // the list.
        return mLs.any { it.hashCode().toLong() == itemId }
    }

    fun addAll(ls: Collection<Fragment>) {
        removeAllFragments()
        mLs.addAll(ls)
        notifyDataSetChanged()
    }

    private fun removeAllFragments() {
        if (mLs.isEmpty()) return
        mLs.toList().forEach {
            mLs.remove(it)
            removeFragmentInternal(it)
        }
        mLs.clear()
    }

    private fun removeFragmentInternal(page: Fragment) {
        // commitNow removes the old page from the host's child fragment manager at once, before
        // addAll adds the new list.
        fragment.childFragmentManager.commitNow { remove(page) }
    }
}
