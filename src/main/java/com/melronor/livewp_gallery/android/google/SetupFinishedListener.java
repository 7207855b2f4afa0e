/*
 * Reacts to the end of billing setup. On failure it clears setupDone and shows the translated
 * "iap_nogoogle" alert. On success it sets setupDone and starts the asynchronous inventory query,
 * whose result reaches InventoryFinishedListener.
 */
package com.melronor.livewp_gallery.android.google;

import android.app.AlertDialog;
import android.util.Log;

import com.melronor.livewp_gallery.LiveWP_Gallery;

final class SetupFinishedListener implements OnIabSetupFinishedListener {
	final BuyHelper buyHelper;
	SetupFinishedListener(final BuyHelper helper){
		buyHelper = helper;
	}
    @Override
    public void onIabSetupFinished(final IabResult result) {
        Log.d("BuyHelper", "Setup finished.");

        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            Log.d("BuyHelper", "In-app Billing setup failed: " + result);
            buyHelper.setupDone = false;
            String msg = LiveWP_Gallery.translate("iap_nogoogle");
    		AlertDialog.Builder bld = new AlertDialog.Builder(buyHelper.context);
			bld.setMessage(msg);
			bld.setNeutralButton("Ok", null);
			Log.d("BuyHelper", "Showing alert dialog: " + msg);
			bld.create().show();
        }
        else {
        	Log.d("BuyHelper", "In-app Billing is set up OK");
        	buyHelper.setupDone = true;

            // IAB is fully set up. Now, let's get an inventory of stuff we own.
            Log.d("BuyHelper", "Setup successful. Querying inventory.");
            // startSetup assigns buyHelper.iabHelper before it starts setup, so the field is set
            // by the time this callback runs.
            buyHelper.iabHelper.queryInventoryAsync(buyHelper.inventoryListener);
        }
    }
}
