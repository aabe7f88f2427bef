/*
 * Resets one kind of stored viewing data when the dialog button is clicked, then restarts the feed
 * from scratch. Mode 0 clears watch history; any other mode clears feed-preference signals. Each
 * branch deletes its logged events, advances its epoch, clears the matching fields on each
 * StoryFact, then saves and logs a reset event. Both branches then run the same tail: clear
 * startup preferences, cancel loading, reset playback, empty the feed, start a new session and
 * watch sync, and show settings again.
 */
package app.feed;

import android.content.DialogInterface;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlinx.coroutines.Job;
import tv.dalneno.mobile.MainActivity;
import tv.dalneno.mobile.StoryFact;

public final class ResetClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public ResetClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The empty list and map are shared by both modes, as the new feed contents and as the
        // reset event's payload.
        List emptyList = CollectionsKt.emptyList();
        Map emptyMap = MapsKt.emptyMap();
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0: {
                MobileLibraryStore libraryStore = mainActivity.store;
                Set historyEvents = SetsKt.setOf(new String[]{"watch_state", "play_start", "seek", "pause", "episode_end",
                        "detail_enter"});
                libraryStore.eventDb.deleteEventsOfTypes(historyEvents);
                // The epoch always moves forward, even if the clock went back: with an epoch of
                // 1000 and a clock of 900, it becomes 1001.
                libraryStore.historyEpoch = Math.max(System.currentTimeMillis(), libraryStore.historyEpoch + 1L);
                for (StoryFact fact : libraryStore.watchFacts.values()) {
                    fact.getEpisodes().clear();
                    fact.setResume(null);
                    fact.setPreview(null);
                    fact.setHasDetailProgress(false);
                    fact.setWatchedAt(0L);
                    fact.setLegacy(false);
                }
                // commit writes the history removal and the new epoch synchronously, before save
                // runs.
                libraryStore.prefs.edit().remove("history").putLong("historyEpoch", libraryStore.historyEpoch).commit();
                libraryStore.save();
                libraryStore.enqueueEvent("history_clear", emptyMap);
                mainActivity.startup.preferences.edit().clear().apply();
                Job loadJob = mainActivity.loadJob;
                // Either job may be null, so each one is cancelled only when present.
                if (loadJob != null) {
                    loadJob.cancel(null);
                }
                Job feedJob = mainActivity.feedJob;
                if (feedJob != null) {
                    feedJob.cancel(null);
                }
                MobilePlaybackManager mobilePlaybackManager = mainActivity.playbackManager;
                if (mobilePlaybackManager != null) {
                    mobilePlaybackManager.reset();
                }
                mainActivity.pendingPlayRequest = null;
                mainActivity.feedDramas = emptyList;
                mainActivity.feedExhausted = false;
                mainActivity.seenFamilyIds.clear();
                // A fresh random session id separates activity after the reset from what came
                // before it.
                mainActivity.sessionId = UUID.randomUUID().toString();
                mainActivity.pendingDetail = null;
                mainActivity.startWatchSync();
                mainActivity.showSettings();
                return;
            }
            default: {
                MobileLibraryStore libraryStore = mainActivity.store;
                Set preferenceEvents = SetsKt.setOf(new String[]{"feed_impression", "feed_skip", "not_interested",
                        "play_error"});
                libraryStore.eventDb.deleteEventsOfTypes(preferenceEvents);
                // The preference epoch follows the same forward-only rule as the history epoch.
                libraryStore.preferenceEpoch = Math.max(System.currentTimeMillis(), libraryStore.preferenceEpoch + 1L);
                for (StoryFact fact : libraryStore.watchFacts.values()) {
                    fact.setExposedAt(0L);
                    fact.setSkippedAt(0L);
                    fact.setBlocked(false);
                    fact.setFailureUntil(0L);
                }
                // Unlike the history branch, no prefs key is removed here; only the new epoch is
                // written synchronously.
                libraryStore.prefs.edit().putLong("preferenceEpoch", libraryStore.preferenceEpoch).commit();
                libraryStore.save();
                libraryStore.enqueueEvent("preferences_reset", emptyMap);
                // From here on, the steps match the history branch exactly.
                mainActivity.startup.preferences.edit().clear().apply();
                Job loadJob = mainActivity.loadJob;
                if (loadJob != null) {
                    loadJob.cancel(null);
                }
                Job feedJob = mainActivity.feedJob;
                if (feedJob != null) {
                    feedJob.cancel(null);
                }
                MobilePlaybackManager mobilePlaybackManager = mainActivity.playbackManager;
                if (mobilePlaybackManager != null) {
                    mobilePlaybackManager.reset();
                }
                mainActivity.pendingPlayRequest = null;
                mainActivity.feedDramas = emptyList;
                mainActivity.feedExhausted = false;
                mainActivity.seenFamilyIds.clear();
                mainActivity.sessionId = UUID.randomUUID().toString();
                mainActivity.pendingDetail = null;
                mainActivity.startWatchSync();
                mainActivity.showSettings();
                return;
            }
        }
    }
}
