/*
 * Builds the whole UI in code and moves one shared ExoPlayer between two story views: the feed
 * view under the tab screens, and a detail view added over the tabs while standalone is true.
 * Plays go through playDrama or the detail loaders into playEpisode, which records the episode;
 * once playbackManager exists, bindPlayer attaches a new listener and tracker and shows the player
 * in boundView. bindingVersion, latestRequestId and the Theater's version holder are bumped per
 * request so work begun earlier can be told apart. The Theater listeners share one set of Ref
 * holders that runSearch reads and applySearchResults writes.
 */
package tv.dalneno.mobile

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feed.ActionClickListener
import app.feed.ActivityActionClickListener
import app.feed.ActivityCallback
import app.feed.Analytics
import app.feed.BottomNavBar
import app.feed.CategoryLoader
import app.feed.ContentRepository
import app.feed.CoverLoader
import app.feed.DialogDismissListener
import app.feed.DramaAdapter
import app.feed.EpisodeKeys
import app.feed.EpisodeLoader
import app.feed.EpisodePickerListener
import app.feed.EpisodeStartTracker
import app.feed.FeedLoader
import app.feed.FeedPageLoader
import app.feed.IconDrawable
import app.feed.ListUpdater
import app.feed.LoadMoreScrollListener
import app.feed.MainActivityAction
import app.feed.MenuActionHandler
import app.feed.MobileApi
import app.feed.MobileLibraryStore
import app.feed.MobilePlaybackManager
import app.feed.OrientationLockFunction
import app.feed.PanelDialog
import app.feed.PeriodicRefresher
import app.feed.PlayTrace
import app.feed.PlaybackAnalyticsParams
import app.feed.PlaybackSession
import app.feed.PlaybackTracker
import app.feed.PlayerDismissListener
import app.feed.PlayerEventListener
import app.feed.RangeSelectListener
import app.feed.RankingAdapter
import app.feed.RecentItemsMap
import app.feed.ReloadSearchAction
import app.feed.ResetSearchClickListener
import app.feed.RetryClickListener
import app.feed.SearchEditorActionListener
import app.feed.SearchTextWatcher
import app.feed.SessionInitializer
import app.feed.SettingsToggleListener
import app.feed.ShelfState
import app.feed.SortButtonListener
import app.feed.StartupStore
import app.feed.StoryPlayerView
import app.feed.ThemeUtils
import app.feed.continueWatching
import app.feed.loadBoard
import app.feed.loadDramaDetail
import app.feed.loadEnvelope
import app.feed.prefetch
import app.feed.updateSizeLabel
import com.bumptech.glide.Glide
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.dalneno.data.ApiEnvelope
import tv.dalneno.data.CatalogHttpKt
import tv.dalneno.data.Drama
import tv.dalneno.data.Episode
import tv.dalneno.data.HotCategory
import tv.dalneno.data.RankingsData
import java.util.UUID

/**
 * The app's one screen. The Home tab is a vertical feed of stories played by [StoryPlayerView];
 * Theater is the searchable catalog, My List the saved and started stories, Me the settings. A
 * drama opened from anywhere plays in a second, standalone story view laid over the tabs.
 *
 * Java callers read the fields directly and call the companion's static forms, so fields are
 * @JvmField (or lateinit) and the statics keep the shapes those callers were compiled against.
 */
class MainActivity : AppCompatActivity() {
    // Stores and services
    lateinit var store: MobileLibraryStore
    /**
     * Its preferences, gson and buildFeedScope back the feed cache written by saveFeedCache; it is
     * built from store, so onCreate must create store first.
     */
    lateinit var startup: StartupStore
    /**
     * Kept as the Lazy itself, not only behind the delegate, so onDestroy can ask isInitialized
     * and skip building a repository just to shut it down. The value comes from the handler's
     * invoke, cast to ContentRepository.
     */
    private val repositoryHolder = lazy { MenuActionHandler(this, 0).invoke() as ContentRepository }
    val repository: ContentRepository by repositoryHolder
    lateinit var mobileApi: MobileApi
    /**
     * Null until set from outside this class; while it is null, playEpisode only records the
     * episode, and startPlayback or onResume bind it later.
     */
    @JvmField var playbackManager: MobilePlaybackManager? = null
    /**
     * Mirrors the manager's player once startPlayback or bindPlayer has run; onDestroy clears it
     * after the manager released the player.
     */
    @JvmField var player: ExoPlayer? = null
    @JvmField var watchTracker: WatchTracker? = null

    // UI shell
    lateinit var tabs: BottomNavBar
    /** 0 Home, 1 Theater, 2 My List, 3 Me. */
    @JvmField var tabIndex = 0
    /**
     * The story view that actions and messages apply to: feedView, or the detail view while
     * standalone.
     */
    @JvmField var storyView: StoryPlayerView? = null
    @JvmField var messageView: TextView? = null
    /**
     * One sheet is tracked at a time; openSheet and playNextEpisode close the previous one through
     * closeSheet before storing theirs, and canPlay treats a showing sheet as covering the player.
     */
    @JvmField var sheetDialog: Dialog? = null
    @JvmField var progressDialog: Dialog? = null
    /**
     * Dismissed in onDestroy along with the sheet.
     */
    @JvmField var activeDialog: Dialog? = null
    @JvmField var searchField: EditText? = null
    @JvmField var textColor = 0xFFF2EFE9.toInt()
    @JvmField var secondaryTextColor = 0xFFBDB7AD.toInt()

    // Home feed
    @JvmField var feedDramas: List<Drama> = emptyList()
    /**
     * Position of the playing story in feedDramas; syncStoryIndex moves it back onto currentDrama
     * after the list changes, and readers clamp it with coerceIn.
     */
    @JvmField var storyIndex = 0
    @JvmField var feedCursor: String? = null
    @JvmField var feedExhausted = false
    @JvmField var currentPage = 0
    @JvmField var useMobileFeed = true
    /**
     * A fresh random id per feed session; retryFeedLoad replaces it, and startFeedSession and
     * loadMore(initial) copy it into feedToken, which each loader receives when it is launched.
     */
    @JvmField var sessionId: String = UUID.randomUUID().toString()
    @JvmField var feedToken: String = sessionId
    /**
     * True while another screen covers the feed: set by suspendFeed and openStandalone, cleared by
     * showFeed, showStoryView and leaveDetail. canPlay and rememberPlayState both read it.
     */
    @JvmField var feedSuspended = false
    @JvmField var feedState: Function0<*> = {}
    /**
     * Marks that a feed session has been started, so showFeed does not start another one just
     * because the list is still empty.
     */
    @JvmField var feedLoaded = false
    /**
     * Families already put in the feed; dedupeByFamily skips them and adds new ones, and
     * retryFeedLoad clears the set only while the feed is empty.
     */
    @JvmField val seenFamilyIds: MutableSet<Int> = LinkedHashSet()
    /**
     * Set by readDeepLink for a drama link; the pending drama carries only its id.
     */
    @JvmField var pendingResume = false
    @JvmField var pendingResumeDrama: Drama? = null
    @JvmField var pendingResumePosMs = 0L
    @JvmField var pendingAutoPlay = true
    @JvmField var openedFromDeepLink = false
    /**
     * While true, playDrama may start from the drama's saved preview or resume point; playDrama
     * clears it on its first play of an episode.
     */
    @JvmField var needsInitialSeek = false
    /**
     * A saved point that playDrama applies only to the drama with the same id, clearing it after
     * that play.
     */
    @JvmField var resumeTarget: WatchProgress? = null
    @JvmField var pendingPlayRequest: Episode? = null
    @JvmField var pendingDetail: Drama? = null
    @JvmField var sessionJob: Job? = null
    @JvmField var feedJob: Job? = null
    @JvmField var loadJob: Job? = null
    @JvmField var episodeJob: Job? = null

    // Detail / standalone player
    @JvmField var standalone = false
    @JvmField var libraryPlayback = false
    @JvmField var currentDrama: Drama? = null
    @JvmField var currentEpisode: Episode? = null
    /**
     * Counts play requests through playEpisode; EpisodeLoader receives the value current at its
     * launch.
     */
    @JvmField var episodeSwitchCount = 0
    /**
     * Full drama details by id. A missing entry means the details are not loaded yet, so
     * playNextEpisode fetches them first and retryPlayback reloads them in the detail player.
     */
    @JvmField val dramaCache: MutableMap<Int, Drama> = LinkedHashMap()
    /**
     * Incremented before every loadDramaDetail launch, which receives the new value, and by
     * leaveDetail without a launch.
     */
    @JvmField var latestRequestId = 0
    @JvmField var lastNavigationAt = 0L

    // Playback state
    @JvmField var playbackSpeed = 1f
    /**
     * The user's play choice, kept apart from the player's own flag, which sheets, pauses and
     * covered screens turn off; resumePlayer and bindPlayer start playing from this value.
     */
    @JvmField var playWhenReady = true
    @JvmField var inForeground = false
    /**
     * Incremented by resetPlayback and playEpisode; each PlayerEventListener is built with the
     * value current at bind time.
     */
    @JvmField var bindingVersion = 0
    @JvmField var playRequestedAt = 0L
    @JvmField var autoRecoveryEpisodeId: Int? = null
    @JvmField var playbackRecorded = false
    /**
     * Last known position: updated by updateProgress and saveWatchProgress, and used as the start
     * point by startPlayback, retries and the episodes sheet.
     */
    @JvmField var resumePositionMs = 0L
    /**
     * Position last sampled while the player was actually playing; each playEpisode resets it to
     * 0.
     */
    @JvmField var progressMark = 0L
    @JvmField var lastProgressSavedAt = 0L
    @JvmField var progressSampled = false

    // Theater
    @JvmField var searchJob: Job? = null
    @JvmField var categories: List<HotCategory> = emptyList()
    /** Runs after the categories change; the Theater screen sets it to add the category chips. */
    @JvmField var onCategoriesChanged: () -> Unit = {}

    /**
     * Main-looper handler that runs the analytics heartbeat; onDestroy removes everything posted
     * to it.
     */
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var rootLayout: FrameLayout
    private lateinit var feedView: StoryPlayerView
    private lateinit var noticeView: LinearLayout
    private lateinit var noticeText: TextView
    private lateinit var noticeButton: TextView
    private lateinit var screenLayer: FrameLayout
    /**
     * Created on the first standalone open and removed and cleared by leaveDetail, so each detail
     * session starts with a new view.
     */
    private var detailView: StoryPlayerView? = null
    /**
     * Built once and reused, so the Theater's shared holders, results and scroll position survive
     * tab switches.
     */
    private var theaterScreen: View? = null
    /** The story view whose PlayerView currently shows the player. */
    private var boundView: StoryPlayerView? = null
    private var tracker: PlaybackTracker? = null
    private var playerListener: PlayerEventListener? = null
    private var previousTab = 0
    private var librarySaved = false
    private var lastInteractionAt = 0L
    /**
     * Starts at -1. With a player at position 0 the first sync queues a watch state; without a
     * player syncHistory also sees -1, so nothing is queued.
     */
    private var lastSyncedPositionMs = -1L
    /**
     * Whether the current sheet paused a playing player and so should resume it on close;
     * openSheet carries it over to a sheet that replaces the current one.
     */
    private var sheetResumesPlayback = false
    private var noticeMessage: String? = null
    private var noticeLabel: String? = null
    private var noticeAction: Function0<*>? = null
    /**
     * Cache key to MediaItem for each source the last preload call wanted, so the next call can
     * remove the ones no longer wanted from the preload manager.
     */
    private val preloadedItems = LinkedHashMap<String, MediaItem>()
    /**
     * Last system-bar insets, kept for a detail view created after the insets listener has already
     * run.
     */
    private var insetTop = 0
    private var insetBottom = 0
    private var insetRight = 0

    // Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.init(applicationContext)
        // store comes first because StartupStore and MobileApi are built from it.
        store = MobileLibraryStore(this)
        startup = StartupStore(this, store)
        mobileApi = MobileApi(store)
        watchTracker = WatchTracker(this)
        // The views must exist before anything below touches feedView, the tabs or the notice
        // views.
        buildLayout()
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                closeCurrentScreen()
            }
        })
        readDeepLink(intent)

        lifecycleScope.launch { SessionInitializer(this@MainActivity).run() }
        // Set before startFeedSession and renderTab: showFeed starts a new session when the feed
        // is empty and not loaded, so leaving it false here would launch a second session right
        // after the first.
        feedLoaded = true
        startFeedSession()
        lifecycleScope.launch { ListUpdater(this@MainActivity).run() }
        lifecycleScope.launch { CoverLoader(this@MainActivity).load() }
        // PeriodicRefresher runs only while the activity is resumed; repeatOnLifecycle cancels it
        // when the activity leaves that state and starts it again on the next resume.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) { PeriodicRefresher(this@MainActivity).run() }
        }
        // Draws the current tab, the feed on a fresh start.
        renderTab()
    }

    override fun onResume() {
        super.onResume()
        // Set first because canPlay, which resumePlayer and startPlayback consult, requires it.
        inForeground = true
        Analytics.active = true
        Analytics.screenTracking = true
        // Heartbeats measure from here, not from the epoch.
        Analytics.lastHeartbeatElapsed = SystemClock.elapsedRealtime()
        Analytics.lastHeartbeatMs = System.currentTimeMillis()
        // Removing before posting keeps one heartbeat pending even when onResume runs several
        // times.
        handler.removeCallbacks(Analytics.heartbeatTask)
        handler.postDelayed(Analytics.heartbeatTask, HEARTBEAT_MS)
        Analytics.enterScreen(Analytics.currentScreen)
        // The cache may have been built while the activity was in the background.
        if (player == null && playbackManager != null && currentEpisode != null) startPlayback() else resumePlayer()
    }

    override fun onPause() {
        // Cleared before anything else so canPlay is false for all work done during the pause.
        inForeground = false
        // Reads the user's play choice before the player is paused below; read afterwards, it
        // would always record a pause.
        rememberPlayState()
        saveWatchProgress()
        player?.playWhenReady = false
        playbackManager?.playing = false
        handler.removeCallbacks(Analytics.heartbeatTask)
        Analytics.pauseScreen()
        Analytics.heartbeat()
        Analytics.active = false
        super.onPause()
    }

    override fun onDestroy() {
        // A null token removes every pending callback and message, the heartbeat included.
        handler.removeCallbacksAndMessages(null)
        sheetDialog?.dismiss()
        activeDialog?.dismiss()
        // The analytics tracker releases itself on the lifecycle's ON_DESTROY.
        tracker = null
        // The listener is taken off the player before the teardown below, so it receives nothing
        // from the release.
        playerListener?.let { player?.removeListener(it) }
        playerListener = null
        boundView?.playerView?.player = null
        // Teardown order: stop playback, release the preloaded sources, release the player, mark
        // the manager released, then let the playback thread finish its queued messages and exit.
        playbackManager?.let { manager ->
            manager.stop()
            manager.preloadManager.release()
            manager.player.release()
            manager.released = true
            manager.playbackThread.quitSafely()
        }
        player = null
        if (repositoryHolder.isInitialized()) repository.shutdown()
        super.onDestroy()
    }

    // Layout

    private fun buildLayout() {
        // Draws behind the system bars; the insets listener below pads the views instead.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        rootLayout = FrameLayout(this)
        rootLayout.setBackgroundColor(BACKGROUND_COLOR)
        val column = LinearLayout(this)
        column.orientation = LinearLayout.VERTICAL
        val content = FrameLayout(this)

        // Views added to content afterwards draw above the feed: first the notice, then the screen
        // layer.
        feedView = createStoryView(false)
        content.addView(feedView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))

        noticeText = createLabel("", 15f, textColor)
        noticeText.gravity = Gravity.CENTER
        noticeButton = createLabel("", 14f, BACKGROUND_COLOR, true)
        noticeButton.gravity = Gravity.CENTER
        noticeButton.setPadding(dp(22), dp(10), dp(22), dp(10))
        noticeButton.background = ThemeUtils.createRippleBackground(this, ACCENT_COLOR, 22, false)
        // Reads noticeAction at click time, so showError can swap the action without setting a new
        // listener.
        noticeButton.setOnClickListener { noticeAction?.invoke() }
        noticeView = LinearLayout(this)
        noticeView.orientation = LinearLayout.VERTICAL
        noticeView.gravity = Gravity.CENTER
        noticeView.setBackgroundColor(BACKGROUND_COLOR)
        noticeView.setPadding(dp(32), 0, dp(32), 0)
        noticeView.addView(noticeText, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        val buttonParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        buttonParams.topMargin = dp(16)
        noticeView.addView(noticeButton, buttonParams)
        // Hidden until updateFeedViews finds the feed empty.
        noticeView.visibility = View.GONE
        content.addView(noticeView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))

        // Theater, My List and Me are drawn on this opaque layer above the feed.
        screenLayer = FrameLayout(this)
        screenLayer.setBackgroundColor(BACKGROUND_COLOR)
        screenLayer.visibility = View.GONE
        content.addView(screenLayer, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        // Height 0 with weight 1 gives the content all height above the tab bar.
        column.addView(content, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))

        tabs = BottomNavBar(this)
        tabs.onSelect = { switchTab(it) }
        column.addView(tabs, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        rootLayout.addView(column, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        setContentView(rootLayout)

        // The feed view gets no bottom inset because the tab bar below it takes that padding; the
        // detail view lies over the tabs, so it gets the top, bottom and right insets. The insets
        // are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            insetTop = bars.top
            insetBottom = bars.bottom
            insetRight = bars.right
            feedView.setSafeInsets(bars.top, 0, bars.right)
            detailView?.setSafeInsets(bars.top, bars.bottom, bars.right)
            screenLayer.setPadding(bars.left, bars.top, bars.right, 0)
            tabs.setPadding(bars.left, 0, bars.right, bars.bottom)
            insets
        }
        // The feed view is the first target of story actions and messages.
        storyView = feedView
        messageView = feedView.message
    }

    /** A story view wired to the merged callbacks; story mode is the standalone detail player. */
    @Suppress("UNCHECKED_CAST")
    private fun createStoryView(storyMode: Boolean): StoryPlayerView {
        val view = StoryPlayerView(this, storyMode)
        view.onTap = MainActivityAction(this, view, 3) as () -> Unit
        view.onHold = ActivityCallback(this, 2) as (Boolean) -> Unit
        view.onSeek = ActivityCallback(this, 3) as (Long) -> Unit
        view.adjacentStory = ActivityCallback(this, 4) as (Int) -> Drama?
        view.onSave = MenuActionHandler(this, 25) as () -> Unit
        view.onShare = MenuActionHandler(this, 18) as () -> Unit
        // Most messages end in "Tap to retry" or "Tap to replay".
        view.message.setOnClickListener { retryPlayback() }
        // The detail view adds back, speed and fullscreen, and its episodes button opens the
        // episodes sheet; the feed view adds search, and its episodes button opens the current
        // drama in the detail player.
        if (storyMode) {
            view.onSwipe = ActivityCallback(this, 5) as (Int) -> Unit
            view.onBack = MenuActionHandler(this, 3) as () -> Unit
            view.onMore = MenuActionHandler(this, 4) as () -> Unit
            view.onSpeed = MenuActionHandler(this, 21) as () -> Unit
            view.onEpisodes = { showEpisodes() }
            view.onFullscreenChange = OrientationLockFunction(this)
        } else {
            view.onSwipe = ActivityCallback(this, 1) as (Int) -> Unit
            view.onMore = MenuActionHandler(this, 1) as () -> Unit
            view.onSearch = MenuActionHandler(this, 24) as () -> Unit
            view.onEpisodes = { currentDrama?.let { openDetail(it, source = "feed") } }
        }
        return view
    }

    /** Shows [view] above the feed, or the feed itself when null. */
    private fun setScreen(view: View?) {
        // Cleared on every call, so a null view leaves only the feed visible.
        screenLayer.removeAllViews()
        if (view == null) {
            screenLayer.visibility = View.GONE
            return
        }
        // Covering the feed pauses it and saves its progress first.
        suspendFeed()
        (view.parent as? ViewGroup)?.removeView(view)
        screenLayer.addView(view, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        screenLayer.visibility = View.VISIBLE
    }

    // Tabs and navigation

    fun switchTab(tab: Int) {
        // The detail player is closed first; otherwise renderTab would return without drawing the
        // tab.
        if (standalone) leaveDetail()
        tabIndex = tab
        tabs.selectTab(tab)
        renderTab()
    }

    /** Redraws the current tab. The detail player covers the tabs, which are redrawn when it closes. */
    fun renderTab() {
        if (standalone) return
        when (tabIndex) {
            1 -> showTheater()
            2 -> showLibrary(librarySaved)
            3 -> showSettings()
            else -> showFeed()
        }
    }

    /** Back: a sheet, then the detail player, then the current tab; Home leaves the app. */
    fun closeCurrentScreen() {
        val sheet = sheetDialog
        when {
            // A sheet that exists but is no longer showing falls through to the next case.
            sheet != null && sheet.isShowing -> sheet.dismiss()
            standalone -> closeDetail()
            tabIndex != 0 -> switchTab(0)
            else -> finish()
        }
    }

    fun openMoreMenu() {
        MenuActionHandler(this, 20).invoke()
    }

    fun openSettings() {
        switchTab(3)
    }

    /** Options of the current story. */
    fun showOptions() {
        val group = openSheet("Options")
        group.addView(createOption("Playback", false, MenuActionHandler(this, 20)))
        group.addView(createOption("My List", false, MenuActionHandler(this, 14)))
        group.addView(createOption("Settings", false, MenuActionHandler(this, 19)))
    }

    private fun readDeepLink(intent: Intent?) {
        // Intents without data leave the pending fields untouched.
        val uri = intent?.data ?: return
        // Share links end in /vod/drama/<id>.
        if (uri.path?.contains("/drama/") != true) return
        // For a path such as /vod/drama/42 the last segment gives 42; a last segment that is not a
        // number ends here.
        val id = uri.lastPathSegment?.toIntOrNull() ?: return
        // Only the id is known here; the rest of the Drama keeps its defaults.
        pendingResumeDrama = Drama(id = id)
        pendingResume = true
        openedFromDeepLink = true
    }

    // Shared UI helpers

    fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    fun createLabel(text: String, sp: Float, color: Int = textColor, bold: Boolean = false): TextView {
        val label = TextView(this)
        label.text = text
        label.textSize = sp
        label.setTextColor(color)
        if (bold) label.setTypeface(label.typeface, Typeface.BOLD)
        return label
    }

    /** A full-width selectable row of a sheet; a click runs [action]. */
    fun createOption(label: String, checked: Boolean, action: Function0<*>): TextView {
        // Checked rows get the accent text color, bold type and the checked fill; other rows the
        // plain text color and the surface fill.
        val option = createLabel(label, 15f, if (checked) ACCENT_COLOR else textColor, checked)
        option.gravity = Gravity.CENTER_VERTICAL
        option.minHeight = dp(48)
        option.setPadding(dp(16), dp(10), dp(16), dp(10))
        option.background = ThemeUtils.createRippleBackground(this, if (checked) CHECKED_COLOR else SURFACE_COLOR, 12, false)
        option.isClickable = true
        option.isFocusable = true
        // Wrapped in a lambda, so whatever the Function0 returns is ignored.
        option.setOnClickListener { action.invoke() }
        val params = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        params.bottomMargin = dp(8)
        option.layoutParams = params
        return option
    }

    /** Opens a bottom sheet and returns its content; playback pauses until the sheet closes. */
    fun openSheet(title: String): ViewGroup {
        // A sheet replacing another one resumes playback on close if the first one would have.
        val replacedResumes = closeSheet() && sheetResumesPlayback
        val exo = player
        // Reads as (player set and playing) or replacedResumes. Example: sheet A opens while
        // playing and pauses the player; sheet B then opens with the player already paused, yet
        // replacedResumes is true, so B still counts as having paused playback.
        val wasPlaying = exo != null && exo.playWhenReady || replacedResumes
        if (wasPlaying) exo?.playWhenReady = false
        val dialog = PanelDialog(this, title)
        dialog.setOnDismissListener(PlayerDismissListener(this, wasPlaying))
        // Remembered so a sheet that later replaces this one can carry the flag over.
        sheetResumesPlayback = wasPlaying
        sheetDialog = dialog
        dialog.show()
        return dialog.contentLayout
    }

    /**
     * Closes the open sheet without its dismiss listener, which would otherwise clear [sheetDialog]
     * after a new sheet took its place. Returns whether one was showing.
     */
    private fun closeSheet(): Boolean {
        val sheet = sheetDialog ?: return false
        sheetDialog = null
        sheet.setOnDismissListener(null)
        val showing = sheet.isShowing
        sheet.dismiss()
        return showing
    }

    fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /** Shows [msg] over the story being played. */
    fun showMessage(msg: String) {
        // Falls back to the story view's own message, and to a toast when neither exists.
        val view = messageView ?: storyView?.message
        if (view == null) {
            showToast(msg)
            return
        }
        view.text = msg
        view.visibility = View.VISIBLE
        // The player is passed only when it is attached to this view; otherwise the controls
        // update without it.
        storyView?.updatePlayback(if (boundView === storyView) player else null, playbackSpeed)
    }

    /** Full-screen feed error with a button. */
    fun showError(msg: String, action: String, onAction: Function0<*>) {
        // Stored for updateFeedViews, which shows them only while the feed is empty.
        noticeMessage = msg
        noticeLabel = action
        noticeAction = onAction
        updateFeedViews()
    }

    /** The empty-feed state with a button. */
    fun showPlaceholder(msg: String, action: String, onAction: () -> Unit) {
        showError(msg, action, onAction)
    }

    private fun createChip(text: String, selected: Boolean): TextView {
        val chip = createLabel(text, 13f)
        chip.gravity = Gravity.CENTER
        chip.minHeight = dp(34)
        chip.setPadding(dp(14), dp(6), dp(14), dp(6))
        chip.isClickable = true
        chip.isFocusable = true
        styleChip(chip, selected)
        return chip
    }

    private fun styleChip(chip: TextView, selected: Boolean) {
        chip.isSelected = selected
        chip.setTextColor(if (selected) CHIP_SELECTED_TEXT_COLOR else textColor)
        chip.setTypeface(Typeface.DEFAULT, if (selected) Typeface.BOLD else Typeface.NORMAL)
        // Radius 17 is half the chip's 34dp minimum height, so a chip at that height has fully
        // round ends.
        chip.background = roundedBackground(if (selected) ACCENT_COLOR else SURFACE_COLOR, 17)
    }

    private fun chipParams(): LinearLayout.LayoutParams {
        val params = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        params.rightMargin = dp(8)
        return params
    }

    private fun roundedBackground(color: Int, radiusDp: Int): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.setColor(color)
        drawable.cornerRadius = dp(radiusDp).toFloat()
        return drawable
    }

    // Home feed

    private fun startFeedSession() {
        // Copied to a local so the launched loader keeps the id it started with even after
        // retryFeedLoad replaces sessionId.
        val session = sessionId
        feedToken = session
        sessionJob = lifecycleScope.launch { FeedPageLoader(session, this@MainActivity).run() }
    }

    private fun showFeed() {
        // Hides the screen layer, leaving the feed or its notice visible.
        setScreen(null)
        Analytics.setScreen("home")
        // A cleared cache or reset leaves the feed empty and unloaded.
        if (feedDramas.isEmpty() && !feedLoaded) retryFeedLoad()
        updateFeedViews()
        // Cleared before the play below, since canPlay refuses while the feed is suspended.
        feedSuspended = false
        if (feedDramas.isEmpty()) return
        syncStoryIndex()
        // Clamped because the list may have shrunk since the index was set.
        storyIndex = storyIndex.coerceIn(0, feedDramas.lastIndex)
        val drama = feedDramas[storyIndex]
        // The same drama is still bound to the feed view, so it resumes where it was instead of
        // restarting.
        if (boundView === feedView && currentEpisode != null && currentDrama?.id == drama.id) {
            resumePlayer()
        } else {
            resetPlayback()
            playDrama(drama)
        }
    }

    /** Pauses feed playback while another screen is on top. */
    private fun suspendFeed() {
        if (feedSuspended || standalone) return
        // Must run before feedSuspended is set: rememberPlayState returns early once the feed
        // counts as suspended, and the user's choice would not be read.
        rememberPlayState()
        feedSuspended = true
        saveWatchProgress()
        player?.playWhenReady = false
    }

    /** Keeps [storyIndex] on the playing story after the list changed around it. */
    private fun syncStoryIndex() {
        if (standalone) return
        val drama = currentDrama ?: return
        val index = feedDramas.indexOfFirst { it.id == drama.id }
        // A drama no longer in the list leaves the index unchanged.
        if (index >= 0) storyIndex = index
    }

    /**
     * Blocked dramas, dramas in a failure cool-down and dramas with no first episode never show;
     * the prompt rules (exposure, skips, watched) are waived for [relaxedExposureIds].
     */
    fun filterFeed(items: List<Drama>, relaxedExposureIds: List<Int>): List<Drama> {
        val now = System.currentTimeMillis()
        val allowed = items.filter { drama ->
            val fact = store.getFact(drama.id)
            // A missing fact counts as not blocked and not cooling down. Example: a failureUntil
            // later than now hides the drama until that time passes, and a drama without a first
            // episode is always dropped.
            drama.firstEpisode != null && fact?.blocked != true && (fact?.failureUntil ?: 0L) <= now &&
                (drama.id in relaxedExposureIds || store.canShowPrompt(drama, true))
        }
        return dedupeByFamily(allowed, relaxedExposureIds)
    }

    /** One drama per family, skipping families already shown (unless relaxed); marks them shown. */
    fun dedupeByFamily(items: List<Drama>, relaxedExposureIds: List<Int>): List<Drama> {
        val result = ArrayList<Drama>()
        val taken = HashSet<Int>()
        for (drama in items) {
            // A familyId of 0 or less makes the drama its own family, keyed by its id.
            val family = if (drama.familyId > 0) drama.familyId else drama.id
            if (family in taken) continue
            // Example: A and B share family 5 and C has family 0 and id 9; the result is A and C,
            // and families 5 and 9 become seen. A relaxed drama passes the seen check but not the
            // duplicate check within this call.
            if (family in seenFamilyIds && drama.id !in relaxedExposureIds) continue
            taken += family
            result += drama
        }
        // Added after the loop, so the seen check above only sees families from earlier calls.
        seenFamilyIds += taken
        return result
    }

    fun onFeedUpdated() {
        syncStoryIndex()
        saveFeedCache()
    }

    /** The feed, or while it is empty the loading, error or placeholder notice. */
    fun updateFeedViews() {
        // A non-empty feed clears the stored notice, so a later empty state starts again from the
        // loading text.
        if (feedDramas.isNotEmpty()) {
            noticeMessage = null
            noticeLabel = null
            noticeAction = null
            noticeView.visibility = View.GONE
            return
        }
        noticeText.text = noticeMessage ?: "Loading stories\u2026"
        noticeButton.text = noticeLabel.orEmpty()
        // The button shows only when both an action and a label are set.
        noticeButton.visibility = if (noticeAction != null && noticeLabel != null) View.VISIBLE else View.GONE
        noticeView.visibility = View.VISIBLE
    }

    /** Stops the current binding so events from it are ignored; the next play binds afresh. */
    fun resetPlayback() {
        releaseBinding()
        bindingVersion++
        player?.let {
            it.stop()
            it.clearMediaItems()
        }
        playbackManager?.currentVideoId = ""
        // With no episode, saveWatchProgress does nothing until the next play starts.
        currentEpisode = null
    }

    /** Plays a feed story: its first episode, from the saved point when one applies. */
    fun playDrama(drama: Drama) {
        val index = feedDramas.indexOfFirst { it.id == drama.id }
        if (index >= 0) storyIndex = index
        currentDrama = drama
        val fact = store.getFact(drama.id)
        val target = resumeTarget?.takeIf { it.drama.id == drama.id }
        // A matching resumeTarget wins; otherwise, only while needsInitialSeek is set, the feed
        // preview and then the detail resume point are tried. Example: no target, needsInitialSeek
        // true, no preview and a resume at episode 1, 40 000 ms gives that resume.
        val saved = target ?: if (needsInitialSeek) fact?.preview ?: fact?.resume else null
        val episode = drama.firstEpisode
        if (episode == null) {
            storyView?.bind(drama, null, store.isSaved(drama.id))
            showMessage("This story isn\u2019t available right now.")
            return
        }
        // The saved point applies only when it lies in the first episode; a point in episode 3
        // starts episode 1 at 0.
        val start = if (saved != null && saved.episode == episode.number) saved.positionMs else 0L
        // Cleared whether or not a saved point was used, so only the first play can seek.
        needsInitialSeek = false
        resumeTarget = null
        // Records when this drama was shown on the drama's fact.
        store.getOrCreateFact(drama).exposedAt = System.currentTimeMillis()
        store.enqueueEvent("feed_impression", mapOf("dramaId" to drama.id))
        playEpisode(episode, start, true, "autoplay")
        // Set after playEpisode, which binds the view to this drama and episode.
        storyView?.setPreviouslyWatched((fact?.watchedAt ?: 0L) > 0L)
        prefetchAdjacent()
    }

    /** Resume path of the feed: loads the drama's details, then plays the episode. */
    fun openDrama(drama: Drama, episodeNumber: Int?, positionMs: Long, autoPlay: Boolean) {
        val index = feedDramas.indexOfFirst { it.id == drama.id }
        if (index >= 0) storyIndex = index
        resetPlayback()
        currentDrama = drama
        storyView?.bind(drama, null, store.isSaved(drama.id))
        // The new id is captured before the launch, and the earlier load job is cancelled, so one
        // detail load runs at a time.
        latestRequestId++
        val requestId = latestRequestId
        loadJob?.cancel()
        loadJob = lifecycleScope.launch {
            loadDramaDetail(drama, requestId, this@MainActivity, episodeNumber, positionMs, autoPlay)
        }
    }

    /** Brings the feed's story player to the front. */
    fun showStoryView() {
        if (standalone) return
        // Only the tab bar's selection changes; the Home tab is not redrawn through renderTab.
        if (tabIndex != 0) {
            tabIndex = 0
            tabs.selectTab(0)
        }
        setScreen(null)
        feedSuspended = false
        updateFeedViews()
    }

    /** Reopens the last story in the player. */
    fun reopenStory() {
        val drama = currentDrama
        if (drama == null) {
            switchTab(0)
            return
        }
        // Episode from the current binding, else the saved detail resume point, else null; the
        // position is the last known one.
        openDetail(drama, currentEpisode?.number ?: store.getFact(drama.id)?.resume?.episode, resumePositionMs, "library")
    }

    fun showEndOfFeed() {
        showToast("You\u2019re all caught up. New stories are on the way.")
    }

    /** Loads the next feed page in the background; [initial] starts over from the first page. */
    fun loadMore(initial: Boolean) {
        // One feed page load at a time; a call during a load is dropped, even an initial one.
        if (feedJob?.isActive == true) return
        // An initial load restarts paging from page 0 in the current session; otherwise an
        // exhausted feed loads nothing more.
        if (initial) {
            feedToken = sessionId
            feedCursor = null
            feedExhausted = false
            currentPage = 0
        } else if (feedExhausted) {
            return
        }
        launchFeedLoader(false)
    }

    /** [refresh] moves on to the next story once the page arrives (a swipe past the end). */
    private fun launchFeedLoader(refresh: Boolean) {
        // Captured at launch, as in startFeedSession.
        val token = feedToken
        feedJob = lifecycleScope.launch { FeedLoader(this@MainActivity, token, refresh).load() }
    }

    /** Starts a new feed session from the first page. */
    fun retryFeedLoad() {
        // Both the session and any page load in flight are cancelled before a new session id is
        // made.
        sessionJob?.cancel()
        feedJob?.cancel()
        sessionId = UUID.randomUUID().toString()
        feedCursor = null
        feedExhausted = false
        currentPage = 0
        // Seen families are kept while stories are on screen, so the new session does not bring
        // back families already shown.
        if (feedDramas.isEmpty()) seenFamilyIds.clear()
        noticeMessage = null
        noticeLabel = null
        noticeAction = null
        feedLoaded = true
        updateFeedViews()
        startFeedSession()
    }

    /** After "Not interested": keep the cache in step and top the feed up. */
    fun reloadFeed() {
        saveFeedCache()
        if (feedDramas.isEmpty()) {
            retryFeedLoad()
            return
        }
        // Tops up near the end: 10 stories with storyIndex 7 leaves 3, which triggers a load.
        if (feedDramas.size - storyIndex <= 3) loadMore(initial = false)
    }

    /** The feed as CachedDramasLoader reads it back on the next start. */
    fun saveFeedCache() {
        // Stores the feed scope, the save time and at most the first FEED_CACHE_SIZE (30) dramas
        // as JSON.
        startup.preferences.edit()
            .putString("scope", startup.buildFeedScope())
            .putLong("at", System.currentTimeMillis())
            .putString("items", startup.gson.toJson(feedDramas.take(FEED_CACHE_SIZE)))
            .apply()
    }

    /** Warms the cache for the stories next to the current one. */
    fun prefetchAdjacent() {
        // Re-synced first so the neighbours are taken around the story actually playing.
        syncStoryIndex()
        val manager = playbackManager ?: return
        val wanted = LinkedHashMap<String, Episode>()
        // Order next, previous, after next; the LinkedHashMap keeps that order, so preload ranks
        // them the same way. Missing neighbours and dramas without a first episode are skipped.
        for (offset in intArrayOf(1, -1, 2)) {
            val episode = feedDramas.getOrNull(storyIndex + offset)?.firstEpisode ?: continue
            wanted[ThemeUtils.episodeCacheKey(episode)] = episode
        }
        preload(manager, wanted, PREFETCH_BYTES)
    }

    /** Queues the episodes after the current one of the detail player. */
    fun queueDownloads() {
        val manager = playbackManager ?: return
        val drama = currentDrama ?: return
        val episode = currentEpisode ?: return
        val full = dramaCache[drama.id] ?: return
        val wanted = LinkedHashMap<String, Episode>()
        // At most the two playable episodes numbered after the current one, taken from the loaded
        // full details.
        for (next in CatalogHttpKt.playableEpisodes(full).filter { it.number > episode.number }.take(2)) {
            wanted[ThemeUtils.episodeCacheKey(next)] = next
        }
        preload(manager, wanted, NEXT_EPISODE_BYTES)
    }

    /** Gives each wanted episode a byte budget and a preloaded source; drops the ones no longer wanted. */
    private fun preload(manager: MobilePlaybackManager, wanted: Map<String, Episode>, bytes: Long) {
        // Data saver preloads nothing and drops what was queued.
        @Suppress("NAME_SHADOWING") val wanted = if (store.prefs.getBoolean("dataSaver", false)) emptyMap() else wanted
        // Everything wanted earlier but not now leaves both the preload manager and the read
        // budgets; with data saver on, that is everything.
        for (key in preloadedItems.keys.filter { it !in wanted }) {
            preloadedItems.remove(key)?.let { manager.preloadManager.remove(it) }
            manager.readBudgets.remove(key)
        }
        // Ranks of newly added sources follow the current index: with storyIndex 4, the first new
        // source gets 5 and the next 6. The rank grows only when a source is actually added.
        var rank = storyIndex
        for ((key, episode) in wanted) {
            manager.readBudgets[key] = bytes
            val item = manager.buildMediaItem(episode)
            if (manager.preloadManager.getMediaSource(item) == null) manager.preloadManager.add(item, ++rank)
            // Recorded even when the source already existed, so a later call can remove it.
            preloadedItems[key] = item
        }
        // The playing index is set first, then the manager is told to re-evaluate with invalidate.
        manager.preloadManager.setCurrentPlayingIndex(storyIndex)
        manager.preloadManager.invalidate()
    }

    private fun moveStory(offset: Int) {
        syncStoryIndex()
        val target = storyIndex + offset
        // Before the first story nothing happens.
        if (target < 0) return
        // Past the end: the end notice if the feed is exhausted, a notice while a page is loading,
        // else a load that moves on once the page arrives.
        if (target >= feedDramas.size) {
            when {
                feedExhausted -> showEndOfFeed()
                feedJob?.isActive == true -> showToast("Loading more stories\u2026")
                else -> launchFeedLoader(true)
            }
            return
        }
        // Progress is saved while the old story is still current.
        saveWatchProgress()
        storyIndex = target
        resetPlayback()
        playDrama(feedDramas[target])
        // Same top-up rule as reloadFeed: three or fewer stories left from the new position.
        if (feedDramas.size - target <= 3) loadMore(initial = false)
    }

    /** A feed swipe; leaving a story before it counted as viewed marks it skipped. */
    private fun handleStoryOffset(offset: Int) {
        noteInteraction()
        val drama = currentDrama
        // Only forward swipes can mark a skip; a backward swipe just moves.
        if (offset > 0 && drama != null) {
            val fact = store.getOrCreateFact(drama)
            if (fact.episodes.values.none { it.viewed() }) {
                fact.skippedAt = System.currentTimeMillis()
                store.enqueueEvent("feed_skip", mapOf("dramaId" to drama.id))
            }
        }
        moveStory(offset)
    }

    /** "Not interested": the current drama leaves the feed and the next story plays. */
    fun removeCurrentDrama() {
        val drama = currentDrama ?: return
        // In the detail player, the previous tab is restored without drawing it yet; the code
        // below decides what to draw.
        if (standalone) {
            leaveDetail()
            tabIndex = previousTab
            tabs.selectTab(tabIndex)
        }
        val index = feedDramas.indexOfFirst { it.id == drama.id }
        // A drama not in the feed only needs its tab redrawn.
        if (index < 0) {
            renderTab()
            return
        }
        feedDramas = feedDramas.filterIndexed { i, _ -> i != index }
        // Keeps the same story under the index: removing position 2 with storyIndex 5 gives 4.
        // Removing the current story leaves the index on the story that followed it.
        if (index < storyIndex) storyIndex--
        resetPlayback()
        currentDrama = null
        if (feedDramas.isEmpty()) {
            updateFeedViews()
            return
        }
        // Removing the last story would leave the index one past the end; coerceIn moves it back.
        storyIndex = storyIndex.coerceIn(0, feedDramas.lastIndex)
        // The next story plays only on Home; another tab is just redrawn.
        if (tabIndex == 0) playDrama(feedDramas[storyIndex]) else renderTab()
    }

    // Detail / episodes

    fun openDetail(drama: Drama, initialEpisode: Int? = null, initialPositionMs: Long = 0L, source: String = "detail") {
        openStandalone(drama, initialEpisode, initialPositionMs, source, true)
    }

    fun openPlayer(drama: Drama, episodeNumber: Int?, positionMs: Long, autoPlay: Boolean = true) {
        // Already showing this drama and given an episode: switch episodes in place instead of
        // reopening.
        if (standalone && currentDrama?.id == drama.id && episodeNumber != null) {
            openEpisode(drama, episodeNumber, positionMs, "player")
            return
        }
        openStandalone(drama, episodeNumber, positionMs, "player", autoPlay)
    }

    private fun openStandalone(drama: Drama, episodeNumber: Int?, positionMs: Long, source: String, autoPlay: Boolean) {
        // An open sheet closes before the player changes.
        sheetDialog?.dismiss()
        // Opening the story that is already playing keeps it playing.
        val continuing = episodeNumber == null && currentDrama?.id == drama.id && currentEpisode != null && player != null
        // Only a switch saves the old progress; continuing keeps the same play running.
        if (!continuing) saveWatchProgress()
        // Only the first open remembers the tab, so reopening from inside the detail player still
        // returns to the original tab.
        if (!standalone) previousTab = tabIndex
        standalone = true
        feedSuspended = true
        // Library sources mark this playback as coming from the library; any other source clears
        // the flag.
        libraryPlayback = source == "continue_watching" || source == "library"
        // Reuses the detail view, or adds a new one to rootLayout above the column so it covers
        // the tabs, with the insets stored so far.
        val view = detailView ?: createStoryView(true).also {
            detailView = it
            rootLayout.addView(it, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            it.setSafeInsets(insetTop, insetBottom, insetRight)
        }
        storyView = view
        messageView = view.message
        currentDrama = drama
        store.enqueueEvent("detail_enter", mapOf("dramaId" to drama.id, "source" to source))
        Analytics.setScreen("player")
        // Continuing rebinds the same episode and moves the player surface to the detail view
        // without resetting.
        if (continuing) {
            view.bind(drama, currentEpisode, store.isSaved(drama.id))
            player?.let { attachSurface(it) }
            refreshPlaybackControls()
        } else {
            resetPlayback()
            view.bind(drama, null, store.isSaved(drama.id))
        }
        // Details are loaded in both cases, cancelling any earlier detail load.
        latestRequestId++
        val requestId = latestRequestId
        loadJob?.cancel()
        loadJob = lifecycleScope.launch {
            loadDramaDetail(drama, requestId, this@MainActivity, episodeNumber, positionMs, autoPlay)
        }
    }

    /** Plays episode [number] of [drama], opening the detail player when it shows another drama. */
    fun openEpisode(drama: Drama, number: Int, positionMs: Long, source: String) {
        sheetDialog?.dismiss()
        // Another drama or no detail player: go through openDetail, which loads the details first.
        if (!standalone || currentDrama?.id != drama.id) {
            openDetail(drama, number, positionMs, source)
            return
        }
        // Uses the loaded full details when present, else the drama as passed.
        val episode = CatalogHttpKt.playableEpisodes(dramaCache[drama.id] ?: drama).firstOrNull { it.number == number }
        if (episode == null) {
            showMessage("This episode isn\u2019t available yet.")
            return
        }
        saveWatchProgress()
        // Records when this manual episode switch happened.
        lastNavigationAt = SystemClock.elapsedRealtime()
        playEpisode(episode, positionMs, true, source)
    }

    /** Leaves the detail player and returns to the tab it was opened from. */
    fun closeDetail() {
        if (!standalone) return
        leaveDetail()
        tabIndex = previousTab
        tabs.selectTab(tabIndex)
        renderTab()
    }

    private fun leaveDetail() {
        // Saved first, while the detail view is still bound and standalone is still true, so it is
        // stored as the resume point.
        saveWatchProgress()
        // The bump gives any detail load in flight an outdated id, and both load jobs are
        // cancelled.
        latestRequestId++
        loadJob?.cancel()
        episodeJob?.cancel()
        resetPlayback()
        val view = detailView
        if (view != null) {
            // Back to portrait with the system bars shown.
            if (view.fullscreen) view.fullscreen = false
            // Detaches the player from the view before it leaves the hierarchy; boundView is
            // cleared when it pointed here.
            view.playerView.player = null
            if (boundView === view) boundView = null
            rootLayout.removeView(view)
        }
        detailView = null
        standalone = false
        libraryPlayback = false
        feedSuspended = false
        // Story actions and messages go back to the feed view.
        storyView = feedView
        messageView = feedView.message
    }

    /** Resumes a saved point (a drama tapped in a list that has progress). */
    fun resumePlayback(progress: WatchProgress) {
        openDetail(progress.drama, progress.episode, progress.positionMs, "resume")
    }

    /** A Continue watching row: a finished episode continues with the next one. */
    fun resumeWatching(progress: WatchProgress) {
        val finished = store.getFact(progress.drama.id)?.episodes?.get(progress.episode)?.complete() == true
        // Example: a complete episode 4 continues with episode 5; an unfinished one stays on 4.
        val episodeNumber = if (finished) progress.episode + 1 else progress.episode
        // Cancels any earlier load so only the latest selection continues.
        loadJob?.cancel()
        loadJob = lifecycleScope.launch { continueWatching(this@MainActivity, progress, finished, episodeNumber) }
    }

    /** The episodes sheet of the detail player, in ranges of [EPISODES_PER_RANGE]. */
    private fun showEpisodes() {
        val drama = currentDrama ?: return
        val full = dramaCache[drama.id] ?: drama
        val episodes = CatalogHttpKt.playableEpisodes(full)
        val group = openSheet("Episodes")
        if (episodes.isEmpty()) {
            group.addView(createLabel("The episode list isn\u2019t available yet.", 14f, secondaryTextColor))
            return
        }
        // Example: 75 playable episodes make three ranges of 30, 30 and 15.
        val groups = ArrayList(episodes.chunked(EPISODES_PER_RANGE))
        val rangeRow = LinearLayout(this)
        val rangeScroll = HorizontalScrollView(this)
        rangeScroll.isHorizontalScrollBarEnabled = false
        rangeScroll.addView(rangeRow)
        group.addView(rangeScroll, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        val grid = LinearLayout(this)
        grid.orientation = LinearLayout.VERTICAL
        grid.setPadding(0, dp(12), 0, 0)
        group.addView(grid, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        val exo = player
        // Captures position and playing state now: the player's when there is one, else
        // resumePositionMs and not playing.
        val session = PlaybackSession(full, currentEpisode, exo?.currentPosition ?: resumePositionMs, exo?.isPlaying == true)
        val playing = currentEpisode?.number
        // Opens on the range holding the playing episode; when none holds it, -1 becomes range 0.
        val start = groups.indexOfFirst { range -> range.any { it.number == playing } }.coerceAtLeast(0)
        renderEpisodeGrid(start, grid, rangeRow, groups, full, session, this)
    }

    // Playback

    fun playEpisode(episode: Episode, startPositionMs: Long = 0L, autoPlay: Boolean = true, trigger: String? = null) {
        val drama = currentDrama
        // The old tracker is released with reason episode_switch before any field changes.
        releaseBinding()
        currentEpisode = episode
        // Counters and per-episode progress state start over for each play request.
        episodeSwitchCount++
        bindingVersion++
        playRequestedAt = SystemClock.elapsedRealtime()
        playWhenReady = autoPlay
        resumePositionMs = startPositionMs
        progressMark = 0L
        lastProgressSavedAt = 0L
        progressSampled = false
        playbackRecorded = false
        val view = storyView
        // Without a drama or story view, only playback state changes.
        if (drama != null && view != null) {
            view.bind(drama, episode, store.isSaved(drama.id))
            messageView = view.message
        }
        // Without the player yet, SessionInitializer starts this episode once the cache is ready.
        if (playbackManager != null) bindPlayer(startPositionMs, trigger ?: if (standalone) "episode_select" else "autoplay")
    }

    /** Called once the playback manager exists: plays the selected episode. */
    fun startPlayback() {
        val manager = playbackManager ?: return
        // The player is stored even when no episode is chosen yet.
        player = manager.player
        if (currentEpisode == null) return
        // Resumes from resumePositionMs, the start point playEpisode recorded before the manager
        // existed.
        bindPlayer(resumePositionMs, if (standalone) "episode_select" else "autoplay")
    }

    private fun bindPlayer(startPositionMs: Long, trigger: String) {
        val manager = playbackManager ?: return
        val episode = currentEpisode ?: return
        val exo = manager.player
        player = exo
        // Released again here because startPlayback reaches this without playEpisode's release.
        releaseBinding()
        val key = ThemeUtils.episodeCacheKey(episode)
        // Reads of the current video are never throttled: the tracker records its key at once.
        lifecycleScope.launch(block = EpisodeStartTracker(manager, episode, null) as suspend CoroutineScope.() -> Unit)
        // The manager's playing flag and the player's follow the user's choice only while canPlay
        // holds.
        manager.playing = playWhenReady && canPlay()
        // Counts the cached bytes of this episode's key from offset 0 with no length limit.
        manager.cachedBytes = manager.cache.getCachedBytes(key, 0L, C.LENGTH_UNSET.toLong())
        val item = manager.buildMediaItem(episode)
        val preloaded = manager.preloadManager.getMediaSource(item)
        // A preloaded source is reused as is; otherwise the player builds one from the media item.
        manager.sourceReused = preloaded != null
        val listener = PlayerEventListener(
            bindingVersion, this, exo, Ref.BooleanRef(), Ref.LongRef(), episode, manager,
            SystemClock.elapsedRealtime()
        )
        exo.addListener(listener)
        playerListener = listener
        attachSurface(exo)
        if (preloaded != null) exo.setMediaSource(preloaded, startPositionMs) else exo.setMediaItem(item, startPositionMs)
        exo.setPlaybackSpeed(playbackSpeed)
        exo.playWhenReady = playWhenReady && canPlay()
        // prepare comes after the source, start position, speed and play flag are set.
        exo.prepare()
        val origin = PlaybackAnalyticsParams(currentDrama, episode, this)
        // Each bind gets a new random play id and the elapsed start time; the screen name is
        // player in the detail view and preview in the feed.
        val trace = PlayTrace(
            UUID.randomUUID().toString(), SystemClock.elapsedRealtime(),
            origin.invoke(exo.currentMediaItemIndex) as Map<*, *>, if (standalone) "player" else "preview", trigger
        )
        tracker = PlaybackTracker(this, exo, trace, origin)
        tracker?.logEvent("play_request", emptyMap<String, Any?>())
        // Applied per bind, since the burned-in caption language depends on the episode.
        applySubtitleMode()
        refreshPlaybackControls()
        // The preload manager is told which index now plays, then re-evaluates.
        manager.preloadManager.setCurrentPlayingIndex(storyIndex)
        manager.preloadManager.invalidate()
    }

    /** Shows the player in the visible story view. */
    private fun attachSurface(exo: ExoPlayer) {
        val view = storyView ?: return
        // Only one view holds the player: the previous view is detached before boundView moves.
        if (boundView !== view) {
            boundView?.playerView?.player = null
            boundView = view
        }
        view.playerView.player = exo
    }

    private fun releaseBinding() {
        tracker?.release("episode_switch")
        tracker = null
        playerListener?.let { player?.removeListener(it) }
        playerListener = null
    }

    /** Keeps the user's play/pause choice while something else pauses the player. */
    private fun rememberPlayState() {
        // An open sheet or a covered feed paused the player itself; the choice from before stands.
        if (sheetDialog?.isShowing == true || !standalone && feedSuspended) return
        // Without a player the stored choice stays as it was.
        player?.let { playWhenReady = it.playWhenReady }
    }

    /** True when the story view is on screen and nothing is over it. */
    private fun canPlay(): Boolean =
        inForeground && sheetDialog?.isShowing != true && (standalone || !feedSuspended && tabIndex == 0)

    private fun resumePlayer() {
        // Nothing resumes if the user paused, no episode is chosen or something covers the player.
        if (!playWhenReady || currentEpisode == null || !canPlay()) return
        player?.playWhenReady = true
        playbackManager?.playing = true
        playbackManager?.preloadManager?.invalidate()
    }

    /** A tap on the story message: reload what failed, or play the episode again. */
    private fun retryPlayback() {
        val drama = currentDrama ?: return
        // Hides the tapped message before retrying.
        messageView?.visibility = View.GONE
        // Detail player without loaded details: reload them with the current episode and position,
        // and also restart the current episode when there is one.
        if (standalone && dramaCache[drama.id] == null) {
            latestRequestId++
            val requestId = latestRequestId
            loadJob?.cancel()
            loadJob = lifecycleScope.launch {
                loadDramaDetail(drama, requestId, this@MainActivity, currentEpisode?.number, resumePositionMs, true)
            }
            val playing = currentEpisode
            if (playing != null) playEpisode(playing, resumePositionMs, true, "retry")
            return
        }
        val episode = currentEpisode
        if (episode == null) {
            // In the feed, a drama with no episode bound is played again from its first one; in
            // the detail player nothing happens.
            if (!standalone) playDrama(drama)
            return
        }
        autoRecoveryEpisodeId = null
        val exo = player
        // An ended episode restarts at 0; otherwise it restarts from the player's position, or
        // from resumePositionMs without a player.
        val ended = exo != null && exo.playbackState == Player.STATE_ENDED
        playEpisode(episode, if (ended) 0L else exo?.currentPosition ?: resumePositionMs, true, "retry")
    }

    /** The next playable episode; the feed moves on to the next story after a drama's last one. */
    fun playNextEpisode() {
        val drama = currentDrama ?: return
        val episode = currentEpisode ?: return
        val full = dramaCache[drama.id]
        if (full == null) {
            // EpisodeLoader fetches the drama, then calls this again.
            episodeJob?.cancel()
            val loader = EpisodeLoader(episodeSwitchCount, episode.number, drama, this)
            episodeJob = lifecycleScope.launch { loader.run() }
            return
        }
        val episodes = CatalogHttpKt.playableEpisodes(full)
        val next = CatalogHttpKt.nextAfter(episodes, episode.number)
        // Progress of the finished episode is saved before the next one starts at 0.
        if (next != null) {
            saveWatchProgress()
            playEpisode(next, 0L, true, "autoplay_next")
            return
        }
        if (!standalone) {
            moveStory(1)
            return
        }
        val dialog = AlertDialog.Builder(this)
            .setTitle("You\u2019re all caught up")
            .setMessage("You\u2019ve watched the latest episode of ${full.title}.")
            .setPositiveButton("Replay from start", EpisodePickerListener(this, full, episodes, 0))
            .setNegativeButton("Back to stories", EpisodePickerListener(this, full, episodes, 1))
            .create()
        // Any other sheet is closed first, then the dialog is stored as the sheet, so back and
        // canPlay treat it like one.
        closeSheet()
        dialog.setOnDismissListener(DialogDismissListener(this, dialog))
        sheetDialog = dialog
        dialog.show()
    }

    /** Plays the ended episode again from the start. */
    fun restartEpisode() {
        val exo = player ?: return
        // Sets the user's choice too, so a later resumePlayer keeps playing.
        playWhenReady = true
        exo.seekTo(0L)
        exo.playWhenReady = true
        refreshPlaybackControls()
    }

    fun refreshPlaybackControls() {
        storyView?.updatePlayback(if (boundView === storyView) player else null, playbackSpeed)
    }

    /** 250 ms tick: the seek bar and play state of the visible story. */
    fun updateControls() {
        // Skipped when the visible view is not the one holding the player.
        if (boundView == null || boundView !== storyView) return
        storyView?.updatePlayback(player, playbackSpeed)
    }

    /** 250 ms tick: the position to resume from. */
    fun updateProgress() {
        val exo = player ?: return
        if (currentEpisode == null || boundView == null) return
        // Sampled on each tick, paused or not; progressMark moves only while playing.
        resumePositionMs = exo.currentPosition
        if (exo.isPlaying) progressMark = resumePositionMs
        progressSampled = true
    }

    fun noteInteraction() {
        lastInteractionAt = SystemClock.elapsedRealtime()
    }

    /** Applies the subtitle mode: "auto" hides captions the video already shows burned in. */
    fun applySubtitleMode() {
        val exo = player ?: return
        val mode = store.getSubtitleMode()
        val language = Util.normalizeLanguageCode(store.getSubtitleLanguage())
        val burned = currentEpisode?.let { captionLanguage(store, it) }?.let { Util.normalizeLanguageCode(it) }
        // Example: mode auto, burned-in en and preferred en turn text tracks off; with preferred
        // fr they stay on. Mode on, or any other mode than off and auto, never disables them.
        val off = mode == "off" || mode == "auto" && burned != null && burned == language
        exo.trackSelectionParameters = exo.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, off)
            .setPreferredTextLanguage(language)
            .build()
        // Clears captions already drawn on the view when text tracks turn off.
        if (off) storyView?.setCaptions(emptyList())
    }

    /** The caption language burned into [episode], from the catalog or as marked by the user. */
    fun captionLanguage(store: MobileLibraryStore, episode: Episode): String? {
        val burned = episode.burnedInSubtitleLanguage
        if (!burned.isNullOrBlank()) return burned
        // The user's mark is stored under burned-caption: plus the episode key; a blank value
        // counts as none.
        return store.prefs.getString("burned-caption:" + EpisodeKeys.keyOf(episode), null)?.takeIf { it.isNotBlank() }
    }

    // Progress and library

    /** Saves the resume point of the playing episode: the feed keeps a preview, the player a resume. */
    fun saveWatchProgress() {
        val drama = currentDrama ?: return
        val episode = currentEpisode ?: return
        val exo = player ?: return
        // Nothing is saved while no view holds the player.
        if (boundView == null) return
        // A negative position is stored as 0.
        val position = exo.currentPosition.coerceAtLeast(0L)
        val fact = store.getOrCreateFact(drama)
        val progress = WatchProgress(fact.drama, episode.number, position, System.currentTimeMillis())
        if (standalone) {
            fact.resume = progress
            fact.hasDetailProgress = true
        } else {
            fact.preview = progress
        }
        resumePositionMs = position
        lastProgressSavedAt = SystemClock.elapsedRealtime()
        // The store is persisted on every save.
        store.save()
    }

    /** Queues the playing story's watch state and sends the queued events. */
    fun syncHistory() {
        val drama = currentDrama
        val fact = drama?.let { store.getFact(it.id) }
        val position = player?.currentPosition ?: -1L
        // Queues a watch state only when the position moved since the last queued one.
        if (drama != null && fact != null && position != lastSyncedPositionMs) {
            lastSyncedPositionMs = position
            store.enqueueEvent("watch_state", mapOf("dramaId" to drama.id, "story" to fact, "source" to "playback"))
        }
        // Prefetch is launched on every call, even when nothing was queued.
        lifecycleScope.launch { prefetch(this@MainActivity) }
    }

    /** Starts the feed over after history or recommendations were reset. */
    fun startWatchSync() {
        // Unlike retryFeedLoad, the session id and the seen families stay; only paging and the
        // playing story reset.
        sessionJob?.cancel()
        feedJob?.cancel()
        resetPlayback()
        storyIndex = 0
        feedCursor = null
        feedExhausted = false
        currentPage = 0
        feedLoaded = true
        startFeedSession()
    }

    /** Selects [tab] (leaving the detail player) and starts its page: a column under a [title]. */
    private fun openTabPage(tab: Int, screen: String, title: String, bottomPadding: Int): LinearLayout {
        // Leaves the detail player so the tab page is not hidden behind it.
        if (standalone) leaveDetail()
        if (tabIndex != tab) {
            tabIndex = tab
            tabs.selectTab(tab)
        }
        Analytics.setScreen(screen)
        val page = LinearLayout(this)
        page.orientation = LinearLayout.VERTICAL
        // The caller picks the bottom padding: 0 for My List, 24dp for Me.
        page.setPadding(dp(16), dp(12), dp(16), bottomPadding)
        page.addView(createLabel(title, 22f, textColor, true))
        return page
    }

    /** My List: the stories to continue, or the saved ones. */
    fun showLibrary(saved: Boolean) {
        // Remembered so renderTab redraws the same list.
        librarySaved = saved
        val page = openTabPage(2, "library", "My List", 0)

        val switcher = LinearLayout(this)
        switcher.setPadding(0, dp(12), 0, dp(12))
        val continueChip = createChip("Continue watching", !saved)
        continueChip.setOnClickListener(ActivityActionClickListener(this, 0))
        switcher.addView(continueChip, chipParams())
        val savedChip = createChip("Saved", saved)
        savedChip.setOnClickListener(ActivityActionClickListener(this, 1))
        switcher.addView(savedChip, chipParams())
        page.addView(switcher)

        currentDrama?.let { drama ->
            val resume = createOption("Resume \u201c${drama.title}\u201d", false, {})
            resume.setOnClickListener(ActivityActionClickListener(this, 2))
            page.addView(resume)
        }

        if (saved) {
            val dramas = store.getSavedDramas()
            if (dramas.isEmpty()) {
                page.addView(createLabel("Tap Save on a story to keep it here.", 14f, secondaryTextColor))
            } else {
                val adapter = DramaAdapter(ActivityCallback(this, 0))
                adapter.items = dramas
                val grid = RecyclerView(this)
                // Three covers per row, as in the Theater grid.
                grid.layoutManager = GridLayoutManager(this, 3)
                grid.adapter = adapter
                // Height 0 with weight 1 lets the grid fill the rest of the page and scroll on its
                // own.
                page.addView(grid, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
            }
        } else {
            val items = store.getContinueWatching()
            if (items.isEmpty()) {
                page.addView(createLabel("Stories you start watching appear here.", 14f, secondaryTextColor))
            } else {
                val rows = LinearLayout(this)
                rows.orientation = LinearLayout.VERTICAL
                for (progress in items) rows.addView(createProgressRow(progress))
                val scroll = ScrollView(this)
                scroll.addView(rows)
                page.addView(scroll, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
            }
        }
        setScreen(page)
    }

    private fun createProgressRow(progress: WatchProgress): View {
        val row = LinearLayout(this)
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(0, dp(6), 0, dp(6))
        row.isClickable = true
        row.isFocusable = true
        row.setOnClickListener(ActionClickListener(this, 0, progress))
        val cover = ImageView(this)
        cover.scaleType = ImageView.ScaleType.CENTER_CROP
        cover.background = roundedBackground(SURFACE_COLOR, 8)
        // Clips the cover image to the rounded background's outline.
        cover.clipToOutline = true
        Glide.with(this).load(progress.drama.coverUrl).into(cover)
        row.addView(cover, LinearLayout.LayoutParams(dp(60), dp(87)))
        val texts = LinearLayout(this)
        texts.orientation = LinearLayout.VERTICAL
        texts.setPadding(dp(12), 0, 0, 0)
        val title = createLabel(progress.drama.title, 15f, textColor, true)
        title.maxLines = 2
        texts.addView(title)
        // Example: 125 000 ms is 125 s, shown as 2:05.
        val seconds = progress.positionMs / 1000
        texts.addView(createLabel("Episode ${progress.episode} \u00b7 %d:%02d".format(seconds / 60, seconds % 60), 12f, secondaryTextColor))
        row.addView(texts, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        return row
    }

    // Theater

    private fun showTheater() {
        Analytics.setScreen("theater")
        setScreen(theaterScreen ?: buildTheater().also { theaterScreen = it })
    }

    /**
     * The catalog: search field, sort button, category chips and a grid that pages as it scrolls.
     * Every listener shares the same holders, which runSearch reads and applySearchResults updates.
     */
    @Suppress("UNCHECKED_CAST")
    private fun buildTheater(): View {
        val loading = Ref.BooleanRef()
        val failed = Ref.BooleanRef()
        val version = Ref.IntRef()
        val currentPage = Ref.IntRef()
        val lastPage = Ref.IntRef()
        // Starts at 1, the same value runSearch restores on a reset.
        lastPage.element = 1
        val displayedAt = Ref.LongRef()
        val query = Ref.ObjectRef<String>()
        // Empty text, so the first request asks for the catalog page rather than a search.
        query.element = ""
        val category = Ref.ObjectRef<Int?>()
        val ranking = Ref.ObjectRef<String?>()
        val searchId = Ref.ObjectRef<String?>()
        val displayedKey = Ref.ObjectRef<String?>()
        val shelves = RecentItemsMap(16, 0.75f, true)
        val filterViews = ArrayList<TextView>()
        // Passed to CategoryLoader together with the chip row.
        val seenIds = LinkedHashSet<Int>()

        val page = LinearLayout(this)
        page.orientation = LinearLayout.VERTICAL
        val searchRow = LinearLayout(this)
        searchRow.gravity = Gravity.CENTER_VERTICAL
        searchRow.setPadding(dp(12), dp(10), dp(12), dp(8))
        val search = EditText(this)
        search.hint = "Search stories"
        search.setSingleLine(true)
        search.imeOptions = EditorInfo.IME_ACTION_SEARCH
        search.textSize = 15f
        search.setTextColor(textColor)
        search.setHintTextColor(secondaryTextColor)
        search.background = roundedBackground(SURFACE_COLOR, 22)
        search.setPadding(dp(14), 0, dp(14), 0)
        search.setCompoundDrawablesWithIntrinsicBounds(IconDrawable(dp(18), "search", secondaryTextColor), null, null, null)
        search.compoundDrawablePadding = dp(8)
        // Kept in searchField for code outside this method.
        searchField = search
        searchRow.addView(search, LinearLayout.LayoutParams(0, dp(44), 1f))
        val sort = ImageView(this)
        sort.setPadding(dp(11), dp(11), dp(11), dp(11))
        sort.background = ThemeUtils.createRippleBackground(this, SURFACE_COLOR, 22, false)
        sort.isClickable = true
        sort.isFocusable = true
        val sortParams = LinearLayout.LayoutParams(dp(44), dp(44))
        sortParams.leftMargin = dp(8)
        searchRow.addView(sort, sortParams)
        page.addView(searchRow, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))

        val categoryRow = LinearLayout(this)
        categoryRow.setPadding(dp(12), 0, dp(12), dp(8))
        val chipScroll = HorizontalScrollView(this)
        chipScroll.isHorizontalScrollBarEnabled = false
        chipScroll.addView(categoryRow)
        page.addView(chipScroll, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))

        val caption = createLabel("", 14f, secondaryTextColor)
        caption.gravity = Gravity.CENTER
        caption.setPadding(dp(16), dp(16), dp(16), dp(16))
        caption.visibility = View.GONE
        page.addView(caption, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))

        val adapter = DramaAdapter(ActivityCallback(this, 0))
        val rankedAdapter = RankingAdapter(ActivityCallback(this, 6))
        val recycler = RecyclerView(this)
        val layoutManager = GridLayoutManager(this, 3)
        // Ranking rows take the full width.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Three spans make one ranked row per line; catalog cards take one span each, three to
            // a row.
            override fun getSpanSize(position: Int): Int = if (recycler.adapter === rankedAdapter) 3 else 1
        }
        recycler.layoutManager = layoutManager
        // The catalog adapter is attached first; runSearch and applySearchResults switch to the
        // ranked one for a ranking.
        recycler.adapter = adapter
        recycler.setPadding(dp(8), 0, dp(8), dp(8))
        recycler.clipToPadding = false
        page.addView(recycler, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))

        // All is the only chip selected at first; it resets to no category at chip index 0.
        val allChip = createChip("All", true)
        allChip.setOnClickListener(
            ResetSearchClickListener(
                search, this, category, null, ranking, query, 0, filterViews, sort, loading, version, searchId,
                displayedKey, adapter, shelves, recycler, rankedAdapter, currentPage, lastPage, displayedAt, failed, caption
            )
        )
        // Index 0 of filterViews is All; addCategoryChip appends later chips in order.
        filterViews.add(allChip)
        categoryRow.addView(allChip, chipParams())

        search.addTextChangedListener(
            SearchTextWatcher(
                this, query, ranking, category, filterViews, sort, loading, version, searchId, displayedKey, adapter,
                shelves, recycler, rankedAdapter, currentPage, lastPage, displayedAt, failed, caption
            )
        )
        search.setOnEditorActionListener(SearchEditorActionListener(this, search))
        sort.setOnClickListener(
            SortButtonListener(
                search, sort, caption, adapter, recycler, filterViews, loading, failed, version, currentPage, lastPage,
                displayedAt, ranking, query, category, searchId, displayedKey, shelves, this, rankedAdapter
            )
        )
        caption.setOnClickListener(
            RetryClickListener(
                caption, adapter, recycler, failed, loading, currentPage, version, lastPage, displayedAt, query, category,
                ranking, searchId, displayedKey, shelves, this, rankedAdapter
            )
        )
        recycler.addOnScrollListener(
            LoadMoreScrollListener(
                caption, adapter, recycler, loading, failed, currentPage, lastPage, version, displayedAt, query, category,
                ranking, searchId, displayedKey, shelves, this, rankedAdapter
            )
        )
        // Category chips are added now for the categories already loaded, and again by
        // ListUpdater whenever new ones arrive.
        onCategoriesChanged = CategoryLoader(
            this, seenIds, filterViews, categoryRow, search, category, ranking, query, sort, loading, version, searchId,
            displayedKey, adapter, shelves, recycler, rankedAdapter, currentPage, lastPage, displayedAt, failed, caption
        ) as () -> Unit
        onCategoriesChanged()
        // Draws the sort icon for the initial state, with no ranking.
        updateSortButton(sort, ranking, this)
        // The first page of the catalog.
        ReloadSearchAction(
            caption, adapter, recycler, loading, failed, version, currentPage, lastPage, displayedAt, query, category,
            ranking, searchId, displayedKey, shelves, this, rankedAdapter
        ).invoke()
        return page
    }

    // Settings

    /** The Me tab, rebuilt on every call. */
    fun showSettings() {
        val list = openTabPage(3, "settings", "Me", dp(24))

        list.addView(createSection("Playback"))
        list.addView(createSwitch("Auto-play next episode", store.prefs.getBoolean("autoNext", true), 0))
        list.addView(createSwitch("Data saver", store.prefs.getBoolean("dataSaver", false), 1))
        // Any mode other than on or off shows as Auto.
        val mode = when (store.getSubtitleMode()) {
            "on" -> "Always"
            "off" -> "Off"
            else -> "Auto"
        }
        list.addView(createOption("Default subtitles \u00b7 $mode", false, MenuActionHandler(this, 16)))

        list.addView(createSection("Storage"))
        val sizeRow = LinearLayout(this)
        sizeRow.gravity = Gravity.CENTER_VERTICAL
        sizeRow.setPadding(dp(4), 0, dp(4), dp(8))
        sizeRow.addView(createLabel("Cache size", 15f), LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        val size = createLabel("\u2026", 14f, secondaryTextColor)
        sizeRow.addView(size)
        list.addView(sizeRow)
        // A coroutine fills in the size later; the label shows an ellipsis until then.
        lifecycleScope.launch { updateSizeLabel(size, this@MainActivity) }
        list.addView(createOption("Clear cache", false, MenuActionHandler(this, 17)))

        list.addView(createSection("Privacy"))
        list.addView(createOption("Clear watch history", false, MenuActionHandler(this, 11)))
        list.addView(createOption("Reset recommendations", false, MenuActionHandler(this, 12)))
        list.addView(createOption("Privacy & data", false, MenuActionHandler(this, 13)))

        val version = createLabel("Streamly 0.5.7", 12f, secondaryTextColor)
        version.setPadding(dp(4), dp(16), 0, 0)
        list.addView(version)
        val scroll = ScrollView(this)
        scroll.addView(list)
        setScreen(scroll)
    }

    private fun createSection(title: String): TextView {
        val label = createLabel(title, 13f, secondaryTextColor, true)
        label.setPadding(dp(4), dp(20), 0, dp(8))
        return label
    }

    private fun createSwitch(label: String, checked: Boolean, kind: Int): Switch {
        val toggle = Switch(this)
        toggle.text = label
        toggle.textSize = 15f
        toggle.setTextColor(textColor)
        toggle.minHeight = dp(48)
        toggle.setPadding(dp(4), 0, dp(4), 0)
        ThemeUtils.tintSwitch(toggle)
        toggle.isChecked = checked
        // Attached after setChecked so the initial state is not written back.
        toggle.setOnCheckedChangeListener(SettingsToggleListener(this, kind))
        return toggle
    }

    companion object {

        private const val BACKGROUND_COLOR = 0xFF0F0E0D.toInt()
        private const val SURFACE_COLOR = 0xFF25221D.toInt()
        private const val CHECKED_COLOR = 0xFF3A2F1C.toInt()
        private const val ACCENT_COLOR = 0xFFEBA124.toInt()
        private const val CHIP_SELECTED_TEXT_COLOR = 0xFF181715.toInt()
        /**
         * Heartbeat delay: 60 000 ms, one minute.
         */
        private const val HEARTBEAT_MS = 60_000L
        private const val FEED_CACHE_SIZE = 30
        /**
         * 512 KiB (524 288 bytes) of read budget for each neighbour story.
         */
        private const val PREFETCH_BYTES = 512L * 1024
        /**
         * 1 MiB (1 048 576 bytes) for each upcoming episode of the detail player.
         */
        private const val NEXT_EPISODE_BYTES = 1024L * 1024
        private const val EPISODES_PER_RANGE = 30
        /** A remembered shelf is shown again without a request for this long. */
        private const val SHELF_FRESH_MS = 5 * 60 * 1000L

        // Static forms of the instance members for the Java callers. The `mask` of the
        // $default forms has bit i set when parameter i (after the activity) takes its default.

        @JvmStatic
        fun handleStoryOffset(activity: MainActivity, offset: Int) = activity.handleStoryOffset(offset)

        @JvmStatic
        fun moveStory(activity: MainActivity, offset: Int) = activity.moveStory(offset)

        /**
         * Bits: 2 start position (0), 4 autoPlay (true), 8 trigger (null); the episode has no
         * default. Example: mask 6 starts at 0 with autoplay and keeps the given trigger.
         */
        @JvmStatic
        fun playEpisode(activity: MainActivity, episode: Episode, startPositionMs: Long, autoPlay: Boolean, trigger: String?, mask: Int) {
            activity.playEpisode(
                episode,
                if ((mask and 2) != 0) 0L else startPositionMs,
                if ((mask and 4) != 0) true else autoPlay,
                if ((mask and 8) != 0) null else trigger,
            )
        }

        /** The position slot was dropped from this form, so the episode starts from its beginning. */
        @JvmStatic
        fun openDetail(activity: MainActivity, drama: Drama, initialEpisode: Int?, source: String?, mask: Int) {
            // Bit 2 resets the episode to null, and bit 8 or a null source gives detail; the
            // position is 0 whatever the mask.
            activity.openDetail(
                drama,
                if ((mask and 2) != 0) null else initialEpisode,
                0L,
                if ((mask and 8) != 0 || source == null) "detail" else source,
            )
        }

        @JvmStatic
        fun openPlayer(activity: MainActivity, drama: Drama, episodeNumber: Int?, positionMs: Long, mask: Int) {
            // autoPlay is not passed, so the instance default, true, applies.
            activity.openPlayer(
                drama,
                if ((mask and 2) != 0) null else episodeNumber,
                if ((mask and 4) != 0) 0L else positionMs,
            )
        }

        /**
         * Bit 4 takes the activity's text color and bit 8 plain weight; text and size have no
         * default.
         */
        @JvmStatic
        fun createLabel(activity: MainActivity, text: String, sp: Float, color: Int, bold: Boolean, mask: Int): TextView =
            activity.createLabel(
                text,
                sp,
                if ((mask and 4) != 0) activity.textColor else color,
                if ((mask and 8) != 0) false else bold,
            )

        @JvmStatic
        fun playNextEpisode(activity: MainActivity) = activity.playNextEpisode()

        /** The mask is ignored: the instance form takes no parameters. */
        @JvmStatic
        fun removeCurrentDrama(activity: MainActivity, mask: Int) = activity.removeCurrentDrama()

        @JvmStatic
        fun switchTab(activity: MainActivity, tab: Int) = activity.switchTab(tab)

        @JvmStatic
        fun closeCurrentScreen(activity: MainActivity) = activity.closeCurrentScreen()

        @JvmStatic
        fun openMoreMenu(activity: MainActivity) = activity.openMoreMenu()

        @JvmStatic
        fun openSettings(activity: MainActivity) = activity.openSettings()

        @JvmStatic
        fun closeDetail(activity: MainActivity) = activity.closeDetail()

        @JvmStatic
        fun saveFeedCache(activity: MainActivity) = activity.saveFeedCache()

        /**
         * Redraws the range buttons (the one at [rangeIndex] selected) and the grid of that
         * range's episodes; the playing episode is highlighted and a cell opens its episode.
         */
        @JvmStatic
        fun renderEpisodeGrid(
            rangeIndex: Int, grid: LinearLayout, rangeRow: LinearLayout, groups: List<*>, drama: Drama,
            session: PlaybackSession, activity: MainActivity,
        ) {
            // Copied into an ArrayList only when the list is not one already; the range buttons
            // keep this list for later redraws.
            val ranges = groups as? ArrayList<*> ?: ArrayList(groups)
            rangeRow.removeAllViews()
            ranges.forEachIndexed { index, range ->
                val episodes = (range as List<*>).filterIsInstance<Episode>()
                // A range with no episodes gets no button.
                if (episodes.isEmpty()) return@forEachIndexed
                // Labelled with its first and last numbers, such as 31–60; selected when it is the
                // requested range.
                val button = activity.createChip("${episodes.first().number}\u2013${episodes.last().number}", index == rangeIndex)
                button.setOnClickListener(RangeSelectListener(index, grid, rangeRow, ranges, drama, session, activity))
                rangeRow.addView(button, activity.chipParams())
            }
            grid.removeAllViews()
            // An index with no range leaves the grid empty.
            val episodes = (ranges.getOrNull(rangeIndex) as? List<*>).orEmpty().filterIsInstance<Episode>()
            val playing = session.episode?.number
            // Rows of five: 13 episodes make three rows, the last with three cells and two
            // spacers.
            for (start in episodes.indices step GRID_COLUMNS) {
                val row = LinearLayout(activity)
                for (column in 0 until GRID_COLUMNS) {
                    val episode = episodes.getOrNull(start + column)
                    val params = LinearLayout.LayoutParams(0, activity.dp(46), 1f)
                    params.setMargins(activity.dp(3), activity.dp(3), activity.dp(3), activity.dp(3))
                    if (episode == null) {
                        // Keeps the cells of a short last row as wide as the others.
                        row.addView(View(activity), params)
                        continue
                    }
                    val cell = activity.createChip(episode.number.toString(), episode.number == playing)
                    cell.contentDescription = "Episode ${episode.number}"
                    // A cell starts its episode at 0 through openEpisode, which switches in place
                    // in the detail player.
                    cell.setOnClickListener { activity.openEpisode(drama, episode.number, 0L, "episode_picker") }
                    row.addView(cell, params)
                }
                grid.addView(row, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            }
        }

        private const val GRID_COLUMNS = 5

        /**
         * Starts one Theater request. A reset search remembers the list on screen as a shelf, shows
         * a fresh shelf of the new filters again without a request, or else asks for page 1;
         * otherwise the next page is asked for. The result reaches applySearchResults through
         * loadBoard / loadEnvelope / DramaBindCoroutine and launchLoad.
         */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun runSearch(
            loading: Ref.BooleanRef, activity: MainActivity, version: Ref.IntRef, query: Ref.ObjectRef<String>,
            category: Ref.ObjectRef<Int?>, ranking: Ref.ObjectRef<String?>, searchId: Ref.ObjectRef<String?>,
            displayedKey: Ref.ObjectRef<String?>, adapter: DramaAdapter, shelves: RecentItemsMap, recycler: RecyclerView,
            rankedAdapter: RankingAdapter, currentPage: Ref.IntRef, lastPage: Ref.IntRef, displayedAt: Ref.LongRef,
            failed: Ref.BooleanRef, caption: TextView, reset: Boolean,
        ) {
            // The previous search job is cancelled first, so its result cannot land after this
            // one.
            activity.searchJob?.cancel()
            val text = query.element.orEmpty().trim()
            val categoryId = category.element
            val board = ranking.element
            // Example: no ranking, category 7 and text love give |7|love; this key names both the
            // shelf and the search.
            val key = "${board.orEmpty()}|${categoryId ?: ""}|$text"
            if (reset) {
                // Each reset bumps version, so responses of requests made before it no longer
                // match.
                version.element++
                val shownKey = displayedKey.element
                // Only a filter with at least one page shown is filed as a shelf.
                if (shownKey != null && currentPage.element > 0) {
                    shelves[shownKey] = ShelfState(
                        adapter.items, rankedAdapter.items, currentPage.element, lastPage.element,
                        recycler.layoutManager?.onSaveInstanceState(), displayedAt.element
                    )
                }
                displayedKey.element = key
                val shelf = shelves[key] as ShelfState?
                if (shelf != null && System.currentTimeMillis() - shelf.displayedAt < SHELF_FRESH_MS) {
                    adapter.items = shelf.rows as List<Drama>
                    rankedAdapter.items = shelf.ranks
                    currentPage.element = shelf.page
                    lastPage.element = shelf.lastPage
                    displayedAt.element = shelf.displayedAt
                    loading.element = false
                    failed.element = false
                    searchId.element = key
                    // The adapter follows the new filters: a ranking uses the ranked list.
                    recycler.adapter = if (board != null) rankedAdapter else adapter
                    adapter.notifyDataSetChanged()
                    rankedAdapter.notifyDataSetChanged()
                    shelf.scrollState?.let { recycler.layoutManager?.onRestoreInstanceState(it) }
                    val empty = if (board != null) shelf.ranks.isEmpty() else shelf.rows.isEmpty()
                    showCaption(caption, if (empty) "No stories found" else null)
                    return
                }
                // A reset without a fresh shelf starts paging over from page 1.
                currentPage.element = 0
                lastPage.element = 1
            }
            // The page to ask for is the one after the last shown: 0 gives 1, 2 gives 3.
            val page = currentPage.element + 1
            loading.element = true
            failed.element = false
            searchId.element = key
            displayedAt.element = System.currentTimeMillis()
            // The version at launch; applySearchResults and the error path below compare against
            // it.
            val requestId = version.element
            val startedAt = SystemClock.elapsedRealtime()
            val firstLogged = Ref.BooleanRef()
            // The loading caption shows only for a first page of a reset or over an empty grid.
            if (page == 1 && (reset || adapter.items.isEmpty())) showCaption(caption, "Loading\u2026")
            val repository = activity.repository

            suspend fun deliver(envelope: ApiEnvelope<List<Drama>>) {
                activity.loadEnvelope(
                    requestId = requestId, page = page, currentPage = currentPage, firstLogged = firstLogged,
                    startedAt = startedAt, adapter = adapter, searchText = text, loading = loading, filterKey = key,
                    refresh = reset, recycler = recycler, boardName = board.orEmpty(), rankedAdapter = rankedAdapter,
                    failed = failed, category = category, lastPage = lastPage, version = version, caption = caption,
                    ranking = ranking, shelfKey = key, envelope = envelope,
                )
            }

            suspend fun deliverBoard(rankings: RankingsData, name: String) {
                activity.loadBoard(
                    rankings = rankings, boardName = name, requestId = requestId, page = page, currentPage = currentPage,
                    firstLogged = firstLogged, startedAt = startedAt, adapter = adapter, searchText = text, loading = loading,
                    filterKey = key, refresh = reset, recycler = recycler, rankedAdapter = rankedAdapter,
                    failed = failed, category = category, lastPage = lastPage, version = version, caption = caption,
                    ranking = ranking, shelfKey = key,
                )
            }

            // A stale cached page is handed on as a preview, through the same launchLoad.
            val preview = app.feed.DramaBindCoroutine(
                requestId, page, currentPage, firstLogged, activity, startedAt, adapter, text, loading, key, reset,
                recycler, board.orEmpty(), rankedAdapter, failed, category, lastPage, version, caption, ranking, key,
            )

            activity.searchJob = activity.lifecycleScope.launch {
                try {
                    when {
                        // A ranking ignores text and category; a stale ranking is delivered first
                        // through the same board path.
                        board != null -> deliverBoard(repository.getRankings { stale -> deliverBoard(stale, board) }, board)
                        // Stale previews only stand in for a first page; later pages wait for the network.
                        text.isNotEmpty() ->
                            deliver(repository.searchDramas(text, page) { stale -> if (page == 1) preview.invoke(stale) })
                        else -> deliver(repository.getDramaPage(page, categoryId) { stale -> if (page == 1) preview.invoke(stale) })
                    }
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so a cancelled request ends quietly instead of
                    // showing the error.
                    throw e
                } catch (e: Exception) {
                    // Only the current request may report its failure.
                    if (requestId == version.element) {
                        loading.element = false
                        failed.element = true
                        // No page of this filter is shown yet: the previous filter's rows go.
                        if (currentPage.element == 0) {
                            adapter.items = emptyList()
                            rankedAdapter.items = emptyList<Any>()
                            adapter.notifyDataSetChanged()
                            rankedAdapter.notifyDataSetChanged()
                        }
                        // The text depends on whether any rows are still shown.
                        showCaption(
                            caption,
                            if (adapter.items.isEmpty()) "Couldn\u2019t load stories. Tap to retry."
                            else "Couldn\u2019t load more stories. Tap to retry."
                        )
                    }
                }
            }
        }

        /** One category chip; its click searches that category (chip index [filterViews] size). */
        @JvmStatic
        fun addCategoryChip(
            filterViews: MutableList<TextView>, activity: MainActivity, categoryRow: LinearLayout, search: EditText,
            category: Ref.ObjectRef<Int?>, ranking: Ref.ObjectRef<String?>, query: Ref.ObjectRef<String>, sort: ImageView,
            loading: Ref.BooleanRef, version: Ref.IntRef, searchId: Ref.ObjectRef<String?>,
            displayedKey: Ref.ObjectRef<String?>, adapter: DramaAdapter, shelves: RecentItemsMap, recycler: RecyclerView,
            rankedAdapter: RankingAdapter, currentPage: Ref.IntRef, lastPage: Ref.IntRef, displayedAt: Ref.LongRef,
            failed: Ref.BooleanRef, caption: TextView, name: String, categoryId: Int,
        ) {
            // Selected when its category is active and no ranking is.
            val chip = activity.createChip(name, category.element == categoryId && ranking.element == null)
            // The list size before the add, which is the chip's index in filterViews.
            val chipIndex = filterViews.size
            chip.setOnClickListener(
                ResetSearchClickListener(
                    search, activity, category, categoryId, ranking, query, chipIndex, filterViews, sort, loading,
                    version, searchId, displayedKey, adapter, shelves, recycler, rankedAdapter, currentPage, lastPage,
                    displayedAt, failed, caption
                )
            )
            filterViews.add(chip)
            categoryRow.addView(chip, activity.chipParams())
        }

        /** Chip [activeIndex] shows selected; 0 is "All". */
        @JvmStatic
        fun updateChipStyles(filterViews: List<TextView>, activity: MainActivity, activeIndex: Int) {
            // Every chip is restyled, so at most one, the one at activeIndex, shows selected.
            filterViews.forEachIndexed { index, chip -> activity.styleChip(chip, index == activeIndex) }
        }

        /** The sort button shows the active ranking, or none. */
        @JvmStatic
        fun updateSortButton(sort: ImageView, ranking: Ref.ObjectRef<String?>, activity: MainActivity) {
            // The filled completed icon appears only for the completed ranking; any ranking turns
            // the icon the accent color, and none leaves it white.
            val board = ranking.element
            sort.setImageDrawable(
                IconDrawable(
                    activity.dp(22), if (board == "completed") "completedFilled" else "trendingFilled",
                    if (board != null) ACCENT_COLOR else Color.WHITE
                )
            )
            sort.contentDescription = when (board) {
                "trending" -> "Sort: Trending"
                "completed" -> "Sort: Completed"
                else -> "Sort: Recommended"
            }
        }

        /**
         * Applies one response on the main thread; a response of an older request is dropped. Page
         * 1 replaces the grid and later pages append to it; a ranking shows its ranked rows.
         */
        @JvmStatic
        fun applySearchResults(
            requestPage: Int, currentPage: Ref.IntRef, searchText: String, loading: Ref.BooleanRef, filterKey: String,
            refresh: Boolean, adapter: DramaAdapter, recycler: RecyclerView, boardName: String,
            rankedAdapter: RankingAdapter, failed: Ref.BooleanRef, category: Ref.ObjectRef<Int?>, lastPage: Ref.IntRef,
            version: Ref.IntRef, caption: TextView, ranking: Ref.ObjectRef<String?>, shelfKey: String,
            envelope: ApiEnvelope<*>, items: List<*>, requestId: Int, stale: Boolean,
        ) {
            if (requestId != version.element) return
            loading.element = false
            failed.element = false
            // Drama rows of the envelope; anything else in its data is ignored.
            val rows = (envelope.data as? List<*>).orEmpty().filterIsInstance<Drama>()
            if (refresh || requestPage <= 1) {
                adapter.items = rows
            } else {
                // Later pages drop rows already shown: with ids 1 and 2 shown and a page of 2 and
                // 3, only 3 is appended.
                val shown = adapter.items.mapTo(HashSet()) { it.id }
                adapter.items = adapter.items + rows.filter { it.id !in shown }
            }
            val ranked = ranking.element != null
            if (ranked) {
                rankedAdapter.items = items
                // The adapter is swapped only when it differs.
                if (recycler.adapter !== rankedAdapter) recycler.adapter = rankedAdapter
                rankedAdapter.notifyDataSetChanged()
            } else if (recycler.adapter !== adapter) {
                recycler.adapter = adapter
            }
            adapter.notifyDataSetChanged()
            currentPage.element = requestPage
            // Without meta, lastPage equals the requested page.
            lastPage.element = envelope.meta?.lastPage ?: requestPage
            // Emptiness is judged on the list actually shown.
            val empty = if (ranked) items.isEmpty() else adapter.items.isEmpty()
            showCaption(caption, if (empty) "No stories found" else null)
        }

        private fun showCaption(caption: TextView, text: String?) {
            // Null hides the caption; any text shows it.
            if (text == null) {
                caption.visibility = View.GONE
                return
            }
            caption.text = text
            caption.visibility = View.VISIBLE
        }
    }
}
