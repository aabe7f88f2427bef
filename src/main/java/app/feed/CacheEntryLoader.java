package app.feed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Each call to create() builds a new loader with the same repository, key and age limit but a new
 * completion, so one instance is never reused across calls.
 */
public final class CacheEntryLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ContentRepository repository;
    public final String cacheKey;
    public final long maxAgeMillis;

    public CacheEntryLoader(ContentRepository repository, String cacheKey, long maxAgeMillis, Continuation completion) {
        super(2, completion);
        this.repository = repository;
        this.cacheKey = cacheKey;
        this.maxAgeMillis = maxAgeMillis;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new CacheEntryLoader(this.repository, this.cacheKey, this.maxAgeMillis, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((CacheEntryLoader) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    // Looks up the entry in memory, then in the local store, and returns it only if it is not older than maxAgeMillis.
    @Override
    public final Object invokeSuspend(Object value) {
        ResultKt.throwOnFailure(value);
        ContentRepository repository = this.repository;
        CacheEntry entry;
        // The memory cache is read and written only while holding its own lock.
        synchronized (repository.memoryCache) {
            entry = (CacheEntry) repository.memoryCache.get(repository.cacheKey(this.cacheKey));
        }
        CacheEntry result = null;
        if (entry == null) {
            // On a memory miss, the local store is asked with the same derived key and age limit.
            // A hit is then copied into memory.
            entry = repository.store.getFreshEntry(repository.cacheKey(this.cacheKey), this.maxAgeMillis);
            if (entry != null) {
                synchronized (repository.memoryCache) {
                    repository.memoryCache.put(repository.cacheKey(this.cacheKey), entry);
                }
            } else {
                entry = null;
            }
        }
        if (entry != null) {
            long age = System.currentTimeMillis() - entry.storedAt;
            // The age check runs on every hit, including memory hits. A negative age is rejected
            // too. Example: stored 800 ms ago with maxAgeMillis 500 gives null.
            if (0L <= age && age <= this.maxAgeMillis) {
                result = entry;
            }
        }
        return result;
    }
}
