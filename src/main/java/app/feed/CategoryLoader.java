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

import catalog.DramaAdapter;
import tv.dalneno.data.HotCategory;
import tv.dalneno.mobile.MainActivity;

/**
 * Adds one category chip per distinct id found in activity.initialDramas. Each chip is wired to
 * the same search holders as every other listener here.
 */
public final class CategoryLoader extends e2.i_2 implements d2.a {
    public final MainActivity activity;
    public final Set seenIds;
    public final List categories;
    public final LinearLayout categoryLayout;
    public final EditText searchInput;
    public final e2.p_2 category;
    public final e2.p_2 ranking;
    public final e2.p_2 query;
    public final ImageView sortView;
    public final e2.l_2 loading;
    public final e2.n_2 version;
    public final e2.p_2 searchId;
    public final e2.p_2 displayedKey;
    public final DramaAdapter adapter;
    public final RecentItemsMap shelves;
    public final RecyclerView recycler;
    public final RankingAdapter rankedAdapter;
    public final e2.n_2 currentPage;
    public final e2.n_2 lastPage;
    public final e2.o_2 displayedAt;
    public final e2.l_2 failed;
    public final TextView captionView;

    public CategoryLoader(MainActivity activity, LinkedHashSet seenIds, ArrayList categories, LinearLayout categoryLayout, EditText searchInput, e2.p_2 category, e2.p_2 ranking, e2.p_2 query, ImageView sortView, e2.l_2 loading, e2.n_2 version, e2.p_2 searchId, e2.p_2 displayedKey, DramaAdapter adapter, RecentItemsMap shelves, RecyclerView recycler, RankingAdapter rankedAdapter, e2.n_2 currentPage, e2.n_2 lastPage, e2.o_2 displayedAt, e2.l_2 failed, TextView captionView) {
        super(0);
        this.activity = activity;
        this.seenIds = seenIds;
        this.categories = categories;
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
        this.captionView = captionView;
    }

    @Override // d2.a
    public final Object b() {
        // Every element is cast to HotCategory, so any other element type throws
        // ClassCastException.
        Iterable iterable = this.activity.initialDramas;
        // seenIds is never cleared here. Ids recorded by an earlier call also get no chip, so a
        // second call over the same list adds nothing.
        ArrayList<HotCategory> distinct = new ArrayList<>();
        for (Object item : iterable) {
            HotCategory hotCategory = (HotCategory) item;
            // only the first category with a given id gets a chip
            if (this.seenIds.add(hotCategory.getId())) {
                distinct.add(hotCategory);
            }
        }
        // Chips keep first-seen order. For example, ids 3, 5, 3 give a chip for 3, then one for 5.
        for (HotCategory hotCategory : distinct) {
            MainActivity.addCategoryChip(this.categories, this.activity, this.categoryLayout, this.searchInput, this.category, this.ranking, this.query, this.sortView, this.loading, this.version, this.searchId, this.displayedKey, this.adapter, this.shelves, this.recycler, this.rankedAdapter, this.currentPage, this.lastPage, this.displayedAt, this.failed, this.captionView, hotCategory.getName(), hotCategory.getId());
        }
        return S1.g_2.a;
    }
}
