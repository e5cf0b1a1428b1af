// Stand-in for AndroidAutoSize (not served here): a screen or fragment that names its own design size.
package me.jessyan.autosize.internal

interface CustomAdapt {
    /** true: density from the screen width; false: from the screen height. */
    fun isBaseOnWidth(): Boolean

    /** The design's width (or height, see isBaseOnWidth) in dp. */
    fun getSizeInDp(): Float
}
