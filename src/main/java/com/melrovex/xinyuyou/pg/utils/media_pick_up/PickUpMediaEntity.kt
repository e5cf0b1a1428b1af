/*
 * Holds the result of one pick: the type tag, the copied file path, the source URI, and the
 * duration in milliseconds and as formatted text.
 */
package com.melrovex.xinyuyou.pg.utils.media_pick_up

data class PickUpMediaEntity(val type : String, val path: String, val localUri: String, val mDuration : Long = 0, val formatDuration : String = "") {

    companion object{
        const val IMAGE = "PickUpMedia_Image"

        const val VIDEO = "PickUpMedia_Video"
    }

    /**
     * Leaves both durations out.
     */
    override fun toString(): String {
        return "PickUpMediaEntity(type='$type', path='$path', localUri='$localUri')"
    }


}
