/*
 * Routes a click to one of three MainActivity actions chosen by kind: 0 calls showLibrary(false),
 * 1 calls showLibrary(true), and any other value, such as 2 or -1, calls reopenStory.
 */
package app.feed;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import tv.dalneno.mobile.MainActivity;

public final class ActivityActionClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public ActivityActionClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        // Every branch checks the activity for null first, so a null activity fails before any
        // action runs.
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.showLibrary(false);
                return;
            case 1:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.showLibrary(true);
                return;
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.reopenStory();
                return;
        }
    }
}
