package app.feed

import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.dalneno.mobile.MainActivity

// Update the size label on the main thread after computing the byte total off
// it, shown in MB.
@Suppress("UNCHECKED_CAST")
internal suspend fun updateSizeLabel(sizeView: TextView, activity: MainActivity) {
    val bytes = withContext(Dispatchers.IO, CacheSizeTask(activity, null) as suspend CoroutineScope.() -> Long)
    // The divisor is 1,048,576 bytes; this write needs the caller on the main thread.
    sizeView.text = "${bytes / (1024 * 1024)} MB"
}
