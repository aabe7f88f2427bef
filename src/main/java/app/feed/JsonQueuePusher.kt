package app.feed

private class JsonQueuePusher(private val queueName: String, private val json: String) {
    suspend fun push() {
        // The entry is enqueued before flushing so that this flush can send it.
        Analytics.outboxQueue.addToOutbox(queueName, json)
        Analytics.scheduleRetry()
        Analytics.flushOutbox()
    }

}
