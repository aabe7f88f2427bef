package app.feed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Bottom sheet with a rounded dark panel, a drag handle, a one-line title, a close button and a
 * scrolling contentLayout for callers to fill.
 */
public final class PanelDialog extends Dialog {
    public static final int STABILITY = 0;
    public final LinearLayout contentLayout;

    public PanelDialog(Context context, String str) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(1);
        this.contentLayout = linearLayout;
        LinearLayout linearLayout2 = new LinearLayout(context);
        linearLayout2.setOrientation(1);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(-14343651);
        // Radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so only the
        // two top corners get the 22dp rounding.
        gradientDrawable.setCornerRadii(new float[]{dp(22), dp(22), dp(22), dp(22), 0.0f, 0.0f, 0.0f, 0.0f});
        linearLayout2.setBackground(gradientDrawable);
        FrameLayout frameLayout = new FrameLayout(context);
        View view = new View(context);
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setColor(-12040897);
        gradientDrawable2.setCornerRadius(dp(2));
        view.setBackground(gradientDrawable2);
        // Gravity 17 is CENTER, placing the 32x4dp handle in the middle of its 22dp-tall strip.
        frameLayout.addView(view, new FrameLayout.LayoutParams(dp(32), dp(4), 17));
        linearLayout2.addView(frameLayout, new LinearLayout.LayoutParams(-1, dp(22)));
        LinearLayout linearLayout3 = new LinearLayout(context);
        // Gravity 16 is CENTER_VERTICAL for the header row and the title.
        linearLayout3.setGravity(16);
        linearLayout3.setPadding(dp(18), 0, dp(6), 0);
        TextView textView = new TextView(context);
        textView.setText(str);
        textView.setGravity(16);
        textView.setTextSize(18.0f);
        textView.setTextColor(-856087);
        textView.setTypeface(textView.getTypeface(), 1);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 gives the title all space left of the 44dp close button; long
        // titles end in an ellipsis.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, dp(44), 1.0f);
        titleParams.gravity = 16;
        linearLayout3.addView(textView, titleParams);
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(new IconDrawable(dp(20), "close", -4343891));
        imageView.setBackground(RipplesKt.createDefaultRippleBackground(context, -14343651, 24, 8));
        imageView.setPadding(dp(12), dp(12), dp(12), dp(12));
        imageView.setContentDescription("Close panel");
        imageView.setClickable(true);
        imageView.setFocusable(true);
        imageView.setOnClickListener(v -> dismiss());
        linearLayout3.addView(imageView, new LinearLayout.LayoutParams(dp(44), dp(44)));
        linearLayout2.addView(linearLayout3);
        ScrollView scrollView = new ScrollView(context);
        scrollView.setFillViewport(false);
        scrollView.setVerticalScrollBarEnabled(false);
        // Mode 1 is OVER_SCROLL_IF_CONTENT_SCROLLS.
        scrollView.setOverScrollMode(1);
        linearLayout.setPadding(dp(16), dp(8), dp(16), dp(20));
        scrollView.addView(linearLayout);
        // Height 0 with weight 1 lets the scroll area fill whatever the handle and header leave.
        linearLayout2.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        setContentView(linearLayout2);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // Flag 2 is FLAG_DIM_BEHIND; setDimAmount has no visible effect without it.
            window.addFlags(2);
            window.setDimAmount(0.42f);
            // Gravity 80 is BOTTOM, anchoring the sheet to the screen's lower edge.
            window.setGravity(80);
        }
        Ref.FloatRef dragState = new Ref.FloatRef();
        // Only the handle strip takes drag touches, so the content keeps its own scrolling.
        frameLayout.setOnTouchListener(new DragDismissTouchListener(dragState, linearLayout2, this));
        // The panel keeps clear of the navigation bar: its bottom padding is the system-bar inset.
        OnApplyWindowInsetsListener listener = (v, insets) -> {
            linearLayout2.setPadding(linearLayout2.getPaddingLeft(), linearLayout2.getPaddingTop(),
                    linearLayout2.getPaddingRight(), insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
            return insets;
        };
        ViewCompat.setOnApplyWindowInsetsListener(linearLayout2, listener);
    }

    /**
     * The result is truncated: at density 2.75, dp(22) = 60.5, which becomes 60 px.
     */
    public final int dp(int i) {
        return (int) (getContext().getResources().getDisplayMetrics().density * i);
    }

    @Override
    public final void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            // Runs after super.show(). Full width, 72% of screen height, e.g. 2400 px tall gives
            // 1728 px.
            window.setLayout(-1, (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.72f));
        }
    }
}
