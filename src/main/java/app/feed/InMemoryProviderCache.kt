package app.feed

import tv.dalneno.data.Drama

/**
 * The feed list kept in memory for this process, with the cache key and the time it was stored
 * under. set(emptyList(), "", 0L) clears it.
 */
object InMemoryProviderCache {
    @Volatile
    var items: List<Drama> = emptyList()
        private set
    @Volatile
    var key: String = ""
        private set
    @Volatile
    var at: Long = 0L
        private set

    @Synchronized
    fun set(list: List<Drama>, key: String, at: Long) {
        items = list
        this.key = key
        this.at = at
    }
}
