/*
 * Handles a choice in an episode dialog by opening an episode of the drama at position zero. The
 * episode is picked by the fixed index given at construction, not by the clicked item.
 */
package app.feed;

import android.content.DialogInterface;

import java.util.List;

import kotlin.collections.CollectionsKt;
import tv.dalneno.data.Drama;
import tv.dalneno.data.Episode;
import tv.dalneno.mobile.MainActivity;

public final class EpisodePickerListener implements DialogInterface.OnClickListener {
    public final Drama drama;
    public final MainActivity activity;
    public final List episodes;
    public final int index;

    public EpisodePickerListener(MainActivity activity, Drama drama, List episodes, int index) {
        this.index = index;
        this.activity = activity;
        this.drama = drama;
        this.episodes = episodes;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        List episodes = this.episodes;
        // Index 0 replays the first episode and leaves the detail view open. Any other index opens
        // the last episode and then closes the detail. CollectionsKt.first and last throw
        // NoSuchElementException on an empty list.
        switch (this.index) {
            case 0: {
                Integer number = ((Episode) CollectionsKt.first(episodes)).getNumber();
                this.activity.openEpisode(this.drama, number, 0L, "replay");
                return;
            }
            default: {
                Integer number = ((Episode) CollectionsKt.last(episodes)).getNumber();
                MainActivity activity = this.activity;
                activity.openEpisode(this.drama, number, 0L, "episode_picker");
                MainActivity.closeDetail(activity);
                return;
            }
        }
    }
}
