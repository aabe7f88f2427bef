/*
 * Builds and drives one video page that serves either as a single-story player (storyMode true) or
 * as one page of a swipeable feed of stories. The constructor adds every child in a fixed z-order:
 * media layer, drag preview, gesture surface, shades, header, side rail, info panel, seek bar,
 * status overlays and, last of all, the caption view. Callers fill it with bind, then push player
 * state over and over through updatePlayback and setCaptions, and report window insets through
 * setSafeInsets, which also switches the fullscreen layout. User actions leave through the on*
 * lambdas. In feed mode a vertical drag moves the content with applyOffset while bindStory shows
 * the neighbouring story beneath it, and reset or recycle clear that drag state before the view is
 * reused.
 */
package app.feed

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.provider.Settings
import android.text.Layout
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.media3.common.Player
import androidx.media3.common.text.Cue
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.PlayerView
import androidx.media3.ui.SubtitleView
import app.viewtree.RenderEffects
import com.bumptech.glide.Glide
import tv.dalneno.data.Drama
import tv.dalneno.data.Episode
import java.util.Locale

class StoryPlayerView(context: Context, val storyMode: Boolean) : FrameLayout(context) {
    /**
     * Inflated without attaching (attachToRoot false), so init can place it inside mediaContainer
     * instead of directly in this layout.
     */
    val playerView =
        LayoutInflater.from(context)
            .inflate(app.dalneno.R.layout.view_player, this, false) as PlayerView
    /**
     * Captions are drawn by this separate view rather than the player's own one, so they can be
     * placed and sized by layoutSubtitles and follow mediaContainer's drag in dispatchDraw.
     */
    private val subtitleView = SubtitleView(context)
    /**
     * Appears only while the side rail is hidden and the view is not fullscreen; tapping it brings
     * the rail back through the sideActionsHidden setter.
     */
    private val sideToggleButton =
        createSideButton("moreFilled", "Show side buttons") { sideActionsHidden = false }
    private val continueButton = createSideButton("history", "Continue watching") {}
    private val episodeLabel = createText("Episode 1", 14f, true)
    private val speedLabel = createText("1.0\u00d7", 12f, true)
    private val fullscreenBar = FrameLayout(context)
    private lateinit var expandVideo: ImageView
    private val previewOverlay = FrameLayout(context)
    @JvmField val previewCover = ImageView(context)
    private val previewTitle = createText("", 15f, true)
    @JvmField val mediaContainer = FrameLayout(context)
    private val backdropImage = ImageView(context)
    private lateinit var gestureSurface: GestureSurfaceView
    @JvmField val coverImage = ImageView(context)
    private lateinit var topShade: View
    private lateinit var header: LinearLayout
    private lateinit var bottomShade: View
    private val titleLabel = createText("", 16f, true)
    private val metaLabel = createText("", 12f, false)
    private val descriptionView = ExpandableSynopsisView(context, !storyMode)
    private val tagRow = LinearLayout(context)
    private val tagScroll = HorizontalScrollView(context).apply {
        isHorizontalScrollBarEnabled = false
        addView(tagRow)
    }
    private val episodesLabel = createText("Watch full series", 12f, true)
    @JvmField val message = createText("", 12f, false)
    private val playButton = ImageView(context)
    private val saveIcon = ImageView(context)
    private val favoriteCount = createText("0", 10f, false)
    @JvmField val toastLabel = createText("", 12f, false)
    private val seekBar = ProgressSeekBar(context)
    @JvmField val loadingSpinner = ProgressBar(context)
    /**
     * Records that loading was requested, which can be before the spinner is actually shown;
     * setLoading reads it so that a repeat request does not restart the delay.
     */
    @JvmField var isLoading = false
    /**
     * Runs LOADING_DELAY_MS after loading starts and checks isLoading again, so a load that ended
     * in the meantime never flashes the spinner.
     */
    private val showLoadingTask = Runnable {
        if (isLoading) loadingSpinner.visibility = VISIBLE
    }
    @JvmField val speedHint = createText("2\u00d7 speed \u00b7 release to restore", 12f, true)
    private val savedColor = 0xFFEBA124.toInt()
    private var currentEpisodeNumber = 1
    @JvmField var durationMs = 0L
    /**
     * True while the user drags the seek bar; updatePlayback then leaves the bar's progress alone
     * so playback ticks don't fight the finger.
     */
    @JvmField var isSeeking = false
    /**
     * Set once the first frame is out (hideCover); until then updatePlayback keeps the spinner on
     * even when the player is not buffering.
     */
    @JvmField var isCoverHidden = false

    private lateinit var rail: LinearLayout
    private lateinit var info: LinearLayout
    private lateinit var episodes: LinearLayout
    /**
     * Which neighbour the preview overlay shows: 1 is the next story, -1 the previous, 0 none.
     * applyOffset multiplies it by the view height to place the overlay.
     */
    private var previewIndex = 0
    @JvmField var previewDrama: Drama? = null
    /**
     * Reads the system animator duration scale each time it is called; a scale of exactly 0 means
     * the user turned animations off.
     */
    val animationsEnabled: Boolean
        get() = Settings.Global.getFloat(
            context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f
        ) != 0f
    @JvmField var animator: ValueAnimator? = null
    @JvmField var isActive = false
    /**
     * Last vertical offset given to applyOffset, kept so that other code can continue an animation
     * from where the drag left off.
     */
    @JvmField var sheetOffset = 0f
    var isLandscape = false
        private set

    /**
     * Supplies the story before (-1) or after (1) this one; it returns null when there is none,
     * and the preview then stays hidden.
     */
    var adjacentStory: (Int) -> Drama? = { null }
    var onTap: () -> Unit = {}
    var onHold: (Boolean) -> Unit = {}
    var onSwipe: (Int) -> Unit = {}
    var onSeek: (Long) -> Unit = {}
    var onBack: () -> Unit = {}
    var onSearch: () -> Unit = {}
    var onSave: () -> Unit = {}
    @JvmField var rightInset = 0
    @JvmField var topInset = 0
    @JvmField var bottomInset = 0
    var onShare: () -> Unit = {}
    var onSpeed: () -> Unit = {}
    var onEpisodes: () -> Unit = {}
    var onMore: () -> Unit = {}
    var onFullscreenChange: (Boolean, Boolean) -> Unit = { _, _ -> }
    /**
     * The initial value is written to the backing field directly, so the setter first runs after
     * init has assigned rail. setSafeInsets assigns the field to itself to re-run this visibility
     * logic after fullscreen changes.
     */
    var sideActionsHidden = false
        set(value) {
            field = value
            rail.isVisible = !fullscreen && !value
            sideToggleButton.isVisible = value && !fullscreen
        }
    var fullscreen = false
        set(value) {
            // Fullscreen is only possible in story mode, and setting the same value again does
            // nothing, so the callback fires once per real change.
            if (!storyMode || field == value) return
            field = value
            // Re-applies the stored insets because the fullscreen and non-fullscreen layouts use
            // different margins and visibilities.
            setSafeInsets(topInset, bottomInset, rightInset)
            onFullscreenChange(fullscreen, isLandscape)
        }

    init {
        setBackgroundColor(Color.BLACK)
        addView(mediaContainer, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        backdropImage.scaleType = ImageView.ScaleType.CENTER_CROP
        // The backdrop fills the whole area behind the video as a faint version of the cover. The
        // blur below needs API 31, so older devices show it unblurred.
        backdropImage.alpha = 0.16f
        if (Build.VERSION.SDK_INT >= 31) {
            backdropImage.setRenderEffect(RenderEffects.blur(Shader.TileMode.CLAMP))
        }
        mediaContainer.addView(backdropImage, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))

        // Captions are drawn by our own overlay, not by the player's built-in view.
        playerView.subtitleView?.visibility = GONE
        // Embedded cue styles and font sizes are ignored so that the caption style set here and
        // the fixed size from layoutSubtitles always apply.
        subtitleView.setApplyEmbeddedStyles(false)
        subtitleView.setApplyEmbeddedFontSizes(false)
        subtitleView.setStyle(
            CaptionStyleCompat(
                Color.WHITE,
                0x66000000,
                Color.TRANSPARENT,
                CaptionStyleCompat.EDGE_TYPE_OUTLINE,
                0xDD101010.toInt(),
                Typeface.create("sans-serif-medium", Typeface.NORMAL)
            )
        )
        subtitleView.setBottomPaddingFraction(0.02f)
        // The caption view covers a large area and sits on top of every other child, so it must
        // not take touches or focus away from the controls beneath it.
        subtitleView.isClickable = false
        subtitleView.isFocusable = false
        subtitleView.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO

        // The built-in controller is turned off; play, pause, seeking and speed are handled by
        // this view's own controls and callbacks.
        playerView.useController = false
        playerView.setShutterBackgroundColor(Color.TRANSPARENT)
        playerView.setBackgroundColor(Color.TRANSPARENT)
        mediaContainer.addView(playerView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        // The cover is added after the player, so it sits on top and hides the first frames until
        // hideCover removes it.
        coverImage.setBackgroundColor(Color.BLACK)
        coverImage.scaleType = ImageView.ScaleType.FIT_CENTER
        mediaContainer.addView(coverImage, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))

        // Preview of the adjacent story, shown while the feed is dragged.
        previewOverlay.setBackgroundColor(Color.BLACK)
        // INVISIBLE rather than GONE keeps the overlay laid out at full size, so its translation
        // in applyOffset is correct as soon as it is shown.
        previewOverlay.visibility = INVISIBLE
        previewCover.scaleType = ImageView.ScaleType.CENTER_CROP
        previewOverlay.addView(previewCover, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        val previewShade = View(context)
        previewShade.background = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(0, 0xC9000000.toInt())
        )
        previewOverlay.addView(previewShade, FrameLayout.LayoutParams(MATCH_PARENT, dp(260), Gravity.BOTTOM))
        previewTitle.setPadding(dp(16), 0, dp(72), dp(44))
        previewTitle.maxLines = 2
        previewOverlay.addView(previewTitle, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM))
        // The preview is purely visual during a drag, so it and its children are kept out of
        // accessibility.
        previewOverlay.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
        addView(previewOverlay, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))

        // Added after the media and preview layers, so taps and drags on empty areas reach it,
        // while the controls added later sit above it and take their own touches.
        val surface = GestureSurfaceView(context)
        surface.onClick = { onTap() }
        surface.contentDescription =
            "Video: tap to pause or play, hold for double speed, swipe for " +
                (if (storyMode) "episodes" else "stories")
        surface.onDragStart = { isActive = true }
        surface.onHold = { holding: Boolean ->
            speedHint.visibility = if (holding) VISIBLE else GONE
            onHold(holding)
        }
        // Dragging up gives a negative offset, which binds the next story (1); dragging down binds
        // the previous one (-1). Only the feed moves pages this way; story mode leaves the offset
        // alone.
        surface.onDrag = { offset: Float ->
            if (!storyMode) {
                bindStory(if (offset < 0f) 1 else -1)
                applyOffset(offset)
            }
        }
        surface.onRelease = { direction: Int ->
            SwipeAnimationFunction(this, 1).invoke(direction)
        }
        gestureSurface = surface
        addView(gestureSurface, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))

        bottomShade = View(context).apply {
            background = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(0, 0xC9000000.toInt())
            )
        }
        addView(bottomShade, FrameLayout.LayoutParams(MATCH_PARENT, dp(260), Gravity.BOTTOM))
        topShade = View(context).apply {
            background = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(0x77000000, 0)
            )
        }
        addView(topShade, FrameLayout.LayoutParams(MATCH_PARENT, dp(92), Gravity.TOP))

        header = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dp(4), 0, dp(4), 0)
        }
        val trailingButton: ImageView
        val trailingParams: LinearLayout.LayoutParams
        // Story mode shows back, episode label, speed and a more button; feed mode shows an
        // invisible placeholder with a spacer and a search button. The spacer's weight 1 pushes
        // the trailing button to the end.
        if (storyMode) {
            val backButton = LinearLayout(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                contentDescription = "Back"
                isClickable = true
                isFocusable = true
                setOnClickListener { onBack() }
            }
            val backIcon = ImageView(context)
            backIcon.setImageDrawable(IconDrawable(dp(22), "back", Color.WHITE))
            backButton.addView(backIcon, LinearLayout.LayoutParams(dp(32), dp(44)))
            backButton.addView(episodeLabel, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
            header.addView(backButton, LinearLayout.LayoutParams(WRAP_CONTENT, dp(48)))
            header.addView(View(context), LinearLayout.LayoutParams(0, 1, 1f))
            speedLabel.gravity = Gravity.CENTER
            speedLabel.setCompoundDrawablesWithIntrinsicBounds(
                IconDrawable(dp(18), "speed", Color.WHITE), null, null, null
            )
            speedLabel.compoundDrawablePadding = dp(4)
            speedLabel.setPadding(dp(6), 0, dp(6), 0)
            speedLabel.contentDescription = "Playback speed"
            speedLabel.isClickable = true
            speedLabel.isFocusable = true
            speedLabel.setOnClickListener { onSpeed() }
            header.addView(speedLabel, LinearLayout.LayoutParams(dp(76), dp(44)))
            trailingButton = createSideButton("moreVertical", "More playback options") { onMore() }
            trailingParams = LinearLayout.LayoutParams(dp(44), dp(44))
        } else {
            // Kept INVISIBLE, not GONE, so it still takes its 48dp slot and the header row keeps
            // the same layout.
            continueButton.visibility = INVISIBLE
            header.addView(continueButton, LinearLayout.LayoutParams(dp(48), dp(48)))
            header.addView(View(context), LinearLayout.LayoutParams(0, 1, 1f))
            trailingButton = createSideButton("search", "Search stories") { onSearch() }
            trailingParams = LinearLayout.LayoutParams(dp(48), dp(48))
        }
        header.addView(trailingButton, trailingParams)
        addView(header, FrameLayout.LayoutParams(MATCH_PARENT, dp(48), Gravity.TOP))

        val toggleParams = FrameLayout.LayoutParams(dp(44), dp(44), Gravity.TOP or Gravity.END)
        toggleParams.topMargin = dp(50)
        toggleParams.rightMargin = dp(6)
        addView(sideToggleButton, toggleParams)
        sideToggleButton.visibility = GONE

        playButton.setImageDrawable(IconDrawable(dp(42), "play", Color.WHITE))
        playButton.setPadding(dp(18), dp(18), dp(14), dp(18))
        // The extra left padding (18dp against 14dp on the right) shifts the play glyph slightly
        // off the centre of the circle.
        playButton.background = createRoundedBackground(0x33000000, 40)
        playButton.visibility = GONE
        playButton.contentDescription = "Play"
        playButton.isClickable = true
        playButton.isFocusable = true
        playButton.setOnClickListener { onTap() }
        addView(playButton, FrameLayout.LayoutParams(dp(78), dp(78), Gravity.CENTER))

        loadingSpinner.indeterminateTintList = ColorStateList.valueOf(Color.WHITE)
        loadingSpinner.visibility = GONE
        addView(loadingSpinner, FrameLayout.LayoutParams(dp(26), dp(26), Gravity.CENTER))

        speedHint.background = createRoundedBackground(0xAA25231F.toInt(), 20)
        speedHint.setPadding(dp(16), dp(9), dp(16), dp(9))
        speedHint.visibility = GONE
        val hintParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL)
        hintParams.topMargin = dp(62)
        addView(speedHint, hintParams)

        // The rail holds save, share and more actions, each an icon over a label, stacked
        // vertically at the bottom-right.
        rail = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
        }
        saveIcon.setImageDrawable(IconDrawable(dp(28), "saved", Color.WHITE))
        addRailAction(saveIcon, favoriteCount, "Save story") { onSave() }
        val shareIcon = ImageView(context)
        shareIcon.setImageDrawable(IconDrawable(dp(28), "shareFilled", Color.WHITE))
        addRailAction(shareIcon, createText("Share", 10f, false), "Share story") { onShare() }
        val moreIcon = ImageView(context)
        moreIcon.setImageDrawable(IconDrawable(dp(28), "moreFilled", Color.WHITE))
        addRailAction(moreIcon, createText("More", 10f, false), "More playback options") { onMore() }
        val railParams = FrameLayout.LayoutParams(dp(56), WRAP_CONTENT, Gravity.BOTTOM or Gravity.END)
        railParams.rightMargin = dp(5)
        railParams.bottomMargin = dp(125)
        addView(rail, railParams)

        info = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The 72dp right padding keeps the title and text clear of the 56dp rail next to them.
            setPadding(dp(16), 0, dp(72), 0)
        }
        titleLabel.maxLines = 1
        if (!storyMode) {
            titleLabel.setTextSize(15f)
            titleLabel.includeFontPadding = false
            metaLabel.setTextSize(11f)
            metaLabel.includeFontPadding = false
        }
        titleLabel.ellipsize = TextUtils.TruncateAt.END
        titleLabel.setPadding(0, 0, 0, 0)
        if (storyMode) {
            titleLabel.maxLines = 1
            titleLabel.isClickable = true
            titleLabel.isFocusable = true
            titleLabel.contentDescription = "Show episodes"
            titleLabel.setCompoundDrawablesWithIntrinsicBounds(
                null, null, IconDrawable(dp(13), "chevron", Color.WHITE), null
            )
            titleLabel.compoundDrawablePadding = dp(6)
            titleLabel.setOnClickListener { onEpisodes() }
        }
        info.addView(titleLabel)
        metaLabel.setTextColor(0xFFF2EFE9.toInt())
        metaLabel.setPadding(0, dp(if (storyMode) 4 else 3), 0, dp(if (storyMode) 10 else 5))
        info.addView(metaLabel)
        val tagParams = LinearLayout.LayoutParams(MATCH_PARENT, if (storyMode) dp(30) else WRAP_CONTENT)
        if (!storyMode) {
            tagParams.topMargin = dp(4)
            tagParams.bottomMargin = dp(2)
        }
        info.addView(tagScroll, tagParams)
        info.addView(descriptionView, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))

        episodes = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            background = createRoundedBackground(0x446E6E6E, 0)
            setPadding(dp(16), 0, dp(16), dp(4))
            contentDescription = "Episodes"
            isClickable = true
            isFocusable = true
            setOnClickListener { onEpisodes() }
        }
        val watchIcon = ImageView(context)
        watchIcon.setImageDrawable(IconDrawable(dp(18), "watch", Color.WHITE))
        episodes.addView(watchIcon, LinearLayout.LayoutParams(dp(16), dp(16)))
        episodesLabel.setPadding(dp(9), 0, 0, 0)
        val labelParams = LinearLayout.LayoutParams(0, MATCH_PARENT, 1f)
        episodesLabel.gravity = Gravity.CENTER_VERTICAL
        episodes.addView(episodesLabel, labelParams)
        val chevronIcon = ImageView(context)
        chevronIcon.setImageDrawable(IconDrawable(dp(15), "chevron", Color.WHITE))
        episodes.addView(chevronIcon, LinearLayout.LayoutParams(dp(15), dp(15)))
        if (storyMode) {
            // Children are watch icon, label and chevron. Removing index 0 makes the chevron child
            // 1, whose icon is then swapped for an up arrow.
            episodes.removeViewAt(0)
            episodes.background = createRoundedBackground(0xFF282622.toInt(), 8)
            episodes.setPadding(dp(12), 0, dp(10), 0)
            episodesLabel.setPadding(0, 0, 0, 0)
            episodesLabel.setTextSize(12f)
            (episodes.getChildAt(1) as ImageView).setImageDrawable(IconDrawable(dp(16), "up", Color.WHITE))
            fullscreenBar.setBackgroundColor(Color.BLACK)
            val barParams = FrameLayout.LayoutParams(MATCH_PARENT, dp(44), Gravity.TOP)
            barParams.leftMargin = dp(12)
            barParams.rightMargin = dp(58)
            barParams.topMargin = dp(8)
            fullscreenBar.addView(episodes, barParams)
            // In story mode the episodes button and the expand button share a black bar pinned to
            // the bottom; setSafeInsets resizes this bar and switches it to transparent in
            // fullscreen.
            expandVideo = createSideButton("fullscreen", "Expand video", ControlActionFunction(this, 3) as () -> Unit)
            val expandParams = FrameLayout.LayoutParams(dp(48), dp(48), Gravity.TOP or Gravity.END)
            expandParams.topMargin = dp(6)
            expandParams.rightMargin = dp(6)
            fullscreenBar.addView(expandVideo, expandParams)
            addView(fullscreenBar, FrameLayout.LayoutParams(MATCH_PARENT, dp(60), Gravity.BOTTOM))
        } else {
            addView(episodes, FrameLayout.LayoutParams(MATCH_PARENT, dp(37), Gravity.BOTTOM))
        }
        val infoParams = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM)
        infoParams.bottomMargin = dp(39)
        addView(info, infoParams)

        seekBar.onUpperTap = { onTap() }
        // Progress runs from 0 to 1000, per-mille of the duration, independent of the clip length;
        // updatePlayback and the listener below convert between this and milliseconds.
        seekBar.max = 1000
        seekBar.progressTintList = ColorStateList.valueOf(0xFFEBA124.toInt())
        seekBar.progressBackgroundTintList = ColorStateList.valueOf(0x55FFFFFF)
        seekBar.thumbTintList = ColorStateList.valueOf(0xFFEBA124.toInt())
        // The thumb is fully transparent, so the bar reads as a thin progress line while it can
        // still be dragged.
        seekBar.thumb.alpha = 0
        seekBar.contentDescription = "Playback progress"
        seekBar.setPadding(dp(16), 0, dp(16), 0)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Shows a running time label while the user drags. For example, progress 250
                    // of a 120,000 ms clip gives 250 * 120000 / 1000 = 30,000 ms, shown as "0:30 /
                    // 2:00".
                    toastLabel.text =
                        formatTime(progress * durationMs / 1000) + " / " + formatTime(durationMs)
                }
            }

            override fun onStartTrackingTouch(bar: SeekBar) {
                isSeeking = true
                toastLabel.visibility = VISIBLE
            }

            override fun onStopTrackingTouch(bar: SeekBar) {
                isSeeking = false
                toastLabel.visibility = GONE
                // The seek goes out once, when the finger lifts, using the same per-mille
                // conversion, rather than on every progress change.
                onSeek(bar.progress * durationMs / 1000)
            }
        })
        val seekParams = FrameLayout.LayoutParams(MATCH_PARENT, dp(32), Gravity.BOTTOM)
        seekParams.bottomMargin = dp(0)
        addView(seekBar, seekParams)

        toastLabel.gravity = Gravity.CENTER
        toastLabel.background = createRoundedBackground(0xCC181715.toInt(), 20)
        toastLabel.setPadding(dp(14), dp(8), dp(14), dp(8))
        toastLabel.visibility = GONE
        addView(toastLabel, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))

        message.gravity = Gravity.CENTER
        message.background = createRoundedBackground(0xCC181715.toInt(), 16)
        message.setPadding(dp(16), dp(10), dp(16), dp(10))
        message.visibility = GONE
        // Clickable so that taps on the message box are taken here and not passed to the gesture
        // surface below, where they would toggle playback.
        message.isClickable = true
        message.isFocusable = true
        val messageParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER)
        messageParams.leftMargin = dp(28)
        messageParams.rightMargin = dp(28)
        addView(message, messageParams)

        // Added last so captions draw above all controls; its real size and position come from
        // layoutSubtitles, not from these MATCH_PARENT params.
        addView(subtitleView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }

    /**
     * Resets the page for a new story and episode: aspect, labels, save state, cover images,
     * message and loading state. It must run before playback updates for the new content arrive.
     */
    fun bind(drama: Drama, episode: Episode?, saved: Boolean) {
        // Only the "portrait" orientation (any case) gives a 9:16 aspect; every other value,
        // including null, is treated as 16:9.
        updateVideoAspect(
            if (drama.orientation.equals("portrait", true)) 9f else 16f,
            if (drama.orientation.equals("portrait", true)) 16f else 9f
        )
        currentEpisodeNumber = episode?.number ?: 1
        episodeLabel.text = "Episode $currentEpisodeNumber"
        bindDrama(drama)
        titleLabel.text = drama.title
        val episodeNumber = episode?.number ?: 1
        metaLabel.text = "Episode $episodeNumber${drama.type?.name?.let { " · $it" }.orEmpty()}"
        episodesLabel.text =
            if (storyMode) "Episodes · ${drama.totalEpisodes} total"
            else "Watch full series · ${drama.totalEpisodes} episodes"
        setSaved(saved)
        // The cover is shown again for each new binding and stays until hideCover is called once
        // the video is rendering.
        isCoverHidden = false
        coverImage.visibility = VISIBLE
        Glide.with(this).load(drama.coverUrl).into(backdropImage)
        Glide.with(this).load(drama.coverUrl).into(coverImage)
        message.isVisible = false
        // Clearing first cancels any pending spinner task, so the following call always restarts
        // the LOADING_DELAY_MS wait for the new content.
        setLoading(false)
        setLoading(true)
    }

    fun setSaved(saved: Boolean) {
        saveIcon.setImageDrawable(IconDrawable(dp(28), "saved", if (saved) savedColor else 0xFFFFFFFF.toInt()))
    }

    /**
     * Only the feed adds this prefix. Each true call adds it again, so callers should call it once
     * per bind.
     */
    fun setPreviouslyWatched(watched: Boolean) {
        if (watched && !storyMode) metaLabel.text = "Previously watched · ${metaLabel.text}"
    }

    fun hideCover() { isCoverHidden = true; coverImage.visibility = GONE; setLoading(false) }

    /**
     * Converts density-independent pixels to whole pixels, dropping any fraction; at density 2.75,
     * dp(10) = 27.
     */
    fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()

    /**
     * Minutes are not capped at 60, so 3,725,000 ms prints as "62:05", and 125,000 ms as "2:05".
     */
    fun formatTime(ms: Long): String = "%d:%02d".format(ms / 60000, ms / 1000 % 60)

    private fun createText(value: String, size: Float, bold: Boolean) =
        TextView(context).apply {
            text = value
            setTextSize(size)
            setTextColor(0xFFFFFFFF.toInt())
            // Bolds the TextView's current typeface rather than replacing it with a new family.
            if (bold) setTypeface(typeface, Typeface.BOLD)
            setShadowLayer(dp(2).toFloat(), 0f, 1f, 0x66000000)
        }

    /**
     * Every side button shares the same 23dp icon, 12dp padding and ripple background, so each one
     * is 47dp wide or tall before its layout params clamp it.
     */
    private fun createSideButton(icon: String, description: String, action: () -> Unit) =
        ImageView(context).apply {
            setImageDrawable(IconDrawable(dp(23), icon, 0xFFFFFFFF.toInt()))
            setPadding(dp(12), dp(12), dp(12), dp(12))
            contentDescription = description
            background = context.createDefaultRippleBackground(0, 24, 8)
            isClickable = true
            isFocusable = true
            setOnClickListener { action() }
        }

    /**
     * Wraps an icon and a label in one clickable column, so the whole 56x66dp area acts as a
     * single button with one content description.
     */
    private fun addRailAction(
        icon: ImageView,
        label: TextView,
        description: String,
        action: () -> Unit
    ) {
        label.gravity = Gravity.CENTER
        rail.addView(
            LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                contentDescription = description
                background = context.createDefaultRippleBackground(0, 24, 8)
                isClickable = true
                isFocusable = true
                setOnClickListener { action() }
                addView(icon, LinearLayout.LayoutParams(dp(30), dp(30)))
                addView(label, LinearLayout.LayoutParams(WRAP_CONTENT, dp(22)))
            },
            LinearLayout.LayoutParams(dp(56), dp(66))
        )
    }

    private fun createRoundedBackground(color: Int, radius: Int) = GradientDrawable().apply {
        setColor(color)
        setCornerRadius(dp(radius).toFloat())
    }

    /**
     * Does nothing when the same neighbour is already shown, which keeps a continuous drag from
     * restarting the Glide load on every move event. A null story clears the title and hides the
     * overlay.
     */
    fun bindStory(index: Int) {
        val story = adjacentStory(index)
        if (previewIndex == index && previewDrama?.id == story?.id) return
        previewIndex = index
        previewDrama = story
        previewOverlay.visibility = if (story != null) VISIBLE else INVISIBLE
        previewTitle.text = story?.title.orEmpty()
        // Landscape covers fit whole inside the portrait page instead of being cropped to fill it.
        previewCover.scaleType =
            if (story?.orientation.equals("landscape", true)) ImageView.ScaleType.FIT_CENTER
            else ImageView.ScaleType.CENTER_CROP
        Glide.with(this).load(story?.coverUrl).into(previewCover)
    }

    /**
     * Moves the content layers and their overlays together. The header and top shade are not in
     * the list and stay where they are.
     */
    fun applyOffset(offset: Float) {
        sheetOffset = offset
        listOf(mediaContainer, rail, info, episodes, seekBar, bottomShade, playButton, loadingSpinner, message, toastLabel, speedHint)
            .forEach { it.translationY = offset }
        // Places the preview one page away from this view and moves it with the finger. For
        // example, with index 1, height 2000 and offset -500, it sits at 1500, rising from below
        // as the current content goes up.
        previewOverlay.translationY = previewIndex.toFloat() * height + offset
    }

    fun reset() {
        // The field is cleared before cancel, so any code that reads animator while the cancel
        // runs already sees null.
        val running = animator
        animator = null
        running?.cancel()
        isActive = false
        // Only the feed moves content by offset; story mode never changes it, so nothing is reset
        // there.
        if (!storyMode) applyOffset(0f)
        previewOverlay.visibility = INVISIBLE
        previewIndex = 0
        previewDrama = null
    }

    fun setSafeInsets(top: Int, bottom: Int, right: Int) {
        rightInset = right
        topInset = top
        bottomInset = bottom
        // Bottom space reserved for the player area. In story mode, not fullscreen, at density 2
        // with bottom inset 40, it is 120 + 40 = 160 px, leaving room for the episodes bar.
        // Fullscreen story mode reserves 0, and the feed reserves only the inset.
        val playerBottom = if (storyMode && !fullscreen) dp(60) + bottom else if (storyMode) 0 else bottom

        header.updateLayoutParams<FrameLayout.LayoutParams> { topMargin = top }
        topShade.updateLayoutParams<FrameLayout.LayoutParams> { height = dp(92) + top }
        speedHint.updateLayoutParams<FrameLayout.LayoutParams> { topMargin = dp(62) + top }
        rail.updateLayoutParams<FrameLayout.LayoutParams> {
            bottomMargin = dp(if (storyMode) 84 else 125) + playerBottom
        }
        sideToggleButton.updateLayoutParams<FrameLayout.LayoutParams> {
            topMargin = dp(50) + top
            rightMargin = dp(6) + right
        }
        info.updateLayoutParams<FrameLayout.LayoutParams> {
            bottomMargin = dp(if (storyMode) 4 else 39) + playerBottom
        }
        seekBar.updateLayoutParams<FrameLayout.LayoutParams> { bottomMargin = playerBottom }
        if (storyMode) {
            // In story mode the video, the touch surface and the bottom shade end above the
            // episodes bar instead of running under it.
            listOf(mediaContainer, gestureSurface, bottomShade).forEach {
                it.updateLayoutParams<FrameLayout.LayoutParams> { bottomMargin = playerBottom }
            }
            fullscreenBar.updateLayoutParams<FrameLayout.LayoutParams> { height = dp(60) + bottom }
            fullscreenBar.setBackgroundColor(if (fullscreen) Color.TRANSPARENT else Color.BLACK)
            // Fullscreen hides every control except the bar holding the expand button, which stays
            // so the user can restore the controls.
            listOf(header, rail, info, seekBar, episodes, topShade, bottomShade)
                .forEach { it.isVisible = !fullscreen }
            expandVideo.updateLayoutParams<FrameLayout.LayoutParams> { rightMargin = dp(6) + right }
            expandVideo.contentDescription = if (fullscreen) "Restore controls" else "Expand video"
            expandVideo.setImageDrawable(
                IconDrawable(dp(23), if (fullscreen) "restore" else "fullscreen", Color.WHITE)
            )
        } else {
            episodes.updateLayoutParams<FrameLayout.LayoutParams> { bottomMargin = bottom }
        }
        sideActionsHidden = sideActionsHidden
        // Deferred until the margin changes above have been laid out, because layoutSubtitles
        // reads the new positions of header, info and seekBar.
        post { layoutSubtitles() }
    }

    /**
     * Takes the player's current cues and replaces the caption view's contents. An empty list
     * clears all captions.
     */
    fun setCaptions(captions: List<Cue>) {
        // Text cues are merged into one centered cue, one line per segment.
        val text = captions
            .mapNotNull { caption ->
                caption.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }
            }
            .distinct()
            .joinToString("\n")
        val textCues = buildList {
            if (text.isNotEmpty()) {
                add(
                    Cue.Builder()
                        .setText(text)
                        .setTextAlignment(Layout.Alignment.ALIGN_CENTER)
                        .setLine(0.98f, Cue.LINE_TYPE_FRACTION)
                        .setLineAnchor(Cue.ANCHOR_TYPE_END)
                        .setPosition(0.5f)
                        .setPositionAnchor(Cue.ANCHOR_TYPE_MIDDLE)
                        .setSize(1f)
                        .build()
                )
            }
        }
        val bitmapCues = captions
            .filter { it.bitmap != null }
            .map { caption ->
                caption.buildUpon()
                    .setLine(0.98f, Cue.LINE_TYPE_FRACTION)
                    .setLineAnchor(Cue.ANCHOR_TYPE_END)
                    .setPosition(0.5f)
                    .setPositionAnchor(Cue.ANCHOR_TYPE_MIDDLE)
                    .setSize(0.9f)
                    .build()
            }
        // Bitmap cues are listed before the merged text cue.
        subtitleView.setCues(bitmapCues + textCues)
    }

    /**
     * Returns the page to a clean state before reuse. onHold(false) is sent even if no hold is in
     * progress, so the listener must accept a release it never saw begin.
     */
    fun recycle() {
        setLoading(false)
        reset()
        speedHint.visibility = GONE
        onHold(false)
        mediaContainer.animate().cancel()
        mediaContainer.translationY = 0f
        mediaContainer.alpha = 1f
    }

    fun updatePlayback(player: ExoPlayer?, speed: Float) {
        // Whole speeds show one decimal ("2.0×"); others show Float.toString ("1.25×"). Locale.US
        // keeps the decimal point from turning into a comma.
        speedLabel.text = "${if (speed == speed.toInt().toFloat()) "%.1f".format(Locale.US, speed) else speed.toString()}×"
        if (player == null) return
        // The player gives a negative value while the duration is unknown; clamping it to 0
        // disables the seek bar and avoids a division by zero.
        durationMs = player.duration.coerceAtLeast(0L)
        if (!isSeeking) {
            seekBar.progress = if (durationMs > 0L)
                (player.currentPosition * 1000 / durationMs).toInt()
            else 0
        }
        seekBar.isEnabled = durationMs > 0L
        // The spinner is requested while buffering, or while the cover is still shown and playback
        // has not ended, but never while a message is visible or the player has an error.
        setLoading(
            !message.isVisible && player.playerError == null &&
                (player.playbackState == Player.STATE_BUFFERING ||
                    (!isCoverHidden && player.playbackState != Player.STATE_ENDED))
        )
        // The play button marks a paused, ready player; it stays hidden during buffering, at the
        // end and behind a message.
        playButton.isVisible = !player.playWhenReady &&
            player.playbackState == Player.STATE_READY && !message.isVisible
    }

    /**
     * Turning loading off always cancels the pending show and hides the spinner. Turning it on
     * only schedules the delayed show, and only on the false-to-true change.
     */
    private fun setLoading(value: Boolean) {
        if (!value) {
            isLoading = false
            removeCallbacks(showLoadingTask)
            loadingSpinner.visibility = GONE
        } else if (!isLoading) {
            isLoading = true
            postDelayed(showLoadingTask, LOADING_DELAY_MS)
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Keep the caption overlay moving with the video.
        subtitleView.translationY = mediaContainer.translationY
        subtitleView.alpha = mediaContainer.alpha
        super.dispatchDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The caption view's bounds are set by hand after the normal layout, because they depend
        // on where header, info and seekBar ended up.
        layoutSubtitles()
    }

    override fun onDetachedFromWindow() {
        // Cancels the delayed spinner task and the drag animation, so neither runs against a
        // detached view.
        setLoading(false)
        reset()
        super.onDetachedFromWindow()
    }

    private fun layoutSubtitles() {
        // Skipped until the view has a size and init has assigned info, since the caption bounds
        // are measured against those children.
        if (width > 0 && height > 0 && ::info.isInitialized) {
            val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            subtitleView.setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, if (landscape) 17f else 16f)
            // Captions sit between the header and the info panel, centered horizontally.
            val cueTop = if (fullscreen) {
                dp(12) + topInset
            } else {
                maxOf(dp(56) + topInset, header.bottom + dp(8))
            }
            val cueBottom = if (fullscreen) {
                height - bottomInset - dp(72)
            } else {
                minOf(info.top, seekBar.top) - dp(16)
            }
            // The width left after a 24dp left margin and a right gutter (24dp fullscreen, 72dp
            // otherwise, to clear the rail). For example, at 1080 px and density 3 with no inset,
            // 1080 - 72 - 216 = 792, within the 420dp portrait cap of 1260, so cueLeft is 72.
            val available = (width - dp(24) - dp(if (fullscreen) 24 else 72) - rightInset).coerceAtLeast(1)
            val cueWidth = minOf(available, dp(if (landscape) 620 else 420))
            val cueLeft = (available - cueWidth) / 2 + dp(24)
            // Clamped to at least 1 px so that a short view never produces a negative size in
            // measure.
            val cueHeight = (cueBottom - cueTop).coerceAtLeast(1)
            val params = subtitleView.layoutParams as FrameLayout.LayoutParams
            params.width = cueWidth
            params.height = cueHeight
            params.leftMargin = cueLeft
            params.topMargin = cueTop
            params.gravity = Gravity.TOP or Gravity.LEFT
            // Measured and laid out directly so the new bounds apply at once, even when this is
            // called from inside onLayout.
            subtitleView.measure(
                View.MeasureSpec.makeMeasureSpec(cueWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(cueHeight, View.MeasureSpec.EXACTLY)
            )
            subtitleView.layout(cueLeft, cueTop, cueLeft + cueWidth, cueTop + cueHeight)
        }
    }

    fun updateVideoAspect(width: Float, height: Float) {
        // Ignores zero or negative sizes, so an unknown video size leaves the current mode in
        // place.
        if (width <= 0f || height <= 0f) return
        val landscape = width > height
        val orientationChanged = isLandscape != landscape
        isLandscape = landscape
        // The fullscreen listener hears about a change in video orientation only while fullscreen
        // is on; otherwise the next fullscreen change reports it.
        if (orientationChanged && fullscreen) onFullscreenChange(fullscreen, isLandscape)
        // Portrait video is zoomed and its cover cropped to fill the page; landscape and square
        // video are fitted whole.
        playerView.resizeMode = if (height > width)
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM else AspectRatioFrameLayout.RESIZE_MODE_FIT
        coverImage.scaleType =
            if (height > width) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
    }

    companion object {
        const val DEFAULT_VALUE = 0

        private const val LOADING_DELAY_MS = 500L
    }

    /**
     * Fills the synopsis, favourite count and tag chips. It always hides metaLabel, so the episode
     * line set afterwards in bind stays hidden.
     */
    internal fun bindDrama(drama: Drama) {
        val dramaId = drama.id
        // Story mode adds the current episode to a non-blank description, so currentEpisodeNumber
        // must be set first, as bind does.
        val description = when {
            storyMode && !drama.description.isNullOrBlank() ->
                "Episode $currentEpisodeNumber | ${drama.description}"
            else -> drama.description
        }
        // The expanded state of the synopsis is kept across rebinds of the same story and reset
        // only when a different story id is bound.
        if (descriptionView.boundDramaId != dramaId) {
            descriptionView.expanded = false
            descriptionView.boundDramaId = dramaId
        }
        descriptionView.synopsisView.text =
            description.orEmpty().replace(Regex("\\s+"), " ").trim()
        descriptionView.isVisible =
            descriptionView.synopsisView.text.isNotBlank()
        descriptionView.updateExpandState()
        metaLabel.isGone = true
        val favorites = drama.favoriteCount.coerceAtLeast(0L)
        favoriteCount.text = when {
            // One decimal with K or M suffixes: 1,234 gives "1.2K", 2,500,000 gives "2.5M", 999
            // stays "999". Negative counts are shown as 0.
            favorites >= 1_000_000L -> "%.1fM".format(Locale.US, favorites / 1_000_000.0)
            favorites >= 1_000L -> "%.1fK".format(Locale.US, favorites / 1_000.0)
            else -> favorites.toString()
        }
        favoriteCount.contentDescription = "$favorites favorites"
        tagRow.removeAllViews()
        // Blank and duplicate tags are dropped. If none are left, the type name alone serves as a
        // single tag, if it is not blank.
        val tags = drama.tags.filter { !it.isBlank() }.distinct().ifEmpty {
            drama.type?.name?.takeIf { !it.isBlank() }?.let { listOf(it) } ?: emptyList()
        }
        // Story mode never shows the tag row, but the chips below are still built.
        tagScroll.isGone = storyMode || tags.isEmpty()
        tags.forEach { tag ->
            val tagView = createText(tag, 10f, false)
            tagView.setPadding(dp(7), dp(2), dp(7), dp(2))
            tagView.includeFontPadding = false
            tagView.setTextColor(0xFFF2EFE9.toInt())
            tagView.background = createRoundedBackground(0x99282622.toInt(), 5)
            tagRow.addView(tagView, LinearLayout.LayoutParams(
                WRAP_CONTENT,
                WRAP_CONTENT
            ).apply { rightMargin = dp(6) })
        }
    }
}
