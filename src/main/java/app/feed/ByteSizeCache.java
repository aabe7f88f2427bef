package app.feed;

import android.util.LruCache;

/**
 * Entries are weighed by encoded JSON byte length, so maxSize is a byte budget, not an entry
 * count.
 */
public final class ByteSizeCache extends LruCache {
    @Override
    public final int sizeOf(Object key, Object value) {
        CacheEntry entry = (CacheEntry) value;
        return entry.json.getBytes(l2.a.a).length;
    }

    public ByteSizeCache(int maxSize) {
        super(maxSize);
    }
}
