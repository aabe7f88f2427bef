/*
 * Opens the sort menu for a drama list screen. Each click builds a popup anchored to the sort
 * button with three ranking choices, checks the one matching the current ranking, and installs a
 * SortMenuClickListener that receives every shared value this listener holds. The Ref fields are
 * Kotlin's mutable cells shared with the code that created this listener. The menu handler
 * therefore reads and writes the same page counters, loading and failure flags, query, category,
 * ranking and display state as the rest of the screen, not copies of them.
 */
package app.feed;

import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;

import tv.dalneno.mobile.MainActivity;

public final class SortButtonListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Ref.ObjectRef category;
    public final TextView caption;
    public final DramaAdapter adapter;
    public final RecyclerView recycler;
    public final EditText searchField;
    public final RankingAdapter rankedAdapter;
    public final Ref.IntRef currentPage;
    public final Ref.IntRef lastPage;
    public final Ref.LongRef displayedAt;
    public final Ref.BooleanRef failed;
    public final Ref.ObjectRef query;
    public final Ref.ObjectRef ranking;
    public final ImageView sortButton;
    public final List filterViews;
    public final Ref.BooleanRef loading;
    public final Ref.IntRef version;
    public final Ref.ObjectRef searchId;
    public final Ref.ObjectRef displayedKey;
    public final RecentItemsMap shelves;

    public SortButtonListener(EditText searchField, ImageView sortButton, TextView caption, DramaAdapter adapter, RecyclerView recycler, ArrayList filterViews, Ref.BooleanRef loading, Ref.BooleanRef failed, Ref.IntRef version, Ref.IntRef currentPage, Ref.IntRef lastPage, Ref.LongRef displayedAt, Ref.ObjectRef ranking, Ref.ObjectRef query, Ref.ObjectRef category, Ref.ObjectRef searchId, Ref.ObjectRef displayedKey, RecentItemsMap shelves, MainActivity activity, RankingAdapter rankedAdapter) {
        this.activity = activity;
        this.sortButton = sortButton;
        this.ranking = ranking;
        this.searchField = searchField;
        this.query = query;
        this.category = category;
        this.filterViews = filterViews;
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

    @Override
    public final void onClick(View view) {
        // A new menu is built on every click, so the checked item reflects ranking as it is at
        // that moment.
        PopupMenu popupMenu = new PopupMenu(activity, sortButton, Gravity.END);
        Iterator iterator = CollectionsKt.listOf(new String[]{"Recommended", "Trending", "Completed"}).iterator();
        int index = 0;
        while (iterator.hasNext()) {
            Object label = iterator.next();
            int next = index + 1;
            // index can go negative only after int overflow, which three items never reach.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            // The item id and the order both equal the list position, 0 to 2, which is the same
            // numbering the selected check below uses.
            MenuItem item = popupMenu.getMenu().add(0, index, index, (String) label).setCheckable(true);
            String current = (String) ranking.element;
            // Menu position of the ranking that is currently selected
            int selected = Objects.equals(current, "trending") ? 1 : Objects.equals(current, "completed") ? 2 : 0;
            // Any ranking other than trending or completed, including null, marks Recommended as
            // checked.
            item.setChecked(index == selected);
            index = next;
        }
        // Group 0 is made exclusively checkable, so the items act as radio choices with only one
        // checked at a time.
        popupMenu.getMenu().setGroupCheckable(0, true, true);
        // The arguments go in SortMenuClickListener's order, which differs from this constructor's
        // order for ranking, query and category.
        popupMenu.setOnMenuItemClickListener(new SortMenuClickListener(searchField, sortButton, caption, adapter, recycler, filterViews, loading, failed, version, currentPage, lastPage, displayedAt, query, category, ranking, searchId, displayedKey, shelves, activity, rankedAdapter));
        popupMenu.show();
    }
}
