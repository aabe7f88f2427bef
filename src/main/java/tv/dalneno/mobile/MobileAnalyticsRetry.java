/*
 * Runs a scheduled Android job that retries analytics delivery. onStartJob initialises Analytics
 * and launches AnalyticsRetryJob on an IO-dispatcher coroutine, and onStopJob cancels that
 * coroutine.
 */
package tv.dalneno.mobile;

import app.feed.Analytics;
import app.feed.AnalyticsRetryJob;

import kotlin.coroutines.EmptyCoroutineContext;

import android.app.job.JobParameters;
import android.app.job.JobService;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

public final class MobileAnalyticsRetry extends JobService {
    public Job job;

    @Override
    public final boolean onStartJob(JobParameters params) {
        Analytics.INSTANCE.init(getApplicationContext());
        this.job = BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new AnalyticsRetryJob(this, params).run(continuation));
        // True keeps the job open after this method returns; the service and its parameters go to
        // AnalyticsRetryJob.
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        Job current = this.job;
        // Returns true on both paths, asking the system to reschedule the stopped job.
        if (current != null) {
            current.cancel(null);
            return true;
        }
        return true;
    }
}
