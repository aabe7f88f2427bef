/*
 * Adapts a Function0 to a View.OnClickListener: the constructor stores the action and an integer
 * kind, and a click calls the action's invoke, discarding its result and ignoring the clicked
 * view.
 */
package app.feed;

import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * Every actionKind, including unknown values, ends in the same single run of the action.
 */
public final class RunActionClickListener implements View.OnClickListener {
    public final Function0 action;
    /**
     * Only selects the switch branch in onClick.
     */
    public final int actionKind;

    public RunActionClickListener(Function0 action, int actionKind) {
        this.actionKind = actionKind;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (actionKind) {
            case 0:
                action.invoke();
                return;
            case 1:
                action.invoke();
                return;
            case 2:
                action.invoke();
                return;
            case 3:
                action.invoke();
                return;
            default:
                action.invoke();
                return;
        }
    }
}
