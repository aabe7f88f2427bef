package tv.dalneno.mobile;

import common.Analytics;
import app.feed.AnalyticsRetryJob;

import T1.w_2;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import com.bumptech.glide.d_2;

import m2.F_2;
import m2.l0_2;

public final class MobileAnalyticsRetry extends JobService {
    public l0_2 job;

    @Override
    public final boolean onStartJob(JobParameters params) {
        Analytics analytics = Analytics.INSTANCE;
        Context applicationContext = getApplicationContext();
        // Analytics is initialised before the retry job starts, so the job can use it.
        analytics.init(applicationContext);
        this.job = d_2.K(d_2.a(F_2.b), null, new AnalyticsRetryJob(this, params, null), 3);
        // Returning true tells the system the work continues asynchronously until jobFinished is
        // called.
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        // Both paths return true, which asks the system to reschedule the interrupted job.
        l0_2 current = this.job;
        if (current != null) {
            w_2.e(current);
            return true;
        }
        return true;
    }
}
