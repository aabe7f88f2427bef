/*
 * Builds filter chips for the activity's categories, skipping ids already recorded in seenIds, and
 * wires each chip to the shared search state. invoke first collects the not-yet-seen categories in
 * list order. It then calls MainActivity.addCategoryChip once per collected category, with that
 * category's name and id plus every holder and view this loader received. seenIds is a field kept
 * across calls, so invoking the loader again after categories grows adds chips only for the new
 * ids.
 */
package app.feed;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import tv.dalneno.data.HotCategory;
import tv.dalneno.mobile.MainActivity;

/**
 * Adds one category chip per distinct id found in activity.categories. Each chip is wired to
 * the same search holders as every other listener here.
 */
public final class CategoryLoader extends Lambda implements Function0 {
    public final MainActivity activity;
    /**
     * Ids that already have a chip. Set.add returns false for a repeat, and that is what filters
     * duplicates. The set is passed in by the caller, so any ids it holds beforehand are skipped
     * too.
     */
    public final Set seenIds;
    public final List filterViews;
    public final LinearLayout categoryLayout;
    public final EditText searchInput;
    /**
     * The Ref holders from here on are passed by reference into every chip's wiring, so a write
     * through one holder is seen by every other holder of the same Ref.
     */
    public final Ref.ObjectRef category;
    public final Ref.ObjectRef ranking;
    public final Ref.ObjectRef query;
    public final ImageView sortView;
    public final Ref.BooleanRef loading;
    public final Ref.IntRef version;
    public final Ref.ObjectRef searchId;
    public final Ref.ObjectRef displayedKey;
    public final DramaAdapter adapter;
    public final RecentItemsMap shelves;
    public final RecyclerView recycler;
    public final RankingAdapter rankedAdapter;
    public final Ref.IntRef currentPage;
    public final Ref.IntRef lastPage;
    public final Ref.LongRef displayedAt;
    public final Ref.BooleanRef failed;
    public final TextView caption;

    public CategoryLoader(MainActivity activity, LinkedHashSet seenIds, ArrayList filterViews, LinearLayout categoryLayout, EditText searchInput, Ref.ObjectRef category, Ref.ObjectRef ranking, Ref.ObjectRef query, ImageView sortView, Ref.BooleanRef loading, Ref.IntRef version, Ref.ObjectRef searchId, Ref.ObjectRef displayedKey, DramaAdapter adapter, RecentItemsMap shelves, RecyclerView recycler, RankingAdapter rankedAdapter, Ref.IntRef currentPage, Ref.IntRef lastPage, Ref.LongRef displayedAt, Ref.BooleanRef failed, TextView caption) {
        // Arity 0 matches Function0, whose invoke takes no arguments.
        super(0);
        this.activity = activity;
        this.seenIds = seenIds;
        this.filterViews = filterViews;
        this.categoryLayout = categoryLayout;
        this.searchInput = searchInput;
        this.category = category;
        this.ranking = ranking;
        this.query = query;
        this.sortView = sortView;
        this.loading = loading;
        this.version = version;
        this.searchId = searchId;
        this.displayedKey = displayedKey;
        this.adapter = adapter;
        this.shelves = shelves;
        this.recycler = recycler;
        this.rankedAdapter = rankedAdapter;
        this.currentPage = currentPage;
        this.lastPage = lastPage;
        this.displayedAt = displayedAt;
        this.failed = failed;
        this.caption = caption;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Iterable iterable = this.activity.categories;
        // For example, with seenIds empty, categories with ids 3, 5, 3 and 7 yield chips for 3, 5
        // and 7 in that order. A second call with the same list adds none, because all three ids
        // are already in the set.
        ArrayList<HotCategory> distinct = new ArrayList<>();
        for (Object item : iterable) {
            HotCategory hotCategory = (HotCategory) item;
            // only the first category with a given id gets a chip
            if (this.seenIds.add(hotCategory.getId())) {
                distinct.add(hotCategory);
            }
        }
        for (HotCategory hotCategory : distinct) {
            // Every chip receives the same holder objects, so selecting any chip updates the state
            // shared by all the search listeners.
            MainActivity.addCategoryChip(this.filterViews, this.activity, this.categoryLayout, this.searchInput, this.category, this.ranking, this.query, this.sortView, this.loading, this.version, this.searchId, this.displayedKey, this.adapter, this.shelves, this.recycler, this.rankedAdapter, this.currentPage, this.lastPage, this.displayedAt, this.failed, this.caption, hotCategory.getName(), hotCategory.getId());
        }
        // The Function0 result carries no value, so Unit is returned.
        return Unit.INSTANCE;
    }
}
