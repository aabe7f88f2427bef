/*
 * Flushes the analytics outbox and tells the job whether it must be rescheduled.
 */
package app.feed

import android.app.job.JobParameters
import tv.dalneno.mobile.MobileAnalyticsRetry

class AnalyticsRetryJob(
    private val job: MobileAnalyticsRetry,
    private val params: JobParameters,
) {
    suspend fun run() {
        val needsReschedule = Analytics.flushOutbox()
        job.jobFinished(params, needsReschedule)
    }

}
