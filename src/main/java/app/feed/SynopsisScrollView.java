/*
 * Scroll view for the synopsis text that caps its own height.
 */
package app.feed;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

public final class SynopsisScrollView extends ScrollView {
    public final ExpandableSynopsisView owner;

    public SynopsisScrollView(Context context, ExpandableSynopsisView owner) {
        super(context);
        this.owner = owner;
    }

    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced, so the view is at most 160dp tall whatever room it
        // is offered, and taller text scrolls.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(owner.dp(160), View.MeasureSpec.AT_MOST));
    }
}
