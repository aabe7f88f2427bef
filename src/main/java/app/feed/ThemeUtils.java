/*
 * Static helpers for styling and keys: rounded ripple backgrounds sized by screen density, switch
 * tinting, and a hex key derived from an episode's identity fields. The class also holds a shared
 * volatile slot for a media SimpleCache.
 */
package app.feed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.widget.Switch;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import androidx.media3.datasource.cache.SimpleCache;

import kotlin.collections.ArraysKt;
import tv.dalneno.data.Episode;
import tv.dalneno.data.ModelsKt;

public final class ThemeUtils {
    /**
     * volatile makes a cache assigned on one thread visible to readers on other threads.
     */
    public static volatile SimpleCache cache;
    public static final ThemeUtils INSTANCE = new ThemeUtils();

    public static RippleDrawable createRippleBackground(Context context, int color, int radiusDp, boolean strokeBorder) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        // dp values become pixels by multiplying by density. At density 3, a radius of 8 gives 24
        // px and the stroke is 3 px; the stroke is never less than 1 px.
        gradientDrawable.setCornerRadius(radiusDp * density);
        if (strokeBorder) {
            gradientDrawable.setStroke(Math.max(1, (int) density), -12040897);
        }
        return new RippleDrawable(ColorStateList.valueOf(703308068), gradientDrawable, null);
    }

    // Uses a 12dp radius when bit 4 of mask is set; never draws a border
    public static RippleDrawable createRippleBackground$default(Context context, int color, int radiusDp, int mask) {
        // For example, mask 4 with radiusDp 20 gives a radius of 12, while mask 0 keeps 20.
        return createRippleBackground(context, color, (mask & 4) != 0 ? 12 : radiusDp, false);
    }

    public static String episodeCacheKey(Episode ep) {
        // Checked exceptions from MessageDigest are rethrown unchanged
        try {
            int id = ep.getId();
            String assetRevision = ep.getAssetRevision();
            String updatedAt = ep.getUpdatedAt();
            String videoUrl = ModelsKt.preferredVideoUrl(ep);

            // Any change in the id, revision, update time or chosen video URL gives a different
            // key, and a null field enters the text as null.
            String fingerprint = id + "|" + assetRevision + "|" + updatedAt + "|" + videoUrl;

            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hashBytes = digest.digest(fingerprint.getBytes(StandardCharsets.UTF_8));

            // The 32 digest bytes are joined with no separator, prefix or postfix and no length
            // limit, and HexFormatFunction formats each byte.
            return ArraysKt.joinToString(hashBytes, "", "", "", -1, "...", HexFormatFunction.EPISODE_KEY_HEX);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void tintSwitch(Switch sw) {
        // A ColorStateList uses the first state set that matches. The empty set matches every
        // state, so it must stay last as the unchecked fallback.
        int[][] states = new int[][]{
            new int[]{android.R.attr.state_checked},
            new int[0]
        };
        int[] thumb = new int[]{-1335004, -4343891};
        int[] track = new int[]{-10271976, -12040897};
        sw.setThumbTintList(new ColorStateList(states, thumb));
        sw.setTrackTintList(new ColorStateList(states, track));
        sw.setSwitchPadding((int) (16.0f * sw.getResources().getDisplayMetrics().density));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original checked exception is thrown as it
        // is, without being wrapped or declared.
        throw (T) thrown;
    }
}
