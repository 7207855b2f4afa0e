/*
 * Supplies the store page Uri that RateDialog.markRated opens, read only when that method runs.
 */
package app.rate;

import android.content.Context;
import android.net.Uri;

public interface MarketUriSource {
    Uri getStoreUri(Context context);
}
