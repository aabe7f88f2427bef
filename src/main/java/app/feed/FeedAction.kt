package app.feed

import tv.dalneno.mobile.MainActivity

/**
 * Button action of the feed error screen. Kind 1 is "Try again", which restarts the feed load.
 */
class FeedAction(private val activity: MainActivity, private val kind: Int) : () -> Unit {
    override fun invoke() {
        if (kind == 1) activity.retryFeedLoad()
    }
}
