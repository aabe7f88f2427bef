/*
 * Runs one main-screen menu or navigation action against the activity it holds, picked by an
 * integer id fixed at construction. invoke is the entry point: id 0 builds and returns a
 * ContentRepository for the activity, and every other id goes through runAction and returns Unit.
 * runAction's switch reads and changes the activity's shared fields (store, sheetDialog,
 * storyView, player and the feed fields). It also builds sheets and dialogs whose rows are wired
 * to new MenuActionHandler instances with other ids, so the id 20 sheet leads on to ids 6 to 10.
 * Several ids reach the same call, and unknown ids close the current screen.
 */
package app.feed;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.ExoPlayer;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import tv.dalneno.data.Drama;
import tv.dalneno.data.Episode;
import tv.dalneno.data.SubtitleTrack;
import tv.dalneno.mobile.MainActivity;

/**
 * Extends Lambda with arity 0 so each instance is a no-argument Function0, which is how the sheets
 * below hand instances to createOption next to option labels.
 */
public final class MenuActionHandler extends Lambda implements Function0 {
    /**
     * Chooses the branch in both invoke and runAction. Ids outside 1 to 25 fall to the default
     * branch, which closes the current screen. invoke handles id 0 itself.
     */
    public final int actionId;
    /**
     * Every branch reads or changes this activity's fields and calls its helpers, so state written
     * by one handler is what the next handler sees.
     */
    public final MainActivity activity;

    public MenuActionHandler(MainActivity activity, int actionId) {
        // Arity 0 matches the no-argument invoke below.
        super(0);
        this.actionId = actionId;
        this.activity = activity;
    }

    /**
     * Performs the action for actionId and returns nothing. Each case returns right after its
     * work, so no case falls through into the next.
     */
    public final void runAction() {
        // Boxed speed values shared by the speed rows of ids 20 and 21, which list them in rising
        // order: 0.75, 1.0, 1.25, 1.5, 2.0.
        Float speed2x = 2.0F;
        Float speed1_5x = 1.5F;
        Float speed1_25x = 1.25F;
        Float speed1x = 1.0F;
        Float speed0_75x = 0.75F;
        MainActivity activity = this.activity;
        switch (this.actionId) {
            case 1:
                // Ids 1 and 4 both open the More menu. Ids 3, 22 and the default branch all close
                // the current screen.
                MainActivity.openMoreMenu(activity);
                return;
            case 2:
                // Id 2 switches to tab 1 and id 15 to tab 2 through switchTab. Id 24 also switches
                // to tab 1 before it focuses search.
                MainActivity.switchTab(activity, 1);
                return;
            case 3:
                MainActivity.closeCurrentScreen(activity);
                return;
            case 4:
                MainActivity.openMoreMenu(activity);
                return;
            case 5:
                {
                    activity.showOptions();
                    return;
                }
            case 6:
                {
                    // Does nothing when no drama is showing. Otherwise it marks the drama's stored
                    // fact as blocked and saves, queues a not_interested event carrying the id and
                    // a copy of the drama, closes the open sheet, removes the current drama and
                    // reloads the feed.
                    Drama drama = activity.currentDrama;
                    if (drama != null) {
                        MobileLibraryStore store = activity.store;
                        if (store == null) {
                            // The store is a late-initialized property, so reading it before it is
                            // set throws here, and the following throw null is never reached. The
                            // same guard repeats at every later read of store, tabs and startup.
                            Intrinsics.throwUninitializedPropertyAccessException("store");
                            throw null;
                        }
                        store.getOrCreateFact(drama).setBlocked(true);
                        store.save();
                        Pair idPair = new Pair("dramaId", drama.getId());
                        store.enqueueEvent("not_interested", MapsKt.mapOf(idPair, new Pair("drama", MobileLibraryStore.copyDrama(drama))));
                        // The sheet may be closed or never opened, so its dismiss is guarded by a
                        // null check. Ids 7 to 10 guard it the same way.
                        Dialog dialog = activity.sheetDialog;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        MainActivity.removeCurrentDrama(activity, 1);
                        activity.reloadFeed();
                    }
                    return;
                }
            case 7:
                {
                    Dialog dialog = activity.sheetDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    MainActivity.playNextEpisode(activity);
                    return;
                }
            case 8:
                {
                    StoryPlayerView storyView = activity.storyView;
                    if (storyView != null) {
                        // Flips the current flag, so repeated use toggles the side buttons. The id
                        // 20 sheet reads the same flag to choose between Show and Hide.
                        storyView.setSideActionsHidden(!storyView.getSideActionsHidden());
                    }
                    Dialog dialog = activity.sheetDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    return;
                }
            case 9:
                {
                    MobileLibraryStore store = activity.store;
                    if (store == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }
                    // Ids 9 and 10 differ only in the mode written, "auto" or "off". Both are
                    // reached from the Auto and Off rows of the id 20 sheet, and both close that
                    // sheet afterwards.
                    store.setSubtitleMode("auto");
                    activity.applySubtitleMode();
                    Dialog dialog = activity.sheetDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    return;
                }
            case 10:
                {
                    MobileLibraryStore store = activity.store;
                    if (store == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }
                    store.setSubtitleMode("off");
                    activity.applySubtitleMode();
                    Dialog dialog = activity.sheetDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    return;
                }
            case 11:
                {
                    // Asks for confirmation first. Cancel has no listener and only closes the
                    // dialog, while Clear hands off to ResetClickListener with 0. Id 12 builds the
                    // same kind of dialog and passes 1.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Clear watch history?");
                    builder.setMessage("This removes watch history and progress for this mobile profile. Saved stories and blocked stories stay unchanged.");
                    builder.setNegativeButton("Cancel", null);
                    builder.setPositiveButton("Clear", new ResetClickListener(activity, 0));
                    builder.create().show();
                    return;
                }
            case 12:
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Reset recommendations?");
                    builder.setMessage("This clears recommendation preferences and restores blocked stories. Watch history and saved stories remain.");
                    builder.setNegativeButton("Cancel", null);
                    builder.setPositiveButton("Reset", new ResetClickListener(activity, 1));
                    builder.create().show();
                    return;
                }
            case 13:
                {
                    // The long privacy text goes into a selectable label, and that label is
                    // wrapped in a ScrollView below so text taller than the screen scrolls inside
                    // the dialog.
                    TextView view = MainActivity.createLabel(activity,
                            "Streamly stores saved stories, viewing progress and playback preferences on this device.\n\nRecommendation requests send an installation identifier and viewing, exposure, skip, saved-story and blocked-story signals to our service to personalize your feed and avoid repeats.\n\nUsage statistics include installation/session identifiers, app version, device model, operating system, language, page visits, searches, playback timing, buffering and errors. The service may derive approximate region from the network IP address. Mobile and TV events are identified separately.\n\nClear cache removes downloaded media and cached catalog data. It does not remove viewing history or saved stories. Clear watch history removes this mobile profile\u2019s viewing progress and queues a history-clear request for the recommendation service when online. It does not delete previously collected usage statistics. Reset recommendations clears skips, exposure and blocked-story preferences; saved stories and watch history remain.\n\nPending requests are sent when connected. Uninstalling removes local app data but does not erase data already received by the service.",
                            14.0F, 0, false, 12);
                    view.setPadding(activity.dp(20), activity.dp(12), activity.dp(20), activity.dp(20));
                    view.setTextIsSelectable(true);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Privacy & data");
                    ScrollView scroll = new ScrollView(activity);
                    scroll.addView(view);
                    AlertDialog.Builder builder1 = builder.setView(scroll);
                    builder1.setPositiveButton("Done", null);
                    builder1.create().show();
                    return;
                }
            case 14:
                {
                    // Sets tabIndex and the bar's selection directly and then shows the library
                    // with true. It does not go through switchTab, which id 15 uses for the same
                    // tab 2.
                    activity.tabIndex = 2;
                    BottomNavBar tabBar = activity.tabs;
                    if (tabBar == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("tabs");
                        throw null;
                    }
                    tabBar.selectTab(2);
                    activity.showLibrary(true);
                    return;
                }
            case 15:
                MainActivity.switchTab(activity, 2);
                return;
            case 16:
                {
                    // Builds a sheet with one row for each subtitle mode. A row is checked when
                    // the stored mode equals its key, and tapping it runs MainActivityAction with
                    // that key and 2.
                    ViewGroup group = activity.openSheet("Default subtitles");
                    for (Pair pair : CollectionsKt.listOf(new Pair[]{new Pair("auto",
                            "Auto \u2014 avoid duplicate captions"), new Pair("on", "Always show selected language"),
                            new Pair("off", "Off")})) {
                        String key = (String) pair.getFirst();
                        String label = (String) pair.getSecond();
                        MobileLibraryStore store = activity.store;
                        if (store == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("store");
                            throw null;
                        }
                        group.addView(activity.createOption(label, Intrinsics.areEqual(store.getSubtitleMode(), key), new MainActivityAction(activity, key, 2)));
                    }
                    TextView view = MainActivity.createLabel(activity,
                            "Choose a language in the playback menu. Auto avoids duplicates when the video\u2019s caption language is known.",
                            12.0F, activity.secondaryTextColor, false, 8);
                    view.setPadding(0, activity.dp(12), 0, 0);
                    group.addView(view);
                    return;
                }
            case 17:
                {
                    // Resets cached state in this order: cancels the session and episode jobs when
                    // they exist, resets playback, wipes the startup preferences, empties the feed
                    // with a null cursor, sets feedState to LambdaSupplier.THREE and feedLoaded to
                    // false, then starts the cache clear.
                    Job sessionJob = activity.sessionJob;
                    if (sessionJob != null) {
                        sessionJob.cancel(null);
                    }
                    Job episodeJob = activity.episodeJob;
                    if (episodeJob != null) {
                        episodeJob.cancel(null);
                    }
                    MobilePlaybackManager playback = activity.playbackManager;
                    if (playback != null) {
                        playback.reset();
                    }
                    StartupStore startup = activity.startup;
                    if (startup == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("startup");
                        throw null;
                    }
                    // apply() commits the cleared preferences in memory at once and writes them to
                    // disk in the background.
                    startup.preferences.edit().clear().apply();
                    activity.feedDramas = CollectionsKt.emptyList();
                    activity.feedCursor = null;
                    activity.feedState = LambdaSupplier.THREE;
                    activity.feedLoaded = false;
                    // The coroutine runs in the activity's lifecycle scope and only calls
                    // clearCache with the activity. launch returns at once, so this action ends
                    // before the clearing finishes.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> ClearCacheContinuationKt.clearCache(activity, continuation));
                    return;
                }
            case 18:
                {
                    // Logs a share_open event with the drama id, then opens the system chooser for
                    // a plain-text share. The subject is the title, and the text names the title,
                    // gives a link ending in the drama id and adds the description when there is
                    // one.
                    Drama drama = activity.currentDrama;
                    if (drama != null) {
                        MobileLibraryStore store = activity.store;
                        if (store == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("store");
                            throw null;
                        }
                        store.enqueueEvent("share_open", MapsKt.mapOf(new Pair("dramaId", drama.getId())));
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, drama.getTitle());
                        String title = drama.getTitle();
                        int shareId = drama.getId();
                        String description = drama.getDescription();
                        String suffix;
                        if (description != null) {
                            // When isBlank returns true the description is dropped. Otherwise it
                            // follows the share link after a blank line.
                            if (StringsKt.isBlank(description)) {
                                description = null;
                            }
                            if (description != null) {
                                suffix = "\n\n".concat(description);
                            } else {
                                suffix = null;
                            }
                        } else {
                            suffix = null;
                        }
                        // For title "Tide", id 42 and description "A storm", the text ends with
                        // the link ending in 42, then a blank line and "A storm". A null or
                        // whitespace-only description leaves suffix null, so nothing is appended.
                        intent.putExtra(Intent.EXTRA_TEXT,
                                "Watch " + title + " on Streamly.\nhttps://streamly.example/vod/drama/" + shareId
                                + (suffix == null ? "" : suffix));
                        activity.startActivity(Intent.createChooser(intent, "Share story"));
                    }
                    return;
                }
            case 19:
                MainActivity.openSettings(activity);
                return;
            case 20:
                {
                    // Builds the playback sheet from top to bottom: action rows, a row of speeds,
                    // subtitle options, the burned-in caption switch and hints. The Not interested
                    // row is left out during library playback.
                    ViewGroup group = activity.openSheet("Playback");
                    if (!activity.libraryPlayback) {
                        group.addView(activity.createOption("Not interested", false, new MenuActionHandler(activity, 6)));
                    }
                    group.addView(activity.createOption("Next episode  \u203a", false, new MenuActionHandler(activity, 7)));
                    StoryPlayerView storyView = activity.storyView;
                    // The label follows the current state: Show when the side buttons are hidden,
                    // otherwise Hide. It also reads Hide when there is no story view.
                    group.addView(activity.createOption(storyView != null && storyView.getSideActionsHidden() ? "Show side buttons"
                            : "Hide side buttons", false, new MenuActionHandler(activity, 8)));
                    TextView view = MainActivity.createLabel(activity, "Playback speed", 15.0F, activity.secondaryTextColor, false, 8);
                    view.setPadding(0, activity.dp(20), 0, activity.dp(12));
                    group.addView(view);
                    ViewGroup speedGroup = new LinearLayout(activity);
                    // Each speed button is labelled from the float, so 1.0F shows as "1.0×" and
                    // 1.25F as "1.25×". A button is marked only when playbackSpeed equals its
                    // value exactly, and its action is built with 0 here but with 1 in id 21.
                    Iterator iterator = CollectionsKt.listOf(new Float[]{speed0_75x, speed1x, speed1_25x, speed1_5x, speed2x}).iterator();
                    while (iterator.hasNext()) {
                        float speed = ((Number) iterator.next()).floatValue();
                        TextView speedView = activity.createOption(speed + "\u00d7", activity.playbackSpeed == speed, new SpeedSelectionAction(activity, speed, 0));
                        speedView.setPadding(0, activity.dp(12), 0, activity.dp(12));
                        // Width 0 with weight 1 gives each of the five buttons an equal fifth of
                        // the row; the height wraps the content.
                        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
                        params.setMargins(activity.dp(2), 0, activity.dp(2), 0);
                        speedGroup.addView(speedView, params);
                    }
                    group.addView(speedGroup);
                    // Uses the episode's subtitle list, or the empty list when there is no episode
                    // or the episode has no subtitles.
                    Episode episode = activity.currentEpisode;
                    List subtitles;
                    if (episode != null) {
                        subtitles = episode.getSubtitles();
                    } else {
                        subtitles = null;
                    }
                    // tracks starts as an empty list and is replaced by the player's subtitle
                    // configurations when they can be reached. It is the list converted below.
                    List tracks = CollectionsKt.emptyList();
                    if (subtitles == null) {
                        subtitles = tracks;
                    }
                    // Reads the subtitle configurations of the item the player is on. If any link
                    // is missing (no player, an empty timeline or no local configuration), the
                    // empty list stays in place.
                    ExoPlayer player = activity.player;
                    ImmutableList subtitleConfigs;
                    if (player != null) {
                        Timeline timeline = player.getCurrentTimeline();
                        MediaItem mediaItem;
                        if (timeline.isEmpty()) {
                            mediaItem = null;
                        } else {
                            // getWindow fills a fresh Window for the current item index, with 0
                            // passed as the default-position projection, and the window's
                            // mediaItem is taken.
                            mediaItem = timeline.getWindow(player.getCurrentMediaItemIndex(), new Timeline.Window(), 0L).mediaItem;
                        }
                        if (mediaItem != null) {
                            MediaItem.LocalConfiguration localConfig = mediaItem.localConfiguration;
                            if (localConfig != null) {
                                subtitleConfigs = localConfig.subtitleConfigurations;
                            } else {
                                subtitleConfigs = null;
                            }
                        } else {
                            subtitleConfigs = null;
                        }
                    } else {
                        subtitleConfigs = null;
                    }
                    if (subtitleConfigs != null) {
                        tracks = subtitleConfigs;
                    }
                    int size = tracks.size();
                    // Converts each player configuration into a SubtitleTrack. A missing language
                    // or MIME type becomes an empty string, and the URI's text becomes the URL.
                    ArrayList playerTracks = new ArrayList<>(size);
                    for (MediaItem.SubtitleConfiguration config : (List<MediaItem.SubtitleConfiguration>) tracks) {
                        String languageCode = config.language;
                        if (languageCode == null) {
                            languageCode = "";
                        }
                        String label = config.mimeType;
                        if (label == null) {
                            label = "";
                        }
                        String url = config.uri.toString();
                        Intrinsics.checkNotNullExpressionValue(url, "toString(...)");
                        playerTracks.add(new SubtitleTrack(languageCode, label, url));
                    }
                    // Player tracks come first in the combined list, so when a player track and an
                    // episode track share a language the player's track is kept. For example,
                    // "en_US" from the player and "EN-us" from the episode both map to "en-us",
                    // and only the player's row is shown.
                    List combined = CollectionsKt.plus((Collection) playerTracks, (Iterable) subtitles);
                    HashSet set = new HashSet<>();
                    ArrayList uniqueTracks = new ArrayList<>();
                    for (Object item : combined) {
                        // The dedup key is the code with '_' replaced by '-', then
                        // lowercased in Locale.ROOT so case differences such as "EN" and "en"
                        // collapse. The first track per key wins.
                        String lang = StringsKt.replace(((SubtitleTrack) item).getLanguageCode(), '_', '-', false).toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(lang, "toLowerCase(...)");
                        if (set.add(lang)) {
                            uniqueTracks.add(item);
                        }
                    }
                    TextView subtitlesLabel = MainActivity.createLabel(activity, "Additional subtitles", 15.0F, activity.secondaryTextColor, false, 8);
                    subtitlesLabel.setPadding(0, activity.dp(20), 0, activity.dp(12));
                    group.addView(subtitlesLabel);
                    // captionLanguage comes from the activity for the current episode and stays
                    // null when there is no episode. It later chooses the hint text and the
                    // starting state of the switch.
                    Episode currentEpisode = activity.currentEpisode;
                    String captionLanguage;
                    if (currentEpisode != null) {
                        MobileLibraryStore store = activity.store;
                        if (store == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("store");
                            throw null;
                        }
                        captionLanguage = activity.captionLanguage(store, currentEpisode);
                    } else {
                        captionLanguage = null;
                    }
                    MobileLibraryStore store = activity.store;
                    if (store == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }
                    // The Auto and Off rows reuse ids 9 and 10, so choosing one writes the mode,
                    // applies it and closes the sheet.
                    group.addView(activity.createOption("Auto", Intrinsics.areEqual(store.getSubtitleMode(), "auto"), new MenuActionHandler(activity, 9)));
                    MobileLibraryStore store1 = activity.store;
                    if (store1 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }
                    group.addView(activity.createOption("Off", Intrinsics.areEqual(store1.getSubtitleMode(), "off"), new MenuActionHandler(activity, 10)));
                    // Each deduplicated track becomes a row labelled with its raw language code,
                    // not the lowercased dedup key. Tapping the row runs MainActivityAction with
                    // the track and 1.
                    for (SubtitleTrack track : (ArrayList<SubtitleTrack>) uniqueTracks) {
                        String languageCode = track.getLanguageCode();
                        MobileLibraryStore store3 = activity.store;
                        if (store3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("store");
                            throw null;
                        }
                        boolean checked;
                        // A track is checked only in mode "on", and only when its code and the
                        // stored language match after both are normalized.
                        if (Intrinsics.areEqual(store3.getSubtitleMode(), "on")) {
                            String trackLanguage = Util.normalizeLanguageCode(track.getLanguageCode());
                            MobileLibraryStore store4 = activity.store;
                            if (store4 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("store");
                                throw null;
                            }
                            if (Intrinsics.areEqual(trackLanguage, Util.normalizeLanguageCode(store4.getSubtitleLanguage()))) {
                                checked = true;
                            } else {
                                checked = false;
                            }
                        } else {
                            checked = false;
                        }
                        group.addView(activity.createOption(languageCode, checked, new MainActivityAction(activity, track, 1)));
                    }
                    // When the video's caption language is known and not blank, the hint names it
                    // in English through the Locale display name, so "ja" reads "Japanese".
                    // Otherwise a generic hint is shown.
                    if (captionLanguage != null && !StringsKt.isBlank(captionLanguage)) {
                        TextView hint = MainActivity.createLabel(activity,
                                "Video has " + Locale.forLanguageTag(captionLanguage).getDisplayLanguage(Locale.ENGLISH)
                                + " captions. Auto avoids adding the same language twice. Text embedded in the video remains visible when additional subtitles are Off.",
                                12.0F, activity.secondaryTextColor, false, 8);
                        hint.setPadding(0, activity.dp(12), 0, activity.dp(8));
                        group.addView(hint);
                    } else {
                        TextView hint = MainActivity.createLabel(activity,
                                "Choose a language, or mark this video if it already shows the same captions.", 12.0F,
                                activity.secondaryTextColor, false, 8);
                        hint.setPadding(0, activity.dp(12), 0, activity.dp(8));
                        group.addView(hint);
                    }
                    // The switch is built only when there is a current episode, and its change
                    // listener receives that episode.
                    if (currentEpisode != null) {
                        Switch captionSwitch = new Switch(activity);
                        // These are two tint states. The first colour applies when the switch is
                        // checked. The empty state set matches every other state, because
                        // ColorStateList uses the first entry that matches.
                        int[][] states = {{android.R.attr.state_checked}, new int[0]};
                        int[] thumbColors = {-1335004, -4343891};
                        captionSwitch.setThumbTintList(new ColorStateList(states, thumbColors));
                        int[] trackColors = {-10271976, -12040897};
                        captionSwitch.setTrackTintList(new ColorStateList(states, trackColors));
                        // Converts 16 dp to pixels by hand from the display density, rounded down
                        // by the int cast. At density 2.75 this gives 44 px.
                        captionSwitch.setSwitchPadding((int) (16 * captionSwitch.getResources().getDisplayMetrics().density));
                        MobileLibraryStore store5 = activity.store;
                        if (store5 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("store");
                            throw null;
                        }
                        // The label names the stored subtitle language, not the detected caption
                        // language.
                        captionSwitch.setText("Video already has "
                                + Locale.forLanguageTag(store5.getSubtitleLanguage()).getDisplayLanguage(Locale.ENGLISH) + " captions");
                        captionSwitch.setTextSize(12.0F);
                        captionSwitch.setTextColor(activity.textColor);
                        captionSwitch.setMinHeight(activity.dp(48));
                        boolean checked;
                        // The switch starts checked only when a known caption language and the
                        // stored subtitle language match after both are normalized. With no
                        // caption language it starts unchecked.
                        if (captionLanguage != null && !StringsKt.isBlank(captionLanguage)) {
                            String captionCode = Util.normalizeLanguageCode(captionLanguage);
                            MobileLibraryStore store6 = activity.store;
                            if (store6 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("store");
                                throw null;
                            }
                            if (Intrinsics.areEqual(captionCode, Util.normalizeLanguageCode(store6.getSubtitleLanguage()))) {
                                checked = true;
                            } else {
                                checked = false;
                            }
                        } else {
                            checked = false;
                        }
                        captionSwitch.setChecked(checked);
                        captionSwitch.setOnCheckedChangeListener(new BurnedCaptionListener(activity, currentEpisode));
                        group.addView(captionSwitch);
                    }
                    // Checked after the rows are added. When neither the player nor the episode
                    // supplied a track, a note says that no external subtitle files are available.
                    if (uniqueTracks.isEmpty()) {
                        group.addView(MainActivity.createLabel(activity, "No external subtitle files are available for this episode",
                                13.0F, activity.secondaryTextColor, false, 8));
                    }
                    return;
                }
            case 21:
                {
                    // A standalone speed sheet with the same five values as full-width 48 dp rows.
                    // Each row is marked when its value equals playbackSpeed exactly.
                    ViewGroup group = activity.openSheet("Playback speed");
                    Iterator iterator = CollectionsKt.listOf(new Float[]{speed0_75x, speed1x, speed1_25x, speed1_5x, speed2x}).iterator();
                    while (iterator.hasNext()) {
                        float speed = ((Number) iterator.next()).floatValue();
                        TextView view = activity.createOption(speed + "\u00d7", activity.playbackSpeed == speed, new SpeedSelectionAction(activity, speed, 1));
                        int height = activity.dp(48);
                        // Each speed gets a full-width 48 dp row with an 8 dp gap below.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                        params.bottomMargin = activity.dp(8);
                        group.addView(view, params);
                    }
                    return;
                }
            case 22:
                MainActivity.closeCurrentScreen(activity);
                return;
            case 23:
                // Routes the press through the dispatcher, so registered back callbacks run before
                // the default back behaviour.
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            case 24:
                {
                    MainActivity.switchTab(activity, 1);
                    // Focuses the search field if it exists and posts a task to the view that asks
                    // the input method to show the keyboard 180 ms later. Nothing happens when the
                    // field is null.
                    View view = activity.searchField;
                    if (view != null) {
                        view.requestFocus();
                        view.postDelayed(() -> activity.getSystemService(InputMethodManager.class).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT), 180L);
                    }
                    return;
                }
            case 25:
                {
                    // Toggles the current drama in the saved list, persists the list, reports the
                    // new state and shows it. Does nothing when no drama is showing.
                    Drama drama = activity.currentDrama;
                    if (drama != null) {
                        MobileLibraryStore store = activity.store;
                        if (store == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("store");
                            throw null;
                        }
                        List savedList = store.getSavedDramas();
                        // Works on a copy of the stored list, and the whole list is written back
                        // afterwards.
                        ArrayList savedCopy = new ArrayList<>(savedList);
                        // saved is true when the drama is not yet in the list, so this call adds it
                        boolean saved;
                        // Scans for a drama with the same id. Finding one breaks out with saved
                        // set to false. An empty list, or reaching the end without a match, leaves
                        // only the inner block and sets saved to true.
                        outer: {
                            inner: {
                                if (!savedCopy.isEmpty()) {
                                    Iterator iterator = savedCopy.iterator();
                                    do {
                                        if (!iterator.hasNext()) {
                                            break inner;
                                        }
                                    } while (((Drama) iterator.next()).getId() != drama.getId());
                                    saved = false;
                                    break outer;
                                }
                            }
                            saved = true;
                        }
                        // Removes every entry with this id in place by moving the kept items to
                        // the front and then trimming the tail. For [A1, B2, C3] and id 2: A stays
                        // at index 0, B is skipped, C moves to index 1, writeIndex ends at 2, and
                        // index 2 is removed, which leaves [A1, C3].
                        Function1<Drama, Boolean> predicate = it -> it.getId() == drama.getId();
                        int lastIndex = CollectionsKt.getLastIndex(savedCopy);
                        IntIterator indices = new IntRange(0, lastIndex).iterator();
                        int writeIndex = 0;
                        while (indices.hasNext()) {
                            int readIndex = indices.nextInt();
                            Object item = savedCopy.get(readIndex);
                            if (predicate.invoke((Drama) item)) {
                                continue;
                            }
                            if (writeIndex != readIndex) {
                                savedCopy.set(writeIndex, item);
                            }
                            writeIndex++;
                        }
                        // Removes from the last index down to writeIndex inclusive. When nothing
                        // matched, writeIndex equals the size and nothing is removed.
                        if (writeIndex < savedCopy.size()) {
                            int removeIndex = CollectionsKt.getLastIndex(savedCopy);
                            if (writeIndex <= removeIndex) {
                                while (true) {
                                    savedCopy.remove(removeIndex);
                                    if (removeIndex == writeIndex) {
                                        break;
                                    }
                                    removeIndex--;
                                }
                            }
                        }
                        // A new save goes to the front as a copy, so for id 4 the list [A1, C3]
                        // becomes [D4, A1, C3]. An unsave keeps the filtered list as it is.
                        if (saved) {
                            savedCopy.add(0, MobileLibraryStore.copyDrama(drama));
                        }
                        // commit() writes the JSON synchronously, before the fact is created and
                        // saved, unlike the apply() used in id 17.
                        store.prefs.edit().putString("saved", store.gson.toJson(savedCopy)).commit();
                        store.getOrCreateFact(drama);
                        store.save();
                        Pair idPair = new Pair("dramaId", drama.getId());
                        Pair dramaPair = new Pair("drama", MobileLibraryStore.copyDrama(drama));
                        // The same saved flag is reported twice: as a queued favorite_change event
                        // carrying a copy of the drama, and as an analytics event marked
                        // successful with local storage.
                        store.enqueueEvent("favorite_change", MapsKt.mapOf(idPair, dramaPair, new Pair("saved", saved)));
                        Analytics analytics = Analytics.INSTANCE;
                        Pair dramaIdPair = new Pair("drama_id", drama.getId());
                        Pair savedPair = new Pair("saved", saved);
                        analytics.track("favorite_change",
                                MapsKt.mapOf(dramaIdPair, savedPair, new Pair("success", Boolean.TRUE), new Pair("storage", "local")));
                        StoryPlayerView storyView = activity.storyView;
                        if (storyView != null) {
                            // Updates the player's saved indicator and then shows a toast that
                            // matches the new state.
                            storyView.setSaved(saved);
                        }
                        activity.showToast(saved ? "Added to My List" : "Removed from My List");
                    }
                    return;
                }
            default:
                // Any other id, 0 included, closes the current screen.
                MainActivity.closeCurrentScreen(activity);
                return;
        }
    }

    /**
     * Entry point for Function0. Id 0 runs no action and returns a new ContentRepository built for
     * the activity. Every other id, listed or not, calls runAction and returns Unit.
     */
    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (actionId) {
            case 0:
                return new ContentRepository(activity);
            case 1:
                runAction();
                return unit;
            case 2:
                runAction();
                return unit;
            case 3:
                runAction();
                return unit;
            case 4:
                runAction();
                return unit;
            case 5:
                runAction();
                return unit;
            case 6:
                runAction();
                return unit;
            case 7:
                runAction();
                return unit;
            case 8:
                runAction();
                return unit;
            case 9:
                runAction();
                return unit;
            case 10:
                runAction();
                return unit;
            case 11:
                runAction();
                return unit;
            case 12:
                runAction();
                return unit;
            case 13:
                runAction();
                return unit;
            case 14:
                runAction();
                return unit;
            case 15:
                runAction();
                return unit;
            case 16:
                runAction();
                return unit;
            case 17:
                runAction();
                return unit;
            case 18:
                runAction();
                return unit;
            case 19:
                runAction();
                return unit;
            case 20:
                runAction();
                return unit;
            case 21:
                runAction();
                return unit;
            case 22:
                runAction();
                return unit;
            case 23:
                runAction();
                return unit;
            case 24:
                runAction();
                return unit;
            case 25:
                runAction();
                return unit;
            default:
                runAction();
                return unit;
        }
    }
}
