package app.feed

import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll

private class ResourceCloser(private val clients: List<Job>, private val repository: ContentRepository) {
    suspend fun close() {
        // The details client closes only after every client job has completed.
        clients.joinAll()
        repository.detailsClient.dispatcher.executorService.shutdown()
    }

}
