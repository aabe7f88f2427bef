/*
 * RecyclerView adapter that shows a ranked list of dramas in rows built entirely in code.
 * onCreateViewHolder lays out one row (rank number, cover, then a column of title, meta line and
 * badge) and passes those views to a RankingViewHolder; onBindViewHolder fills them from the
 * RankingItem at the position, styling top-three ranks differently and loading the cover with
 * Glide. Each bound row gets a click listener carrying this adapter and the drama; items starts
 * empty, so the list shows nothing until the field is assigned.
 */
package app.feed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import tv.dalneno.data.Drama;
import tv.dalneno.data.LabelRef;
import tv.dalneno.data.RankingItem;

public final class RankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Function1 onItemClick;
    public List items = CollectionsKt.emptyList();

    public RankingAdapter(ActivityCallback onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Builds a label whose size is in sp, setTextSize's default unit, with the given color; bold
     * keeps the current typeface family.
     */
    public static final TextView createTextView(Context context, float textSize, int color, boolean bold) {
        TextView textView = new TextView(context);
        textView.setTextSize(textSize);
        textView.setTextColor(color);
        if (bold) {
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        }
        return textView;
    }

    /**
     * Converts dp to pixels by truncating value * density, e.g. 10 dp at density 2.75 gives 27 px.
     */
    public static final int dp(Context context, int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RankingViewHolder viewHolder = (RankingViewHolder) holder;
        RankingItem rankingItem = (RankingItem) this.items.get(position);
        Drama drama = rankingItem.getDrama();
        Integer rank = rankingItem.getRank();
        // Missing, zero or negative ranks count as unranked, which later yields the dash label,
        // the DISCOVER badge and the Recommended description.
        if (rank == null || rank.intValue() <= 0) {
            rank = null;
        }
        boolean topThree = rank != null && rank.intValue() <= 3;
        String rankString;
        String rankLabel;
        // Ranks are zero-padded to two digits, so 7 shows as "07" and 12 stays "12"; unranked rows
        // get a dash.
        if (rank == null || (rankString = rank.toString()) == null || (rankLabel = StringsKt.padStart(rankString, 2, '0')) == null) {
            rankLabel = "—";
        }
        TextView rankView = viewHolder.rankView;
        rankView.setText(rankLabel);
        // Top-three rows differ in rank color, gradient start and stroke color; the ints are
        // packed ARGB color values.
        rankView.setTextColor(topThree ? -12160 : -4343891);
        View row = viewHolder.root;
        float density = row.getResources().getDisplayMetrics().density;
        // Rebuilt on every bind because a recycled row may switch between top-three and normal;
        // corners are 14 dp and the stroke about 1 dp, truncated to whole pixels.
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{topThree ? -12832735 : -14146014, -14343651});
        background.setCornerRadius(density * 14);
        background.setStroke((int) density, topThree ? -10072007 : -12040897);
        row.setBackground(new RippleDrawable(ColorStateList.valueOf(703308068), background, null));
        viewHolder.titleView.setText(drama.getTitle());
        String[] parts = new String[2];
        LabelRef type = drama.getType();
        parts[0] = type != null ? type.getName() : null;
        parts[1] = drama.getAvailableEpisodes() + " episodes";
        // Joins the type name, when present, and the episode count with " · ", e.g. "Romance · 24
        // episodes", or just "24 episodes" when type is null; limit -1 means no truncation.
        String meta = CollectionsKt.joinToString(ArraysKt.filterNotNull(parts), " · ", "", "", -1, "...", null);
        viewHolder.metaView.setText(meta);
        String badge;
        // Badge precedence: a new entry, then a positive rank rise such as "↑ 3 places", then
        // DISCOVER when unranked, else TOP with the padded rank, e.g. "TOP 05".
        if (rankingItem.isNew()) {
            badge = "NEW TO CHART";
        } else {
            Integer rankDelta = rankingItem.getRankDelta();
            if (rankDelta != null && rankDelta.intValue() > 0) {
                badge = "\u2191 " + rankingItem.getRankDelta() + " places";
            } else if (rank == null) {
                badge = "DISCOVER";
            } else {
                badge = "TOP " + StringsKt.padStart(rank.toString(), 2, '0');
            }
        }
        viewHolder.badgeView.setText(badge);
        ImageView coverView = viewHolder.coverView;
        BaseRequestOptions request = Glide.with(coverView).load(drama.getCoverUrl());
        request.getClass();
        ((RequestBuilder) request.downsample(DownsampleStrategy.CENTER_OUTSIDE).transform(new CenterCrop())).into(coverView);
        String description;
        // Accessibility text puts "Rank N, " or, when unranked, "Recommended, " before the title,
        // e.g. "Rank 4, " followed by the title.
        if (rank == null || (description = "Rank " + rank.intValue() + ", ") == null) {
            description = "Recommended, ";
        }
        row.setContentDescription(description + drama.getTitle());
        // A fresh listener per bind ties the click to this position's drama, since holders are
        // recycled across items.
        row.setOnClickListener(new ActionClickListener(this, 2, drama));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        Context context = parent.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Left padding 10 dp, the other sides 12 dp; dp truncates each to whole pixels.
        row.setPadding(dp(context, 10), dp(context, 12), dp(context, 12), dp(context, 12));
        row.setClickable(true);
        row.setFocusable(true);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = dp(context, 10);
        row.setLayoutParams(layoutParams);
        TextView rankView = createTextView(context, 23.0f, -12160, true);
        rankView.setGravity(Gravity.CENTER);
        rankView.setLetterSpacing(-0.05f);
        // A fixed 34 dp width keeps covers and titles aligned whether the label is a dash or two
        // digits.
        row.addView(rankView, new LinearLayout.LayoutParams(dp(context, 34), ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GradientDrawable coverBackground = new GradientDrawable();
        coverBackground.setColor(-14146014);
        coverBackground.setCornerRadius(dp(context, 8));
        coverView.setBackground(coverBackground);
        // Clipping to the outline makes the image follow the rounded background's 8 dp corners.
        coverView.setClipToOutline(true);
        LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(dp(context, 76), dp(context, 108));
        coverParams.rightMargin = dp(context, 14);
        row.addView(coverView, coverParams);
        LinearLayout textColumn = new LinearLayout(context);
        textColumn.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = createTextView(context, 15.0f, -856087, true);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        TextView metaView = createTextView(context, 11.0f, -4343891, false);
        metaView.setPadding(0, dp(context, 8), 0, dp(context, 10));
        metaView.setMaxLines(2);
        TextView badgeView = createTextView(context, 10.0f, -12160, false);
        badgeView.setPadding(dp(context, 7), dp(context, 4), dp(context, 7), dp(context, 4));
        badgeView.setMaxLines(1);
        badgeView.setEllipsize(TextUtils.TruncateAt.END);
        GradientDrawable badgeBackground = new GradientDrawable();
        badgeBackground.setColor(-13293288);
        badgeBackground.setCornerRadius(dp(context, 5));
        badgeView.setBackground(badgeBackground);
        textColumn.addView(titleView);
        textColumn.addView(metaView);
        textColumn.addView(badgeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 gives the text column all the width left after the rank and
        // cover.
        row.addView(textColumn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        return new RankingViewHolder(row, rankView, coverView, titleView, metaView, badgeView);
    }
}
