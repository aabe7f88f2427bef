/*
 * Keeps the app's local library in private shared preferences. This covers per-drama watch facts,
 * saved dramas, subtitle settings and install identifiers, and every change to be reported is
 * queued as a row in an SQLite events table. Watch facts live in memory as a map keyed by drama id
 * and only reach preferences when save() runs. The init block runs once per install, after the
 * fields are set: it converts the legacy history list into facts and queues events for them and
 * for saved dramas. canShowPrompt reads both facts and saved dramas to decide whether a prompt may
 * appear.
 */
package app.feed

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.UUID
import tv.dalneno.data.Drama
import tv.dalneno.mobile.EpisodeFact
import tv.dalneno.mobile.MobileEvent
import tv.dalneno.mobile.StoryFact
import tv.dalneno.mobile.WatchProgress

class MobileLibraryStore(context: Context) {
    @JvmField val prefs = context.getSharedPreferences("mobile-library-v1", Context.MODE_PRIVATE)
    @JvmField val gson = Gson()
    @JvmField val eventDb = EventDatabase(context.applicationContext, "mobile-events.db")
    /**
     * Generated only on first use and written with commit, so later instances read back the same
     * value.
     */
    val installId = prefs.getString("installId", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("installId", it).commit() }
    /**
     * Two UUIDs with hyphens removed give 64 hex characters, created once and kept like installId.
     */
    val installKey = prefs.getString("installKey", null) ?: (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "").also { prefs.edit().putString("installKey", it).commit() }
    @JvmField var historyEpoch = prefs.getLong("historyEpoch", 0)
    @JvmField var preferenceEpoch = prefs.getLong("preferenceEpoch", 0)
    /**
     * Unparseable or null JSON falls back to an empty mutable map, so the store still starts.
     */
    @JvmField val watchFacts = runCatching { gson.fromJson<MutableMap<Int, StoryFact>>(prefs.getString("watchV2", "{}"), object : TypeToken<MutableMap<Int, StoryFact>>() {}.type) ?: mutableMapOf() }.getOrDefault(mutableMapOf())

    /**
     * Copies are stored without the description.
     */
    companion object { @JvmStatic fun copyDrama(drama: Drama) = drama.copy(description = null) }
    /**
     * Each call replaces the stored drama with a fresh copy, but nothing is persisted until save()
     * is called.
     */
    fun getOrCreateFact(drama: Drama) = watchFacts.getOrPut(drama.id) { StoryFact(copyDrama(drama)) }.apply { this.drama = copyDrama(drama) }
    fun save() { prefs.edit().putString("watchV2", gson.toJson(watchFacts)).commit() }

    /**
     * The migration flag is written last, after the facts are saved and all events are queued.
     */
    init {
        if (!prefs.getBoolean("watchV2Migrated", false)) {
            val legacy = runCatching { gson.fromJson<List<WatchProgress>>(prefs.getString("history", "[]"), object : TypeToken<List<WatchProgress>>() {}.type) ?: emptyList() }.getOrDefault(emptyList())
            // A legacy entry counts as converted only when its episode is above 1.
            legacy.forEach { old -> watchFacts[old.drama.id] = StoryFact(drama = old.drama, resume = old, converted = old.episode > 1, legacy = true) }
            save(); watchFacts.values.forEach { state -> enqueueEvent("watch_state", mapOf("dramaId" to state.drama.id, "story" to state, "source" to "migration")) }
            getSavedDramas().forEach { drama -> enqueueEvent("favorite_change", mapOf("dramaId" to drama.id, "drama" to drama, "saved" to true)) }
            prefs.edit().putBoolean("watchV2Migrated", true).commit()
        }
    }

    fun isSaved(id: Int) = getSavedDramas().any { it.id == id }
    fun canShowPrompt(drama: Drama, automatic: Boolean): Boolean {
        // Dramas with a positive familyId are grouped by it; others stand alone under their own
        // id.
        val family = if (drama.familyId > 0) drama.familyId else drama.id
        if (getSavedDramas().any { (if (it.familyId > 0) it.familyId else it.id) == family }) return false
        val states = watchFacts.values.filter { (if (it.drama.familyId > 0) it.drama.familyId else it.drama.id) == family }
        if (states.isEmpty()) return true
        // Every fact in the family must pass. For example, a skip three days ago blocks the prompt
        // until seven days have passed.
        return states.all { state ->
            val fresh = state.copy(drama = drama)
            val now = System.currentTimeMillis()
            !fresh.blocked && fresh.failureUntil <= now && !fresh.shouldSuppressPrompt() &&
                (!fresh.legacy || now - (fresh.resume?.updatedAt ?: 0L) >= 30L * 24 * 60 * 60_000) &&
                (fresh.watchedAt <= 0 || now - fresh.watchedAt >= 30L * 24 * 60 * 60_000) &&
                (fresh.skippedAt <= 0 || now - fresh.skippedAt >= 7L * 24 * 60 * 60_000) &&
                    (automatic || fresh.exposedAt <= 0 || now - fresh.exposedAt >= 24 * 60 * 60_000)
        }
    }

    fun enqueueEvent(type: String, payload: Map<String, Any?>) {
        val event = MobileEvent(type = type, historyEpoch = historyEpoch, preferenceEpoch = preferenceEpoch, data = payload)
        val db: SQLiteDatabase = eventDb.writableDatabase
        val values = ContentValues()
        values.put("id", event.id)
        values.put("payload", eventDb.gson.toJson(event))
        // Reset events are sent ahead of the rest
        values.put("priority", if (event.type in listOf("history_clear", "preferences_reset")) 1 else 0)
        // Throws on any insert failure, such as a duplicate id, instead of returning -1.
        db.insertOrThrow("events", null, values)
    }

    fun getFact(dramaId: Int) = watchFacts[dramaId]
    /**
     * Blocks the drama's prompt for ten minutes through the failureUntil check in canShowPrompt.
     */
    fun markPlayError(drama: Drama) { getOrCreateFact(drama).failureUntil = System.currentTimeMillis() + 10 * 60_000; save(); enqueueEvent("play_error", mapOf("dramaId" to drama.id, "drama" to copyDrama(drama))) }
    fun getSubtitleLanguage() = prefs.getString("subtitleLanguage", "en") ?: "en"
    /**
     * Without a stored mode, the older captions boolean decides between auto and off.
     */
    fun getSubtitleMode() = prefs.getString("subtitleMode", null) ?: if (prefs.getBoolean("captions", true)) "auto" else "off"
    /**
     * Any value other than auto, on or off throws IllegalArgumentException; this write uses apply,
     * not commit.
     */
    fun setSubtitleMode(value: String) { require(value in listOf("auto", "on", "off")); prefs.edit().putString("subtitleMode", value).putBoolean("captions", value != "off").apply() }

    /**
     * Includes legacy facts and those with any viewed episode, newest first; facts without a
     * resume entry are dropped.
     */
    fun getContinueWatching() = watchFacts.values.filter { it.legacy || it.episodes.values.any(EpisodeFact::viewed) }.mapNotNull { it.resume }.sortedByDescending { it.updatedAt }
    /**
     * Parsed fresh from preferences on every call; bad JSON yields an empty list.
     */
    fun getSavedDramas(): List<Drama> = runCatching { gson.fromJson<List<Drama>>(prefs.getString("saved", "[]"), object : TypeToken<List<Drama>>() {}.type) ?: emptyList() }.getOrDefault(emptyList())
}
