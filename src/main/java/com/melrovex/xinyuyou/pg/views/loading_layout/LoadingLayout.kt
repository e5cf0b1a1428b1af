package com.melrovex.xinyuyou.pg.views.loading_layout

import android.content.Context
import android.util.AttributeSet

import com.melrovex.xinyuyou.pg.views.statelayout.StateLayout

/**
 * The same state layout under the name the sign-in and payment screens use.
 */
class LoadingLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : StateLayout(context, attrs, defStyle)
