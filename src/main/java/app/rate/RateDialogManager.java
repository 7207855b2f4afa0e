/*
 * Decides when to ask for a rating, keeping a launch count and a first-launch time in the private
 * "apprater" preferences. init must store a context before countLaunch or showIfNeeded run, since
 * both read it. The show...Button and setLinkProvider calls set the static state that RateDialog
 * reads when it builds the dialog and acts on it.
 */
package app.rate;

import android.content.Context;
import android.content.SharedPreferences;

public final class RateDialogManager {
    static final String PREFS_NAME = "apprater";
    private static final long LAUNCHES_UNTIL_PROMPT = 3L;
    private static final long DAYS_UNTIL_PROMPT = 2L;
    /**
     * One day in milliseconds, 86,400,000; the prompt waits for two of them, 172,800,000 ms,
     * counted from the first launch.
     */
    private static final long DAY_MILLIS = 24L * 60L * 60L * 1000L;

    static Context context;
    static MarketUriSource linkProvider;
    static boolean neverButton;
    static boolean laterButton;
    static boolean rateButton;

    private RateDialogManager() {
    }

    public static void init(final Context ctx) {
        context = ctx;
    }

    public static void showNeverButton() {
        neverButton = true;
    }

    public static void showLaterButton() {
        laterButton = true;
    }

    public static void showRateButton() {
        rateButton = true;
    }

    public static void setLinkProvider(final MarketUriSource provider) {
        linkProvider = provider;
    }

    /** Conta un avvio e annota la data del primo avvio. */
    public static void countLaunch() {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("launch_count", prefs.getLong("launch_count", 0L) + 1L);
        // Only the first counted launch stores a time, because later calls find it nonzero; the
        // day count therefore always runs from that first launch.
        if (prefs.getLong("date_firstlaunch", 0L) == 0L) {
            editor.putLong("date_firstlaunch", System.currentTimeMillis());
        }
        RateDialog.applyEdits(editor);
    }

    /** Mostra il dialogo quando sono passati abbastanza avvii e giorni. */
    public static void showIfNeeded() {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Once "dontshowagain" is true, the dialog is skipped for good, whatever the counts are.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        final long launches = prefs.getLong("launch_count", 0L);
        final long firstLaunch = prefs.getLong("date_firstlaunch", 0L);
        // Example: the third launch, 50 hours after the first, passes both tests, since 3 >= 3 and
        // 180,000,000 >= 172,800,000 ms. With no counted launch, the count is 0 and the dialog
        // stays hidden.
        if (launches >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() - firstLaunch >= DAYS_UNTIL_PROMPT * DAY_MILLIS) {
            RateDialog.show(context, prefs.edit());
        }
    }
}
