/*
 * Shows a drama synopsis beside an Expand/Collapse toggle in one horizontal row. The synopsis sits
 * in a SynopsisScrollView that takes the remaining width, while the toggle keeps a fixed 62dp.
 * Tapping the toggle flips expanded and calls updateExpandState, which switches between one
 * ellipsized line and the full text. rightRail picks a tighter variant with smaller text, less
 * padding and a shorter tap target.
 */
package app.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ExpandableSynopsisView extends LinearLayout {
    public static final int DEFAULT_STATE = 0;
    public final TextView synopsisView;
    public final SynopsisScrollView scrollView;
    public final TextView toggleView;
    /**
     * Starts false. The constructor applies no line limit or toggle text, so these take effect
     * only once updateExpandState runs.
     */
    public boolean expanded;
    public Integer boundDramaId;

    public ExpandableSynopsisView(Context context, boolean rightRail) {
        super(context);
        TextView synopsis = new TextView(context);
        synopsis.setTextSize(rightRail ? 12.0f : 13.0f);
        synopsis.setIncludeFontPadding(!rightRail);
        synopsis.setTextColor(0xffdedbd5);
        synopsis.setShadowLayer(dp(2), 0.0f, 1.0f, 0x66000000);
        synopsis.setPadding(0, dp(rightRail ? 4 : 12), 0, dp(rightRail ? 4 : 12));
        synopsis.setContentDescription("Story synopsis");
        this.synopsisView = synopsis;
        SynopsisScrollView synopsisScrollView = new SynopsisScrollView(context, this);
        synopsisScrollView.setFillViewport(false);
        synopsisScrollView.setVerticalScrollBarEnabled(false);
        synopsisScrollView.addView(this.synopsisView);
        this.scrollView = synopsisScrollView;
        TextView toggle = new TextView(context);
        toggle.setTextSize(rightRail ? 12.0f : 13.0f);
        toggle.setIncludeFontPadding(!rightRail);
        toggle.setTextColor(Color.WHITE);
        toggle.setTypeface(toggle.getTypeface(), Typeface.BOLD);
        toggle.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        toggle.setPadding(dp(6), dp(rightRail ? 4 : 12), 0, dp(rightRail ? 4 : 12));
        toggle.setMinHeight(dp(rightRail ? 32 : 44));
        toggle.setClickable(true);
        toggle.setFocusable(true);
        toggle.setOnClickListener(v -> {
            this.expanded = !this.expanded;
            updateExpandState();
        });
        this.toggleView = toggle;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.TOP);
        addView(this.scrollView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        addView(this.toggleView, new LinearLayout.LayoutParams(dp(62), LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public final int dp(int value) {
        // Scales dp to pixels and truncates toward zero: at density 2.75, dp(6) is 16.5, giving
        // 16.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public final void updateExpandState() {
        this.synopsisView.setMaxLines(this.expanded ? Integer.MAX_VALUE : 1);
        this.synopsisView.setEllipsize(this.expanded ? null : TextUtils.TruncateAt.END);
        this.toggleView.setText(this.expanded ? "Collapse" : "Expand");
        this.toggleView.setContentDescription(this.expanded ? "Collapse synopsis" : "Expand synopsis");
        this.toggleView.setSelected(this.expanded);
        // Collapsing scrolls back to the top, so the single visible line is the synopsis's first
        // line.
        if (!this.expanded) {
            this.scrollView.scrollTo(0, 0);
        }
        // A layout pass is requested because changing the line limit changes the view's height.
        requestLayout();
    }
}
