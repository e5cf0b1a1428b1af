/*
 * Opens the system GetContent picker for images or videos and forwards a chosen URI to
 * FileCopyHelper. setType fixes the MIME filter. launch registers a result callback on the
 * activity's registry under this instance's key, then starts the picker unless the activity was
 * restored.
 */
package com.melrovex.xinyuyou.pg.utils.media_pick_up

import android.net.Uri
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

@Suppress("DEPRECATION")
class PickUpHelper{

    companion object{
        private const val TAG = "PickUpHelper"
    }

    private var mType : String = ""
    /**
     * The key is fixed per instance, so every launch through one helper reuses it. createKey
     * yields "PickUpHelper_" plus five letters, each from 'a' to 'y', since the offset runs 0 to
     * 24.
     */
    private val mKey = createKey()
    fun setType(type : String) : PickUpHelper{
        mType = type
        return this
    }

    fun onGetContent(
        activity: AppCompatActivity,
        callback: (Uri?) -> Unit
    ): ActivityResultLauncher<String> {
        // Registers straight on the registry under this helper's key, rather than through
        // registerForActivityResult, so a recreated activity gets the result of the earlier launch.
        return activity.activityResultRegistry.register(
            mKey,
            ActivityResultContracts.GetContent()
        ) { callback(it) }
    }
    private fun createKey() : String{
        return "PickUpHelper_" + (1..5)
            .map { (97 + (Math.random() * 25).toInt()).toChar() }
            .joinToString("")
    }
    private fun shouldUsePhotoPicker(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU // API 33+
    }

    fun launch(activity: AppCompatActivity, isAutoFinish : Boolean = false, isRestored : Boolean = false){
        // A null URI means nothing was chosen, so no copy starts.
        var launcher = onGetContent(activity) {
            it?.let {
                handleUri(it)
            }
            if (isAutoFinish) activity.finish()
        }
        // Any type other than VIDEO, including the empty default, filters for images.
        val input = when (mType) {
            PickUpMediaEntity.IMAGE -> {
                "image/*"
            }

            PickUpMediaEntity.VIDEO -> {
                "video/*"
            }

            else -> {
                "image/*"
            }
        }
        // A recreated activity waits for the picker it opened before.
        if (!isRestored) launcher.launch(input)
    }

    private fun handleUri(uri : Uri) {
        FileCopyHelper.getInstance().onHandleWork(uri, mType)
    }



}
