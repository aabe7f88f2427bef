package app.feed;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import tv.dalneno.mobile.MainActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {

    public final MainActivity activity;
    public final AlertDialog dialog;

    public DialogDismissListener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * This method will be invoked when the dialog is dismissed.
     *
     * @param dialogInterface The dialog that was dismissed will be passed into the
     *                        method
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Clears the reference only if it still points at this dialog, so dismissing an older
        // dialog never clears a newer one.
        if (this.activity.sheetDialog == this.dialog) {
            this.activity.sheetDialog = null;
        }
    }

}
