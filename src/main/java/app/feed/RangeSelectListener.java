/*
 * Click handler that redraws the episode grid for one range. It captures the range index, both
 * layouts, the episode groups, the drama, the session and the activity at construction, and passes
 * them to MainActivity.renderEpisodeGrid on each click.
 */
package app.feed;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import tv.dalneno.data.Drama;
import tv.dalneno.mobile.MainActivity;

public final class RangeSelectListener implements View.OnClickListener {
    public final LinearLayout grid;
    public final LinearLayout ranges;
    public final MainActivity activity;
    public final Drama drama;
    public final int rangeIndex;
    public final PlaybackSession session;
    public final List groups;

    public RangeSelectListener(int rangeIndex, LinearLayout grid, LinearLayout ranges, ArrayList groups, Drama drama, PlaybackSession session, MainActivity activity) {
        this.rangeIndex = rangeIndex;
        this.grid = grid;
        this.ranges = ranges;
        this.activity = activity;
        this.drama = drama;
        this.session = session;
        this.groups = groups;
    }

    @Override
    public final void onClick(View view) {
        // The session passed here is the one captured at construction, so a newer PlaybackSession
        // that replaces it elsewhere is not seen.
        MainActivity.renderEpisodeGrid(rangeIndex, grid, ranges, groups, drama, session, activity);
    }
}
