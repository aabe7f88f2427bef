package app.feed

import android.content.Context
import android.graphics.drawable.RippleDrawable

/**
 * Ripple background over a rounded [color] fill, never with a border. Bit 4 of [mask] takes the
 * default 12dp radius instead of [radiusDp].
 */
fun Context.createDefaultRippleBackground(color: Int, radiusDp: Int, mask: Int): RippleDrawable =
    ThemeUtils.createRippleBackground(this, color, if (mask and 4 != 0) 12 else radiusDp, false)
