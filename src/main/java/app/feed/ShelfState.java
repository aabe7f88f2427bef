/*
 * Holds a snapshot of one result list: its rows and ranks lists, the page reached, the last page,
 * a saved scroll state and a display time. Equality, hashing and printing all use all six fields.
 * rows and ranks must be non-null, while scrollState may be null.
 */
package app.feed;

import android.os.Parcelable;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ShelfState {
    public final List rows;
    public final List ranks;
    public final int page;
    public final int lastPage;
    public final Parcelable scrollState;
    public final long displayedAt;

    public ShelfState(List rows, List ranks, int page, int lastPage, Parcelable scrollState, long displayedAt) {
        Intrinsics.checkNotNullParameter(rows, "rows");
        Intrinsics.checkNotNullParameter(ranks, "ranks");
        this.rows = rows;
        this.ranks = ranks;
        this.page = page;
        this.lastPage = lastPage;
        this.scrollState = scrollState;
        this.displayedAt = displayedAt;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ShelfState)) {
            return false;
        }
        ShelfState other = (ShelfState) obj;
        return Intrinsics.areEqual(this.rows, other.rows) && Intrinsics.areEqual(this.ranks, other.ranks) && this.page == other.page && this.lastPage == other.lastPage && Intrinsics.areEqual(this.scrollState, other.scrollState) && this.displayedAt == other.displayedAt;
    }

    @Override
    public final int hashCode() {
        // Each field is folded in with the usual multiply-by-31 step, so two equal states always
        // produce the same hash.
        int hash = this.rows.hashCode() * 31;
        int hash2 = ((((hash + this.ranks.hashCode()) * 31) + this.page) * 31 + this.lastPage) * 31;
        Parcelable scroll = this.scrollState;
        // A null scroll state hashes as 0, so two states that both lack scroll data still hash
        // alike.
        int hash3 = (hash2 + (scroll == null ? 0 : scroll.hashCode())) * 31;
        long at = this.displayedAt;
        // The long is folded into an int by XOR-ing its two halves; for example, displayedAt
        // 0x100000005 gives 1 ^ 5 = 4.
        return hash3 + ((int) (at ^ (at >>> 32)));
    }

    @Override
    public final String toString() {
        return "Shelf(rows=" + this.rows + ", ranks=" + this.ranks + ", page=" + this.page + ", last=" + this.lastPage + ", scroll=" + this.scrollState + ", at=" + this.displayedAt + ")";
    }
}
