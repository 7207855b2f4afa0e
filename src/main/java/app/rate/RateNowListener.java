/*
 * Dialog button handler for choosing to rate. It calls RateDialog.markRated, and when an editor
 * was supplied it sets the never-show flag and saves it before dismissing the dialog.
 */
package app.rate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class RateNowListener implements DialogInterface.OnClickListener {
    final SharedPreferences.Editor editor;
    final Context context;

    RateNowListener(Context ctx, SharedPreferences.Editor ed) {
        context = ctx;
        editor = ed;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        RateDialog.markRated(context);
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            RateDialog.applyEdits(editor);
        }

        dialog.dismiss();
    }
}
