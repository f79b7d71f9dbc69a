/*
 * Keeps decoded bitmaps in one LRU cache shared by every BitmapManager, limited by total bitmap
 * bytes.
 */
package com.zaldelia.utils.bitmap

import android.graphics.Bitmap
import android.util.LruCache

import com.zaldelia.utils.BitmapUtil

class BitmapManager {
    class BitmapPool(maxSize: Int) : LruCache<String, Bitmap>(maxSize) {
        override fun sizeOf(key: String, value: Bitmap) = value.byteCount
    }

    companion object {
        private val MAX_MEMORY = Runtime.getRuntime().maxMemory().toInt()
        /**
         * The budget is an eighth of the heap limit; for example, a 256 MB heap gives 32 MB.
         */
        private val INSTANCE = BitmapPool(MAX_MEMORY / 8)
    }


    fun clearCache() {
        // Values are copied before evictAll so they can still be recycled once they leave the
        // cache.
        val values = mutableListOf<Bitmap>().apply {
            addAll(INSTANCE.snapshot().values)
        }
        INSTANCE.evictAll()
        values.forEach { BitmapUtil.recycle(it) }
    }

    operator fun get(key: String): Bitmap? {
        return INSTANCE[key]
    }

    fun put(key: String, bitmap: Bitmap) {
        // An existing entry is kept, so the first bitmap stored under a key wins.
        if (get(key) == null) {
            INSTANCE.put(key, bitmap)
        }
    }
}
