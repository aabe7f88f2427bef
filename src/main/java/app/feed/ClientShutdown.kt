package app.feed

import kotlinx.coroutines.Job

private class ClientShutdown(private val clientRegistry: ContentRepository) {
    suspend fun shutdown() {
        val pending = mutableListOf<Job>()
        // Copying, cancelling and clearing happen under one lock, so no request slips in between.
        synchronized(clientRegistry.pendingRequests) {
            pending.addAll(clientRegistry.pendingRequests.values.map { it.deferred })
            pending.forEach { it.cancel() }
            clientRegistry.pendingRequests.clear()
        }
        // Joining runs outside the lock, and the cache is evicted afterwards so finished requests
        // cannot refill it.
        pending.forEach { it.join() }
        synchronized(clientRegistry.memoryCache) { clientRegistry.memoryCache.evictAll() }
        clientRegistry.streamClient.connectionPool.evictAll()
    }

}
