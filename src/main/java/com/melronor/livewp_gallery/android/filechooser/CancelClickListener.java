/*
 * Negative-button handler for the folder chooser. It cancels the dialog without calling the
 * selection callback, so no path is stored.
 */
package com.melronor.livewp_gallery.android.filechooser;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final BillingHelper dialog;

    CancelClickListener(BillingHelper dialog) {
        super();
        this.dialog = dialog;
    }

    public final void onClick(DialogInterface dialog1, int which) {
        dialog1.cancel();
    }
}
