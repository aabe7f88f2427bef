/*
 * Turns a drama's episode list into an ordered, playable list and finds the episode that follows a
 * given number.
 */
package tv.dalneno.data;

import kotlin.collections.CollectionsKt;

import kotlin.comparisons.ComparisonsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kotlin.text.StringsKt;

public final class CatalogHttpKt {
    /** Episodes with a playable URL, deduped by number and sorted ascending. */
    public static final List<Episode> playableEpisodes(Drama drama) {
        List<Episode> episodes = drama.getEpisodes();
        Collection withUrl = new ArrayList();
        // An episode is playable when preferredVideoUrl, which falls back to its variant URLs,
        // gives a non-blank string.
        for (Object element : episodes) {
            Episode episode = (Episode) element;
            if (!StringsKt.isBlank(ModelsKt.preferredVideoUrl(episode))) {
                withUrl.add(element);
            }
        }
        // HashSet.add returns false for a number already seen, so the first playable episode with
        // each number, in list order, is kept. For example, numbers 3, 1, 3 keep the first 3 and
        // the 1, giving 1, 3 after sorting.
        HashSet seenNumbers = new HashSet();
        Collection unique = new ArrayList();
        for (Object element : withUrl) {
            Episode episode = (Episode) element;
            Object number = Integer.valueOf(episode.getNumber());
            if (seenNumbers.add(number)) {
                unique.add(element);
            }
        }

        // Returns a new list sorted by episode number ascending; the number comparison never meets
        // ties after the deduplication above.
        return CollectionsKt.sortedWith(unique, new Comparator<Episode>() {
            @Override
            public final int compare(Episode first, Episode second) {
                return ComparisonsKt.compareValues(Integer.valueOf(first.getNumber()), Integer.valueOf(second.getNumber()));
            }
        });
    }

    /** First episode whose number is greater than the given one, or null. */
    public static final Episode nextAfter(List<Episode> episodes, int number) {
        // Returns the first match in list order, which is the next higher number only when the
        // list is ascending, as playableEpisodes gives; for example, numbers 1, 2, 4 with 2 give
        // episode 4.
        Iterator<Episode> iterator = episodes.iterator();
        while (true) {
            if (iterator.hasNext()) {
                Episode episode = iterator.next();
                if (episode.getNumber() > number) {
                    return episode;
                }
            } else {
                return null;
            }
        }
    }
}
