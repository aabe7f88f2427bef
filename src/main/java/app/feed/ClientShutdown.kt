/*
 * Cancels the repository's pending requests and waits for them, then empties its memory cache and
 * the details client's connection pool.
 */
package app.feed

import kotlinx.coroutines.Job

private class ClientShutdown(private val repository: ContentRepository) {
    suspend fun shutdown() {
        val pending = mutableListOf<Job>()
        synchronized(repository.pendingRequests) {
            pending.addAll(repository.pendingRequests.values.map { it.deferred })
            pending.forEach { it.cancel() }
            repository.pendingRequests.clear()
        }
        // join suspends, and Kotlin does not allow suspension inside synchronized, so the waiting
        // happens after the lock is released.
        pending.forEach { it.join() }
        synchronized(repository.memoryCache) { repository.memoryCache.evictAll() }
        repository.detailsClient.connectionPool.evictAll()
    }

}
