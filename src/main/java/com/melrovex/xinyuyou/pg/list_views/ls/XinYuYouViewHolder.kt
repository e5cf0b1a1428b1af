/*
 * Adds chainable setters to the adapter library's BaseViewHolder. Each setter finds a child view
 * by id, changes its visibility, text, image source, selection or checked state, and returns this
 * same holder. Because every setter returns XinYuYouViewHolder, a chain of calls can mix these
 * setters with the base ones.
 */
package com.melrovex.xinyuyou.pg.list_views.ls

import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrovex.xinyuyou.pg.utils.JssSpannableString
import com.melrovex.xinyuyou.pg.utils.netUrl
import com.melrovex.xinyuyou.pg.utils.netUrlNor
import com.melrovex.xinyuyou.pg.utils.netVideoUrl
import com.melrovex.xinyuyou.pg.utils.safeRequestLayout

class XinYuYouViewHolder(view: View) : BaseViewHolder(view) {
    fun setViewVisible(viewId: Int, visible: Boolean): XinYuYouViewHolder {
        // GONE hides the view and gives up its layout space, so the views next to it can move into
        // that space.
        getView<View>(viewId)?.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    /**
     * Unlike setViewVisible, this uses INVISIBLE, which hides the view but keeps its space in the
     * layout.
     */
    fun setViewVisible22(viewId: Int, visible: Boolean): XinYuYouViewHolder {
        getView<View>(viewId)?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        return this
    }

    fun setText(viewId: Int, value: String?): XinYuYouViewHolder {
        getView<TextView>(viewId)?.text = value
        // Asks for a new layout after the text changes, so the view is measured again for the new
        // text length.
        getView<TextView>(viewId).requestLayout()
        return this
    }

    fun setViewRequestLayout(viewId: Int): XinYuYouViewHolder {
        getView<View>(viewId).safeRequestLayout()
        return this
    }

    /**
     * Overrides the base CharSequence setter only to return XinYuYouViewHolder, so a chain keeps
     * access to the methods here.
     */
    override fun setText(viewId: Int, value: CharSequence?): XinYuYouViewHolder {
        getView<TextView>(viewId)?.text = value
        return this
    }

    fun setText(viewId: Int, value: SpannableString): XinYuYouViewHolder {
        val view = getView<TextView>(viewId)
        // The TextView switches to a software layer before it gets the spannable text, so it draws
        // that text without hardware acceleration.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        view?.text = value
        return this
    }

    fun setHtmlText(viewId: Int, value: String?): XinYuYouViewHolder {
        getView<TextView>(viewId).apply {
            // takeIf gives the TextView on API 24 (N) and above, where the flagged fromHtml runs.
            // On older versions it gives null, so the elvis falls back to the one-argument
            // overload. A null value turns into empty text on both paths.
            text = takeIf { Build.VERSION.SDK_INT >= Build.VERSION_CODES.N }?.run {
                Html.fromHtml(
                    value ?: "",
                    Html.FROM_HTML_MODE_LEGACY,
                    null, null
                )
            } ?: Html.fromHtml(value ?: "")
        }
        return this
    }

    /**
     * strId is a string resource id, not a number to show.
     */
    override fun setText(viewId: Int, strId: Int): XinYuYouViewHolder {
        getView<TextView>(viewId).setText(strId)
        return this
    }

    fun setTextGravity(viewId: Int, gravity: Int): XinYuYouViewHolder {
        getView<TextView>(viewId)?.gravity = gravity
        return this
    }

    fun setJsVisible(viewId: Int, visible: Boolean): XinYuYouViewHolder {
        // This works the same as setViewVisible: GONE when visible is false.
        getView<View>(viewId)?.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setImageNetUrlNor(viewId: Int, url: String?): XinYuYouViewHolder {
        // A null url is passed on as an empty string, so the loader always gets a non-null value.
        getView<ImageView>(viewId).netUrlNor(url ?: "")
        return this
    }

    fun setImageNetUrl(viewId: Int, url: String?): XinYuYouViewHolder {
        getView<ImageView>(viewId).netUrl(url ?: "")
        return this
    }

    fun setVideoNetUrl(viewId: Int, url: String?): XinYuYouViewHolder {
        getView<ImageView>(viewId).netVideoUrl(url ?: "")
        return this
    }

    /**
     * Kotlin picks this overload over the CharSequence one only when the argument's static type is
     * JssSpannableString.
     */
    fun setText(viewId: Int, value: JssSpannableString): XinYuYouViewHolder {
        getView<TextView>(viewId).text = value
        return this
    }

    fun setViewSelect(viewId: Int, isSelected: Boolean): XinYuYouViewHolder {
        getView<View>(viewId).isSelected = isSelected
        return this
    }

    fun setCheckBoxChecked(viewId: Int, isChecked: Boolean): XinYuYouViewHolder {
        getView<CheckBox>(viewId).isChecked = isChecked
        return this
    }
}
