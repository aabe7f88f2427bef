package app.feed;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One ranking row built by RankingAdapter. The root is also the item view handed to the base
 * holder.
 */
public final class RankingViewHolder extends RecyclerView.ViewHolder {
    public final LinearLayout root;
    public final TextView rankView;
    public final ImageView coverView;
    public final TextView titleView;
    public final TextView metaView;
    public final TextView badgeView;

    public RankingViewHolder(LinearLayout root, TextView rankView, ImageView coverView, TextView titleView, TextView metaView, TextView badgeView) {
        super(root);
        this.root = root;
        this.rankView = rankView;
        this.coverView = coverView;
        this.titleView = titleView;
        this.metaView = metaView;
        this.badgeView = badgeView;
    }
}
