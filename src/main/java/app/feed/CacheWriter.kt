package app.feed

/**
 * Coroutine that fetches data and writes the result to the content cache.
 */
class CacheWriter(
    private val repo: ContentRepository,
    private val cacheKey: String,
) {
    /**
     * Fetches data from [repo] via [ContentRepository.fetchWithRetry] and writes
     * the result to [ContentRepository.store] and [ContentRepository.memoryCache].
     *
     * Returns the fetched content.
     */
    suspend fun run(): String {
        val json = repo.fetchWithRetry(cacheKey)
        // If the fetch throws, neither cache is written.
        repo.store.putEntry(repo.cacheKey(cacheKey), json)
        // The memory cache is locked while written. Each entry is stamped with its write time.
        synchronized(repo.memoryCache) {
            repo.memoryCache.put(repo.cacheKey(cacheKey), CacheEntry(json, System.currentTimeMillis()))
        }
        return json
    }
}
