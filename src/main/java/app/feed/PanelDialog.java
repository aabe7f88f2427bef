/*
 * Builds a bottom sheet in code. A panel with rounded top corners stacks a drag-handle strip, a
 * header row holding a single-line title and a close button, and a scroll view wrapping
 * contentLayout. The window is transparent, dimmed behind and anchored to the bottom, and show()
 * then fixes its height at 72% of the screen. Drags on the handle strip go to a
 * DragDismissTouchListener that shares a float holder with this dialog and the panel. An insets
 * listener pads the panel's bottom.
 */
package app.feed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

public final class PanelDialog extends Dialog {
    public static final int STABILITY = 0;
    /**
     * Views added here scroll inside the sheet, padded 16dp left and right, 8dp top and 20dp
     * bottom.
     */
    public final LinearLayout contentLayout;

    public PanelDialog(Context context, String title) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        this.contentLayout = content;
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable panelBackground = new GradientDrawable();
        panelBackground.setColor(-14343651);
        // The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the two top corners are rounded by 22dp.
        panelBackground.setCornerRadii(new float[]{dp(22), dp(22), dp(22), dp(22), 0.0f, 0.0f, 0.0f, 0.0f});
        panel.setBackground(panelBackground);
        FrameLayout handleStrip = new FrameLayout(context);
        View handle = new View(context);
        GradientDrawable handleBackground = new GradientDrawable();
        handleBackground.setColor(-12040897);
        handleBackground.setCornerRadius(dp(2));
        handle.setBackground(handleBackground);
        // Centered, placing the 32x4dp handle in the middle of its 22dp-tall strip.
        handleStrip.addView(handle, new FrameLayout.LayoutParams(dp(32), dp(4), Gravity.CENTER));
        // The strip spans the full width and is 22dp tall, which gives the drag a larger touch
        // area than the 4dp handle.
        panel.addView(handleStrip, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(22)));
        LinearLayout header = new LinearLayout(context);
        // The header row and the title are centered vertically.
        header.setGravity(Gravity.CENTER_VERTICAL);
        // The right padding is small because the close button carries its own 12dp padding inside
        // its 44dp touch target.
        header.setPadding(dp(18), 0, dp(6), 0);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextSize(18.0f);
        titleView.setTextColor(-856087);
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Zero width with weight 1 lets the title take all width left after the 44dp close button,
        // and long titles are cut with an ellipsis.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, dp(44), 1.0f);
        titleParams.gravity = Gravity.CENTER_VERTICAL;
        header.addView(titleView, titleParams);
        ImageView closeButton = new ImageView(context);
        closeButton.setImageDrawable(new IconDrawable(dp(20), "close", -4343891));
        closeButton.setBackground(RipplesKt.createDefaultRippleBackground(context, -14343651, 24, 8));
        closeButton.setPadding(dp(12), dp(12), dp(12), dp(12));
        closeButton.setContentDescription("Close panel");
        closeButton.setClickable(true);
        closeButton.setFocusable(true);
        closeButton.setOnClickListener(v -> dismiss());
        header.addView(closeButton, new LinearLayout.LayoutParams(dp(44), dp(44)));
        panel.addView(header);
        ScrollView scrollView = new ScrollView(context);
        // Short content keeps its own height instead of being stretched to fill the scroll view.
        scrollView.setFillViewport(false);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        content.setPadding(dp(16), dp(8), dp(16), dp(20));
        scrollView.addView(content);
        // Zero height with weight 1 gives the scroll view whatever panel height remains after the
        // handle strip and header; content taller than that scrolls.
        panel.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        setContentView(panel);
        // A tap outside the sheet cancels the dialog.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            // The transparent window background lets the panel's rounded corners show instead of
            // the default dialog frame.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // setDimAmount has no visible effect without FLAG_DIM_BEHIND.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.42f);
            // Anchors the sheet to the screen's lower edge.
            window.setGravity(Gravity.BOTTOM);
        }
        // A mutable float cell shared with the touch listener, so the drag value persists between
        // touch events.
        Ref.FloatRef dragState = new Ref.FloatRef();
        handleStrip.setOnTouchListener(new DragDismissTouchListener(dragState, panel, this));
        // The panel keeps clear of the navigation bar: its bottom padding is the system-bar inset.
        OnApplyWindowInsetsListener listener = (v, insets) -> {
            // Left, top and right padding are kept, and only the bottom padding follows the
            // system-bar inset.
            panel.setPadding(panel.getPaddingLeft(), panel.getPaddingTop(),
                    panel.getPaddingRight(), insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
            // The insets are returned unconsumed, so child views still receive them.
            return insets;
        };
        ViewCompat.setOnApplyWindowInsetsListener(panel, listener);
    }

    public final int dp(int value) {
        // The cast truncates toward zero: at density 2.75, dp(22) is 60.5 and becomes 60 pixels.
        return (int) (getContext().getResources().getDisplayMetrics().density * value);
    }

    @Override
    public final void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            // The height is set after super.show(), on the shown window; for example a
            // 2400-pixel-tall screen gives a 1728-pixel sheet, full width.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.72f));
        }
    }
}
