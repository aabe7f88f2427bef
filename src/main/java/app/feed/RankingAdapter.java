package app.feed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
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

/**
 * Builds ranking rows in code, with no layout resources. items starts as an empty list, so the
 * count is 0 until it is replaced.
 */
public final class RankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Function1 onItemClick;
    public List items = CollectionsKt.emptyList();

    public RankingAdapter(ActivityCallback activityCallback) {
        this.onItemClick = activityCallback;
    }

    public static final TextView createTextView(Context context, float textSize, int color, boolean bold) {
        TextView textView = new TextView(context);
        textView.setTextSize(textSize);
        textView.setTextColor(color);
        if (bold) {
            textView.setTypeface(textView.getTypeface(), 1);
        }
        return textView;
    }

    public static final int dp(Context context, int value) {
        // Result is truncated toward zero: 10 dp at density 2.75 gives 27 px, not 28.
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
        // A missing, zero or negative rank counts as unranked. Ranks 1 to 3 get the top-three
        // colours.
        if (rank == null || rank.intValue() <= 0) {
            rank = null;
        }
        boolean topThree = rank != null && rank.intValue() <= 3;
        String rankString;
        String str;
        if (rank == null || (rankString = rank.toString()) == null || (str = StringsKt.padStart(rankString, 2, '0')) == null) {
            // Unranked rows show a dash in the rank column.
            str = "—";
        }
        TextView textView = viewHolder.rankView;
        textView.setText(str);
        textView.setTextColor(topThree ? -12160 : -4343891);
        View view = viewHolder.root;
        float density = view.getResources().getDisplayMetrics().density;
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{topThree ? -12832735 : -14146014, -14343651});
        gradientDrawable.setCornerRadius(density * 14);
        gradientDrawable.setStroke((int) density, topThree ? -10072007 : -12040897);
        view.setBackground(new RippleDrawable(ColorStateList.valueOf(703308068), gradientDrawable, null));
        viewHolder.titleView.setText(drama.getTitle());
        String[] parts = new String[2];
        LabelRef type = drama.getType();
        parts[0] = type != null ? type.getName() : null;
        parts[1] = drama.getAvailableEpisodes() + " episodes";
        String meta = CollectionsKt.joinToString(ArraysKt.filterNotNull(parts), " · ", "", "", -1, "...", null);
        TextView textView2 = viewHolder.metaView;
        textView2.setText(meta);
        String str2;
        // Badge priority: new entry, then a positive rank change, then DISCOVER for unranked rows,
        // then TOP with the rank. A delta of 3 shows "↑ 3 places".
        if (rankingItem.isNew()) {
            str2 = "NEW TO CHART";
        } else {
            Integer rankDelta = rankingItem.getRankDelta();
            if (rankDelta != null && rankDelta.intValue() > 0) {
                str2 = "\u2191 " + rankingItem.getRankDelta() + " places";
            } else if (rank == null) {
                str2 = "DISCOVER";
            } else {
                str2 = "TOP " + StringsKt.padStart(rank.toString(), 2, '0');
            }
        }
        TextView textView3 = viewHolder.badgeView;
        textView3.setText(str2);
        ImageView imageView = viewHolder.coverView;
        BaseRequestOptions request = Glide.with(imageView).load(drama.getCoverUrl());
        request.getClass();
        DownsampleStrategy defaultOption = DownsampleStrategy.CENTER_OUTSIDE;
        ((RequestBuilder) request.downsample(defaultOption).transform(new CenterCrop())).into(imageView);
        String description;
        // Screen readers hear "Rank 2, " plus the title for ranked rows and "Recommended, " plus
        // the title otherwise.
        if (rank == null || (description = "Rank " + rank.intValue() + ", ") == null) {
            description = "Recommended, ";
        }
        view.setContentDescription(description + drama.getTitle());
        view.setOnClickListener(new ActionClickListener(this, 2, drama));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        Intrinsics.checkNotNullParameter(recyclerView, "parent");
        Context context = recyclerView.getContext();
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(16);
        linearLayout.setPadding(dp(context, 10), dp(context, 12), dp(context, 12), dp(context, 12));
        linearLayout.setClickable(true);
        linearLayout.setFocusable(true);
        // Rows span the parent's width with wrap-content height and a 10 dp gap below.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(-1, -2);
        layoutParams.bottomMargin = dp(context, 10);
        linearLayout.setLayoutParams(layoutParams);
        TextView rankView = createTextView(context, 23.0f, -12160, true);
        rankView.setGravity(17);
        rankView.setLetterSpacing(-0.05f);
        linearLayout.addView(rankView, new LinearLayout.LayoutParams(dp(context, 34), -2));
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(-14146014);
        gradientDrawable.setCornerRadius(dp(context, 8));
        imageView.setBackground(gradientDrawable);
        // Clips the cover to the rounded background outline, so loaded images get the same 8 dp
        // corners.
        imageView.setClipToOutline(true);
        LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(dp(context, 76), dp(context, 108));
        coverParams.rightMargin = dp(context, 14);
        linearLayout.addView(imageView, coverParams);
        LinearLayout textColumn = new LinearLayout(context);
        textColumn.setOrientation(1);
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
        textColumn.addView(badgeView, new LinearLayout.LayoutParams(-2, -2));
        // Width 0 with weight 1 gives the text column whatever is left after the 34 dp rank column
        // and the 76 dp cover plus its 14 dp margin.
        linearLayout.addView(textColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
        return new RankingViewHolder(linearLayout, rankView, imageView, titleView, metaView, badgeView);
    }
}
