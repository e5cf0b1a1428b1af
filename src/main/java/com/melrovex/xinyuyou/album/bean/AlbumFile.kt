package com.melrovex.xinyuyou.album.bean

/**
 * One picked file. path is the app's own copy of it; two entries are equal when they come from
 * the same picked item (its source uri), since every pick makes a new copy.
 */
class AlbumFile(val path: String?, private val uri: String) {

    override fun equals(other: Any?): Boolean = other is AlbumFile && other.uri == uri

    override fun hashCode(): Int = uri.hashCode()
}
