/*
 * An LruCache that weighs each entry by the UTF-8 byte length of its CacheEntry json, so maxSize
 * acts as a byte budget.
 */
package app.feed;

import android.util.LruCache;

import kotlin.text.Charsets;

public final class ByteSizeCache extends LruCache {
    @Override
    public final int sizeOf(Object key, Object value) {
        CacheEntry entry = (CacheEntry) value;
        return entry.json.getBytes(Charsets.UTF_8).length;
    }

    public ByteSizeCache(int maxSize) {
        super(maxSize);
    }
}
