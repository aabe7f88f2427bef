/*
 * Queues an analytics event, schedules a retry, then tries to flush the outbox right away.
 */
package app.feed

private class JsonQueuePusher(private val eventId: String, private val payload: String) {
    suspend fun push() {
        Analytics.outboxQueue.addToOutbox(eventId, payload)
        Analytics.scheduleRetry()
        Analytics.flushOutbox()
    }

}
