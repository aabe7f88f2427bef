/*
 * Binds dramas to grid cells built entirely in code. onCreateViewHolder assembles a vertical
 * container with a rounded poster, a two-line title and a one-line subtitle, and onBindViewHolder
 * fills those views from items by position. Sizes come from RankingAdapter.dp and text views from
 * RankingAdapter.createTextView, so the two adapters share these helpers.
 */
package app.feed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import tv.dalneno.data.Drama;
import tv.dalneno.data.LabelRef;

/**
 * The drama grid of the Theater tab and My List, built in code like RankingAdapter. items starts
 * as an empty list and is replaced by its owner; a tap on a cell hands the drama to onItemClick.
 */
public final class DramaAdapter extends RecyclerView.Adapter<DramaViewHolder> {
    public final Function1<Drama, Unit> onItemClick;
    /**
     * getItemCount and onBindViewHolder both read whichever list is stored here when they are
     * called.
     */
    public List<Drama> items = CollectionsKt.emptyList();

    public DramaAdapter(Function1 onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(DramaViewHolder holder, int position) {
        // position must be a valid index into items, or get throws.
        Drama drama = this.items.get(position);
        holder.title.setText(drama.getTitle());
        String[] parts = new String[2];
        LabelRef type = drama.getType();
        // A missing type leaves this slot null, and filterNotNull then drops it, so the subtitle
        // is just the episode count.
        parts[0] = type != null ? type.getName() : null;
        parts[1] = drama.getAvailableEpisodes() + " episodes";
        // Joins the parts with " · " and no limit, e.g. type "Comedy" with 12 episodes gives
        // "Comedy · 12 episodes".
        holder.subtitle.setText(CollectionsKt.joinToString(ArraysKt.filterNotNull(parts), " · ", "", "", -1, "...", null));
        ImageView poster = holder.poster;
        // Glide.with(view) ties the request to the poster view, so loading into a recycled cell
        // replaces that cell's earlier request.
        Glide.with(poster).load(drama.getCoverUrl()).centerCrop().into(poster);
        holder.container.setContentDescription(drama.getTitle());
        // The listener is rebuilt on every bind so that a recycled cell reports its current drama,
        // not the one it showed before.
        holder.container.setOnClickListener(new ActionClickListener(this, 1, drama));
    }

    @Override
    public final DramaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        Context context = parent.getContext();
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // The bottom padding is 10 dp against 4 dp on the other sides, which leaves a gap between
        // rows.
        container.setPadding(RankingAdapter.dp(context, 4), RankingAdapter.dp(context, 4), RankingAdapter.dp(context, 4), RankingAdapter.dp(context, 10));
        // Clickable and focusable, so the whole cell takes taps and focus, not just the poster.
        container.setClickable(true);
        container.setFocusable(true);
        // Cells fill the grid column with wrap-content height.
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView poster = new ImageView(context);
        poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GradientDrawable background = new GradientDrawable();
        background.setColor(-14146014);
        background.setCornerRadius(RankingAdapter.dp(context, 8));
        poster.setBackground(background);
        // Loaded covers get the same 8 dp corners as the placeholder background.
        poster.setClipToOutline(true);
        // The poster has a fixed height of 156 dp and fills the column's width.
        container.addView(poster, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RankingAdapter.dp(context, 156)));
        TextView title = RankingAdapter.createTextView(context, 13.0f, -856087, true);
        title.setPadding(0, RankingAdapter.dp(context, 6), 0, 0);
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        TextView subtitle = RankingAdapter.createTextView(context, 11.0f, -4343891, false);
        subtitle.setPadding(0, RankingAdapter.dp(context, 2), 0, 0);
        subtitle.setMaxLines(1);
        subtitle.setEllipsize(TextUtils.TruncateAt.END);
        container.addView(title);
        container.addView(subtitle);
        // The holder keeps direct references to these views, so binding needs no view lookups.
        return new DramaViewHolder(container, poster, title, subtitle);
    }
}
