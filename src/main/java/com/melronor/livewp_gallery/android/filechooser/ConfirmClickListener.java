/*
 * Positive-button handler: it reports the chooser's current folder, not any tapped row, to the
 * callback and then dismisses the dialog.
 */
package com.melronor.livewp_gallery.android.filechooser;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final BillingHelper dialog;

    ConfirmClickListener(BillingHelper dialog) {
        super();
        this.dialog = dialog;
    }

    public final void onClick(DialogInterface dialog1, int which) {
        // With a null callback, the dialog just closes without reporting.
        if (dialog.callback != null) {
            dialog.callback.onPathSelected(this.dialog.currentDir
                    .getAbsolutePath());
        }
        dialog1.dismiss();
    }
}
