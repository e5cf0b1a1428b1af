package com.melrovex.xinyuyou.memento.sub_page

import android.view.View
import androidx.viewpager2.widget.ViewPager2

class ViewPagerTransformer : ViewPager2.PageTransformer {

    private val mMaxRotation: Float = 90f

    // Cube-like rotation: the left page pivots on its right edge, the right page on its left edge
    override fun transformPage(page: View, position: Float) {
        // Pages more than one position to the right are left unchanged.
        when {
            position <= 0F -> {
                page.pivotX = page.measuredWidth * 1F
                page.pivotY = page.measuredHeight * .5F
                // The page rotates from 0 to -90 degrees as it leaves. For example, position -0.5
                // gives -45 degrees.
                page.rotationY = mMaxRotation * position
            }
            position <= 1F -> {
                page.pivotX = 0F
                page.pivotY = page.measuredHeight * .5F
                page.rotationY = mMaxRotation * position
            }
        }
    }

}
