package app.feed

import android.graphics.Bitmap
import android.util.LruCache

/**
 * Cover bitmaps kept in memory by URL, weighed by their byte count up to 8 MB. Clear cache
 * empties it with evictAll().
 */
object CoverRepository {
    private val covers = object : LruCache<String, Bitmap>(8 * 1024 * 1024) {
        override fun sizeOf(key: String, value: Bitmap) = value.byteCount
    }

    fun evictAll() = covers.evictAll()
}
