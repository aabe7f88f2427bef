/*
 * Dispatches one click to one of three actions, chosen by kind, and casts target and payload to
 * the types that action needs. Kind 0 dismisses the activity's progress dialog, if one is set, and
 * resumes the given watch progress. Kind 1 passes a drama to the drama adapter's item callback,
 * and every other kind passes it to the ranking adapter's callback.
 */
package app.feed;

import android.app.Dialog;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import tv.dalneno.data.Drama;
import tv.dalneno.mobile.MainActivity;
import tv.dalneno.mobile.WatchProgress;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    public ActionClickListener(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Object payload = this.payload;
        Object target = this.target;
        // The casts depend on kind matching the objects given to the constructor; for example,
        // kind 1 with a RankingAdapter target fails with a ClassCastException at the adapter cast.
        switch (this.kind) {
            case 0:
                MainActivity activity = (MainActivity) target;
                WatchProgress progress = (WatchProgress) payload;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(progress, "$p");
                // The dialog field may be null, and then dismiss is skipped; resumeWatching runs
                // either way.
                Dialog dialog = activity.progressDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                activity.resumeWatching(progress);
                return;
            case 1:
                DramaAdapter adapter = (DramaAdapter) target;
                Drama drama = (Drama) payload;
                Intrinsics.checkNotNullParameter(adapter, "this$0");
                Intrinsics.checkNotNullParameter(drama, "$drama");
                adapter.onItemClick.invoke(drama);
                return;
            default:
                RankingAdapter rankingAdapter = (RankingAdapter) target;
                Drama rankedDrama = (Drama) payload;
                Intrinsics.checkNotNullParameter(rankingAdapter, "this$0");
                Intrinsics.checkNotNullParameter(rankedDrama, "$drama");
                rankingAdapter.onItemClick.invoke(rankedDrama);
                return;
        }
    }
}
