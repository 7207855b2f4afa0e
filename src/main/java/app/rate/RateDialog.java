/*
 * Builds the rating dialog from the button flags held in RateDialogManager, and opens the store
 * page through the link provider set there. RateDialogManager.showIfNeeded calls show with an
 * editor on the "apprater" preferences, and the listeners receive that editor. applyEdits commits
 * edits in the background through apply.
 */
package app.rate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melronor.livewp_gallery.android.R;

public final class RateDialog {
    private RateDialog() {
    }

    /** Costruisce e mostra il dialogo con i soli pulsanti richiesti. */
    static void show(final Context context, final SharedPreferences.Editor editor) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(AppInfo.fromContext(context).getAppName());
        builder.setMessage(R.string.rate_message);
        // Each button appears only if its show...Button method ran first; with no flag set, the
        // dialog has only a title and a message.
        if (RateDialogManager.rateButton) {
            builder.setPositiveButton(R.string.rate_now, new RateNowListener(context, editor));
        }
        if (RateDialogManager.laterButton) {
            builder.setNeutralButton(R.string.rate_later, new RemindLaterListener(editor));
        }
        if (RateDialogManager.neverButton) {
            builder.setNegativeButton(R.string.rate_never, new NoThanksListener(editor));
        }
        builder.create().show();
    }

    /** Apre la pagina dell'app nello store; il link viene letto solo al click. */
    public static void markRated(final Context context) {
        // The provider is read at call time, so setLinkProvider must have run before; the new-task
        // flag lets a context that is not an activity start the store activity.
        final Intent intent = new Intent(Intent.ACTION_VIEW, RateDialogManager.linkProvider.getStoreUri(context));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void applyEdits(final SharedPreferences.Editor editor) {
        editor.apply();
    }
}
