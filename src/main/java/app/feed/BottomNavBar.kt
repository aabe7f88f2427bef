/*
 * Builds a horizontal four-tab navigation strip in which each tab is a PressScaleView with a top
 * IconDrawable, a text label and a state-list background. A tab click first restyles every tab
 * through selectTab and then reports the index to onSelect. Calling selectTab directly restyles
 * the tabs without firing onSelect. The tabViews order matches the label and icon-name lists, so
 * an index means the same tab everywhere.
 */
package app.feed

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.widget.LinearLayout

class BottomNavBar(context: Context) : LinearLayout(context) {
    /**
     * Tabs are kept in insertion order, and selectTab relies on each list index being that tab's
     * position in the bar.
     */
    private val tabViews = mutableListOf<PressScaleView>()
    /**
     * Only selectTab changes this value, and it does not range-check it, so an index outside 0..3
     * leaves every tab styled as unselected.
     */
    var selectedIndex: Int = DEFAULT_INDEX
        private set
    /**
     * Called only from a user click, after selectTab has run; with the default no-op, clicks still
     * restyle the tabs.
     */
    var onSelect: (Int) -> Unit = {}

    init {
        orientation = HORIZONTAL
        setBackgroundColor(0xFF181715.toInt())
        // These labels and the icon names below are parallel lists read with the same index, so
        // adding a tab means extending both.
        listOf("Home", "Theater", "My List", "Me").forEachIndexed { index, label ->
            val tab = PressScaleView(context).apply {
                text = label
                textSize = 10f
                gravity = Gravity.CENTER
                // Vertical padding is given in dp and scaled by display density; at density 2.0,
                // for example, 10 dp becomes 20 px.
                setPadding(
                    0,
                    (10 * resources.displayMetrics.density).toInt(),
                    0,
                    (10 * resources.displayMetrics.density).toInt(),
                )
                compoundDrawablePadding = (5 * resources.displayMetrics.density).toInt()
                val iconName = listOf("homeFilled", "theaterFilled", "saved", "personFilled")[index]
                val icon = IconDrawable((24 * resources.displayMetrics.density).toInt(), iconName, Color.WHITE)
                // The icon goes in the top slot, which is index 1 of compoundDrawables, the slot
                // selectTab reads back and casts.
                setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null)
                contentDescription = label
                isClickable = true
                isFocusable = true
            }
            // A StateListDrawable uses the first state that matches, so pressed wins over focused,
            // and the empty state array is the fallback and must stay last.
            tab.background = StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_pressed), createTabBackground(tab, 0x20EBA124))
                addState(intArrayOf(android.R.attr.state_focused), createTabBackground(tab, 0x18EBA124))
                addState(intArrayOf(), createTabBackground(tab, Color.TRANSPARENT))
            }
            // The restyle runs before the callback, so the listener already sees the updated
            // selectedIndex.
            tab.setOnClickListener {
                selectTab(index)
                onSelect(index)
            }
            tabViews += tab
            // Zero width with weight 1 gives every tab an equal share of the bar's width.
            addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        // Sets the initial colors and typefaces; without it the icons keep their white tint until
        // the first selection.
        selectTab(DEFAULT_INDEX)
    }

    /**
     * Restyles every tab in one pass. The chosen index gets the highlight color and bold type, and
     * the other tabs get the muted color and normal type. Each icon's tint is changed to match the
     * text.
     */
    fun selectTab(index: Int) {
        selectedIndex = index
        tabViews.forEachIndexed { tabIndex, tab ->
            tab.isSelected = tabIndex == index
            val color = if (tabIndex == index) 0xFFEBA124.toInt() else 0xFFBDB7AD.toInt()
            tab.setTextColor(color)
            (tab.compoundDrawables[1] as IconDrawable).also {
                it.tint = color
                // The tint is set as a property, so invalidateSelf asks the drawable to redraw
                // with the new color.
                it.invalidateSelf()
            }
            tab.setTypeface(null, if (tabIndex == index) Typeface.BOLD else Typeface.NORMAL)
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Wraps a rounded fill in an inset so the highlight sits inside the tab: 8 dp on the left and
     * right, 7 dp on the top and bottom, and a 14 dp corner radius, all scaled by density.
     */
    private fun createTabBackground(view: PressScaleView, color: Int): InsetDrawable {
        val drawable = GradientDrawable().apply {
            setColor(color)
            cornerRadius = 14f * view.resources.displayMetrics.density
        }
        return InsetDrawable(
            drawable,
            (8 * view.resources.displayMetrics.density).toInt(),
            (7 * view.resources.displayMetrics.density).toInt(),
            (8 * view.resources.displayMetrics.density).toInt(),
            (7 * view.resources.displayMetrics.density).toInt(),
        )
    }
}
