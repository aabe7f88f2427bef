package app.feed;

import android.app.Dialog;
import android.view.View;

import catalog.DramaAdapter;
import tv.dalneno.data.Drama;
import tv.dalneno.mobile.MainActivity;
import tv.dalneno.mobile.WatchProgress;

/**
 * One listener for three actions chosen by kind. The types of target and payload depend on kind,
 * and a mismatch throws ClassCastException at click time.
 */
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
        int kind = this.kind;
        Object payload = this.payload;
        Object target = this.target;
        // 0 expects MainActivity with WatchProgress; 1 expects DramaAdapter with Drama; any other
        // value expects RankingAdapter with Drama.
        switch (kind) {
            case 0:
                MainActivity activity = (MainActivity) target;
                WatchProgress progress = (WatchProgress) payload;
                // touches MainActivity so its static state is initialised
                int i = MainActivity.staticState;
                T1.w_2.m(activity, "this$0");
                T1.w_2.m(progress, "$p");
                // progressDialog may be null. When present, it is dismissed before resumeWatching
                // runs.
                Dialog dialog = activity.progressDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                activity.resumeWatching(progress);
                return;
            case 1:
                DramaAdapter adapter = (DramaAdapter) target;
                Drama drama = (Drama) payload;
                T1.w_2.m(adapter, "this$0");
                T1.w_2.m(drama, "$drama");
                ((d2.l_2) adapter.onItemClick).f(drama);
                return;
            default:
                RankingAdapter rankingAdapter = (RankingAdapter) target;
                Drama drama2 = (Drama) payload;
                T1.w_2.m(rankingAdapter, "this$0");
                T1.w_2.m(drama2, "$drama");
                rankingAdapter.onItemClick.f(drama2);
                return;
        }
    }
}
