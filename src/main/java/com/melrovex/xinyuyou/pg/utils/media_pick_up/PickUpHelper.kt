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
    fun setType(type : String) : PickUpHelper{
        mType = type
        return this
    }

    fun onGetContent(
        activity: AppCompatActivity,
        callback: (Uri?) -> Unit
    ): ActivityResultLauncher<String> {
        // Registers straight on the registry under a new key for each launch, rather than through
        // registerForActivityResult.
        return activity.activityResultRegistry.register(
            createKey(),
            ActivityResultContracts.GetContent()
        ) { callback(it) }
    }
    /**
     * Gives five random letters from 'a' to 'y', because 97 + (0..24) never reaches 'z'.
     */
    private fun createKey() : String{
        return "PickUpHelper_" + (1..5)
            .map { (97 + (Math.random() * 25).toInt()).toChar() }
            .joinToString("")
    }
    private fun shouldUsePhotoPicker(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU // API 33+
    }

    fun launch(activity: AppCompatActivity, isAutoFinish : Boolean = false){
        // A cancelled pick gives a null uri, which is skipped; the auto-finish still happens.
        var launcher = onGetContent(activity) {
            it?.let {
                handleUri(it)
            }
            if (isAutoFinish) activity.finish()
        }
        // Any type other than VIDEO asks for images.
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
        launcher.launch(input)
    }

    private fun handleUri(uri : Uri) {
        FileCopyHelper.getInstance().onHandleWork(uri, mType)
    }



}
