/*
 * Builds a market-scheme URI that points at the running app's own store page, using the context's
 * package name.
 */
package app.rate;

import android.content.Context;
import android.net.Uri;

public final class PlayStoreLinkProvider implements MarketUriSource {
    private static String marketUrlPrefix = "market://details?id=";

    @Override
    public final Uri getStoreUri(final Context context) {
        return Uri.parse(marketUrlPrefix + context.getPackageName());
    }
}
