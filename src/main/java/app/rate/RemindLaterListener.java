/*
 * Dialog button handler that postpones the prompt. It restarts the first-launch time at now and
 * the launch count at zero, sets remind-later, clears never-show, saves via RateDialog.applyEdits,
 * then dismisses the dialog.
 */
package app.rate;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class RemindLaterListener implements DialogInterface.OnClickListener {
    final SharedPreferences.Editor editor;

    RemindLaterListener(SharedPreferences.Editor ed) {
        editor = ed;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (editor != null) {
            final long now = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", now);
            editor.putLong("launch_count", 0L);
            editor.putBoolean("remindmelater", true);
            editor.putBoolean("dontshowagain", false);
            RateDialog.applyEdits(editor);
        }

        dialog.dismiss();
    }
}
