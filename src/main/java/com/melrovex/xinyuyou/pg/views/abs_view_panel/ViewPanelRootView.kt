/*
 * A FrameLayout that hosts panels. It builds a panel by reflection or takes an existing instance,
 * attaches it through the proxy overload of addToParent, and finds the topmost panel view.
 */
package com.melrovex.xinyuyou.pg.views.abs_view_panel

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver

import java.lang.reflect.Constructor

open class ViewPanelRootView @JvmOverloads constructor(context: Context,
                                                       attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    fun addViewHolder(mProxy: ViewPanelProxy?, mClazz: Class<out AbsViewPanel>){
        try {
            // The class needs a public (Context, ViewGroup) constructor. Any failure is printed
            // and swallowed, and no panel is added.
            val constructor: Constructor<out AbsViewPanel?> = mClazz.getConstructor(Context::class.java, ViewGroup::class.java)
            val mAbsViewHolder = constructor.newInstance(context,this) as AbsViewPanel
            mAbsViewHolder.addToParent(mProxy)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    fun addViewHolder(mProxy: ViewPanelProxy?, mAbsViewPanel: AbsViewPanel){
        mAbsViewPanel.addToParent(mProxy)
    }

    fun getLastViewHolderContentView():ViewPanelView?{
        // Children are scanned from the last one, which is drawn on top, and the first
        // ViewPanelView found is returned. The result is null when there is none.
        return (childCount-1 downTo 0).mapNotNull{getChildAt(it) as? ViewPanelView}.firstOrNull()
    }

    fun removeObserver(observer: LifecycleObserver){
        if(context is AppCompatActivity){
            (context as AppCompatActivity).lifecycle.removeObserver(observer)
        }
    }


}
