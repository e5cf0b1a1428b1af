package com.melrovex.xinyuyou.pg.ui_ground.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Base page: inflates getLayoutId() and hands the view to onInitView.
 */
abstract class XinYuYouFragment : Fragment() {

    /**
     * The host activity, set from onAttach on.
     */
    protected lateinit var _mActivity: FragmentActivity

    abstract fun getLayoutId(): Int

    override fun onAttach(context: Context) {
        super.onAttach(context)
        _mActivity = requireActivity()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onInitView(view, savedInstanceState)
    }

    open fun onInitView(view: View, savedInstanceState: Bundle?) {
    }

    /**
     * Leaves this page: undoes the last back-stack entry of the manager that holds it.
     */
    fun pop() {
        parentFragmentManager.popBackStack()
    }
}
