package app.viewtree

import android.view.View
import android.view.ViewGroup
import androidx.core.view.descendants

// Yields [view] and every descendant in a ViewGroup tree (depth-first). For a
// non-ViewGroup view, yields just [view].
internal suspend fun SequenceScope<View>.walkViewTree(view: View) {
    yield(view)
    // descendants omits the group itself, hence the separate yield above.
    if (view is ViewGroup) yieldAll(view.descendants)
}
