package app.feed;

import android.content.DialogInterface;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;

import tv.dalneno.mobile.MainActivity;
import tv.dalneno.mobile.StoryFact;

/**
 * Mode 0 clears watch history, and any other mode resets feed preferences. Both then drop
 * in-memory feed state, start a new session and reopen settings.
 */
public final class ResetClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public ResetClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        T1.q_2 emptyList = T1.q_2.m;
        T1.r_2 emptyMap = T1.r_2.m;
        int i = this.mode;
        MainActivity mainActivity = this.activity;
        switch (i) {
            case 0: {
                MobileLibraryStore libraryStore = mainActivity.libraryStore;
                Set historyEvents = Y0.d_2.x(new String[]{"watch_state", "play_start", "seek", "pause", "episode_end",
                        "detail_enter"});
                libraryStore.eventLog.removeTypes(historyEvents);
                // The epoch always moves forward, even if the clock is behind or two resets land
                // in the same millisecond. Example: epoch 1000 and clock 900 give 1001.
                libraryStore.historyEpoch = Math.max(System.currentTimeMillis(), libraryStore.historyEpoch + 1L);
                // Per-story watch progress is wiped in memory before save() persists it.
                for (StoryFact fact : (Collection<StoryFact>) libraryStore.facts.values()) {
                    fact.getEpisodes().clear();
                    fact.setResume(null);
                    fact.setPreview(null);
                    fact.setHasDetailProgress(false);
                    fact.setWatchedAt(0L);
                    fact.setLegacy(false);
                }
                // commit() writes synchronously, so the history removal and the new epoch are
                // stored before save() and the tracking event run.
                libraryStore.prefs.edit().remove("history").putLong("historyEpoch", libraryStore.historyEpoch).commit();
                libraryStore.save();
                libraryStore.track("history_clear", emptyMap);
                StartupStore startupStore = mainActivity.startupStore;
                // All startup preferences are cleared, asynchronously through apply().
                startupStore.prefs.edit().clear().apply();
                m2.l0_2 job = mainActivity.loadJob;
                if (job != null) {
                    T1.w_2.e(job);
                }
                m2.l0_2 job3 = mainActivity.feedJob;
                if (job3 != null) {
                    T1.w_2.e(job3);
                }
                // The playback manager may be null, and is then skipped.
                MobilePlaybackManager mobilePlaybackManager = mainActivity.mediaCache;
                if (mobilePlaybackManager != null) {
                    mobilePlaybackManager.reset();
                }
                mainActivity.pendingPlayRequest = null;
                mainActivity.feedDramas = emptyList;
                mainActivity.catalogEnd = false;
                mainActivity.seenFamilyIds.clear();
                // A new random session id separates later activity from the pre-reset session.
                String sessionId = UUID.randomUUID().toString();
                mainActivity.sessionId = sessionId;
                mainActivity.pendingDetail = null;
                mainActivity.startWatchSync();
                mainActivity.showSettings();
                return;
            }
            default: {
                MobileLibraryStore libraryStore = mainActivity.libraryStore;
                Set preferenceEvents = Y0.d_2.x(new String[]{"feed_impression", "feed_skip", "not_interested",
                        "play_error"});
                libraryStore.eventLog.removeTypes(preferenceEvents);
                // Same rule as the history epoch: the result strictly exceeds the previous epoch.
                libraryStore.preferenceEpoch = Math.max(System.currentTimeMillis(), libraryStore.preferenceEpoch + 1L);
                for (StoryFact fact : (Collection<StoryFact>) libraryStore.facts.values()) {
                    fact.setExposedAt(0L);
                    fact.setSkippedAt(0L);
                    fact.setBlocked(false);
                    fact.setFailureUntil(0L);
                }
                // Unlike the history branch, no stored key is removed here; only the new epoch is
                // written.
                libraryStore.prefs.edit().putLong("preferenceEpoch", libraryStore.preferenceEpoch).commit();
                libraryStore.save();
                libraryStore.track("preferences_reset", emptyMap);
                StartupStore startupStore = mainActivity.startupStore;
                startupStore.prefs.edit().clear().apply();
                m2.l0_2 job = mainActivity.loadJob;
                if (job != null) {
                    T1.w_2.e(job);
                }
                m2.l0_2 job3 = mainActivity.feedJob;
                if (job3 != null) {
                    T1.w_2.e(job3);
                }
                MobilePlaybackManager mobilePlaybackManager = mainActivity.mediaCache;
                if (mobilePlaybackManager != null) {
                    mobilePlaybackManager.reset();
                }
                mainActivity.pendingPlayRequest = null;
                mainActivity.feedDramas = emptyList;
                mainActivity.catalogEnd = false;
                mainActivity.seenFamilyIds.clear();
                String sessionId = UUID.randomUUID().toString();
                mainActivity.sessionId = sessionId;
                mainActivity.pendingDetail = null;
                mainActivity.startWatchSync();
                mainActivity.showSettings();
                return;
            }
        }
    }
}
