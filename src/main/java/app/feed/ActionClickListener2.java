package app.feed;

import android.view.View;

import callbacks.ActionCallback;

/**
 * Every actionKind, including unknown values, ends in the same single run of the action.
 */
public final class ActionClickListener2 implements View.OnClickListener {
    public final ActionCallback action;
    public final int actionKind;

    public ActionClickListener2(ActionCallback action, int actionKind) {
        this.actionKind = actionKind;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (actionKind) {
            case 0:
                action.run();
                return;
            case 1:
                action.run();
                return;
            case 2:
                action.run();
                return;
            case 3:
                action.run();
                return;
            default:
                action.run();
                return;
        }
    }
}
