package app.viewtree

import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * Shared RenderEffect builders. RenderEffect exists only from API 31, so callers check the SDK
 * level first.
 */
object RenderEffects {
    private const val BLUR_RADIUS_PX = 32f

    /**
     * A 32px blur in both directions; [mode] decides how the edges are filled.
     */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.S)
    fun blur(mode: Shader.TileMode): RenderEffect =
        RenderEffect.createBlurEffect(BLUR_RADIUS_PX, BLUR_RADIUS_PX, mode)
}
