/*
 * Resumes viewing from a watch-progress entry. It fetches the current drama on IO and keeps
 * familyId and completionStatus from the saved record. If the requested episode is playable, it
 * opens the detail screen. Otherwise it offers a replay or episode-choice dialog in one case and
 * shows a toast in all others.
 */
package app.feed

import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.dalneno.data.CatalogHttpKt
import tv.dalneno.mobile.MainActivity
import tv.dalneno.mobile.WatchProgress
import java.util.concurrent.CancellationException

internal suspend fun continueWatching(
    activity: MainActivity,
    progress: WatchProgress,
    startAtBeginning: Boolean,
    episodeNumber: Int,
) {
    try {
        val fetched = withContext(Dispatchers.IO) { fetchDrama(activity, progress) }
        val drama = fetched.copy(
            familyId = progress.drama.familyId,
            completionStatus = progress.drama.completionStatus,
        )
        val episodes = CatalogHttpKt.playableEpisodes(drama)
        // On a match, playback opens at the saved position unless startAtBeginning is set; with
        // positionMs 90000, for example, it resumes at 90 seconds.
        if (episodes.any { it.number == episodeNumber }) {
            activity.dramaCache[drama.id] = drama
            activity.openDetail(
                drama = drama,
                initialEpisode = episodeNumber,
                initialPositionMs = if (startAtBeginning) 0L else progress.positionMs,
                source = "continue_watching",
            )
            return
        }
        // Sorting by number makes first() the lowest playable episode and lets a picker position
        // map straight to an episode through selectable[which].
        val selectable = CatalogHttpKt.playableEpisodes(drama).sortedBy { it.number }
        // All three conditions must hold. With 12 total episodes, a request for episode 13 with
        // startAtBeginning shows the dialog, while a missing episode 7 falls through to the toast.
        if (
            startAtBeginning &&
            selectable.isNotEmpty() &&
            episodeNumber > drama.totalEpisodes
        ) {
            activity.dramaCache[drama.id] = drama
            val dialog = AlertDialog.Builder(activity)
                .setTitle("You’re all caught up")
                .setMessage("You’ve watched the latest available episode. Replay the story or choose an episode.")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Replay from start") { _, _ ->
                    activity.openDetail(drama, selectable.first().number, 0L, "continue_watching")
                }
                .setNeutralButton("Choose episode") { _, _ ->
                    val numbers = selectable.map { "Episode ${it.number}" }.toTypedArray()
                    val picker = AlertDialog.Builder(activity)
                        .setTitle("Choose episode")
                        .setItems(numbers) { _, which ->
                            activity.openDetail(drama, selectable[which].number, 0L, "continue_watching")
                        }
                        .setNegativeButton("Cancel", null)
                        .create()
                    picker.show()
                }
                .create()
            dialog.show()
            // The older dialog is dismissed after the new one is shown, and activeDialog is
            // assigned only afterwards, so the old dialog's own dismiss listener cannot clear the
            // new reference.
            activity.activeDialog?.dismiss()
            activity.activeDialog = dialog
            // The identity check keeps this dialog's dismissal from clearing a newer dialog that
            // has since replaced it.
            dialog.setOnDismissListener {
                if (activity.activeDialog === dialog) activity.activeDialog = null
            }
        } else {
            activity.showToast("The next episode is unavailable")
        }
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (_: Exception) {
        activity.showToast("Couldn’t load your episode. Please try again.")
    }
}
