package tv.dalneno.data;

import java.util.Collection;
import java.util.Iterator;

import kotlin.text.StringsKt;

public final class ModelsKt {
    /**
     * Returns the episode's video URL; if it is blank, the first non-blank URL among its variants,
     * or an empty string when there is none.
     */
    public static final String preferredVideoUrl(Episode episode) {
        String primary = episode.getVideoUrl();
        if (!StringsKt.isBlank(primary)) {
            return primary;
        }
        // Variants are scanned in the map's own iteration order, and the first non-blank one wins.
        Collection<String> values = episode.getVideoUrls().values();
        Object found = null;
        Iterator iterator = values.iterator();
        while (true) {
            if (iterator.hasNext()) {
                Object candidate = iterator.next();
                if (!StringsKt.isBlank((String) candidate)) {
                    found = candidate;
                    break;
                }
            } else {
                break;
            }
        }

        String url = (String) found;

        // Never returns null; an episode with no usable URL yields an empty string.
        return url == null ? "" : url;
    }
}
