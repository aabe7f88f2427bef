package app.feed;

/**
 * Each call to e() builds a new loader with the same store, key and age limit but a new
 * completion, so one instance is never reused across calls.
 */
public final class CacheEntryLoader extends Y1.i_2 implements d2.p_2 {
    public final ContentRepository store;
    public final String cacheKey;
    public final long maxAgeMillis;

    public CacheEntryLoader(ContentRepository store, String cacheKey, long maxAgeMillis, W1.e_2 completion) {
        super(completion);
        this.store = store;
        this.cacheKey = cacheKey;
        this.maxAgeMillis = maxAgeMillis;
    }

    @Override
    public final W1.e_2 e(Object value, W1.e_2 completion) {
        String cacheKey = this.cacheKey;
        long maxAgeMillis = this.maxAgeMillis;
        return new CacheEntryLoader(store, cacheKey, maxAgeMillis, completion);
    }

    @Override
    public final Object h(Object value, Object value1) {
        return ((CacheEntryLoader) e((m2.v_2) value, (W1.e_2) value1)).o(S1.g_2.a);
    }

    // Looks up the entry in memory, then in the local store, and returns it only if it is not older than maxAgeMillis.
    @Override
    public final Object o(Object value) {
        Y0.d_2.y(value);
        ContentRepository store = this.store;
        ByteSizeCache memoryCache = store.memoryCache;
        String cacheKey = this.cacheKey;
        CacheEntry entry;
        // The memory cache is read and written only while holding its own lock.
        synchronized (memoryCache) {
            entry = (CacheEntry) store.memoryCache.get(ContentRepository.cacheKey(store, cacheKey));
        }
        CacheEntry result = null;
        if (entry == null) {
            ContentRepository repository = this.store;
            // On a memory miss, the local store is asked with the same derived key and age limit.
            // A hit is then copied into memory.
            entry = repository.localStore.getFreshEntry(ContentRepository.cacheKey(repository, this.cacheKey), this.maxAgeMillis);
            if (entry != null) {
                ContentRepository repository2 = this.store;
                String cacheKey1 = this.cacheKey;
                synchronized (repository2.memoryCache) {
                    repository2.memoryCache.put(ContentRepository.cacheKey(repository2, cacheKey1), entry);
                }
            } else {
                entry = null;
            }
        }
        if (entry != null) {
            long maxAgeMillis = this.maxAgeMillis;
            long age = System.currentTimeMillis() - entry.storedAt;
            // The age check runs on every hit, including memory hits. A negative age is rejected
            // too. Example: stored 800 ms ago with maxAgeMillis 500 gives null.
            if (0L <= age && age <= maxAgeMillis) {
                result = entry;
            }
        }
        return result;
    }
}
