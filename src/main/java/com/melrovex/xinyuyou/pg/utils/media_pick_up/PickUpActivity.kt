/*
 * Hosts the system content picker behind a bare activity that shows only a centered spinner.
 * imageEntry and videoEntry start it with a type extra. onCreate reads that type and hands it to
 * the helper from PickUpMediaHolder, which launches the picker and finishes this activity once the
 * picker returns.
 */
package com.melrovex.xinyuyou.pg.utils.media_pick_up

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.blankj.utilcode.util.SizeUtils
import com.melrovex.xinyuyou.pg.ui_ground.activity.XinYuYouActivity

class PickUpActivity : XinYuYouActivity(){

    companion object{
        private const val TAG = "PickUpActivity"

        fun imageEntry(context: Context){
            entry(context, PickUpMediaEntity.IMAGE)
        }

        fun videoEntry(context: Context){
            entry(context, PickUpMediaEntity.VIDEO)
        }

        /**
         * The type travels under the "type" extra, which onCreate reads back.
         */
        private fun entry(context: Context, type: String){
            val intent = Intent(context, PickUpActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }

    }

    private var type : String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A full-screen frame lets a tap anywhere close the activity while the picker is pending.
        // The spinner is 46 dp square.
        setContentView(FrameLayout(this@PickUpActivity).apply {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setOnClickListener { this@PickUpActivity.finish() }
            addView(
                ProgressBar(this@PickUpActivity, null, android.R.attr.progressBarStyle),
                FrameLayout.LayoutParams(SizeUtils.dp2px(46f), SizeUtils.dp2px(46f),
                    Gravity.CENTER
                )
            )
        })
        // A missing extra falls back to image picking.
        type = intent.getStringExtra("type") ?: PickUpMediaEntity.IMAGE
        // If the holder gives no helper, no picker opens. Passing true finishes this activity when
        // the picker returns, whether or not something was picked; a recreated one opens none.
        PickUpMediaHolder.getInstance().getAboutPickUpHelper()?.setType(type)?.launch(this, true, savedInstanceState != null)
    }
}
