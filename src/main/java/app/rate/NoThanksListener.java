/*
 * Dialog button handler that opts the user out of the rating prompt. It sets the never-show flag,
 * clears remind-later, restarts the first-launch time and launch count, saves through
 * RateDialog.applyEdits, then dismisses the dialog.
 */
package app.rate;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class NoThanksListener implements DialogInterface.OnClickListener {
    final SharedPreferences.Editor editor;

    NoThanksListener(SharedPreferences.Editor ed) {
        editor = ed;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.putBoolean("remindmelater", false);

            final long now = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", now);
            editor.putLong("launch_count", 0L);
            RateDialog.applyEdits(editor);
        }

        dialog.dismiss();
    }
}
