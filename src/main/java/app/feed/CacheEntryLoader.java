package app.feed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Each call to create() builds a new loader with the same store, key and age limit but a new
 * completion, so one instance is never reused across calls.
 */
public final class CacheEntryLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ContentRepository store;
    public final String cacheKey;
    public final long maxAgeMillis;

    public CacheEntryLoader(ContentRepository store, String cacheKey, long maxAgeMillis, Continuation completion) {
        super(2, completion);
        this.store = store;
        this.cacheKey = cacheKey;
        this.maxAgeMillis = maxAgeMillis;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        String cacheKey = this.cacheKey;
        long maxAgeMillis = this.maxAgeMillis;
        return new CacheEntryLoader(store, cacheKey, maxAgeMillis, completion);
    }

    @Override
    public final Object invoke(Object value, Object value1) {
        return ((CacheEntryLoader) create((CoroutineScope) value, (Continuation) value1)).invokeSuspend(Unit.INSTANCE);
    }

    // Looks up the entry in memory, then in the local store, and returns it only if it is not older than maxAgeMillis.
    @Override
    public final Object invokeSuspend(Object value) {
        ResultKt.throwOnFailure(value);
        ContentRepository store = this.store;
        ByteSizeCache memoryCache = store.memoryCache;
        String cacheKey = this.cacheKey;
        CacheEntry entry;
        // The memory cache is read and written only while holding its own lock.
        synchronized (memoryCache) {
            entry = (CacheEntry) store.memoryCache.get(store.cacheKey(cacheKey));
        }
        CacheEntry result = null;
        if (entry == null) {
            ContentRepository repository = this.store;
            // On a memory miss, the local store is asked with the same derived key and age limit.
            // A hit is then copied into memory.
            entry = repository.store.getFreshEntry(repository.cacheKey(this.cacheKey), this.maxAgeMillis);
            if (entry != null) {
                ContentRepository repository2 = this.store;
                String cacheKey1 = this.cacheKey;
                synchronized (repository2.memoryCache) {
                    repository2.memoryCache.put(repository2.cacheKey(cacheKey1), entry);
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
