/*
 * Runs a blocking inventory query with SKU details on and no extra SKUs, then hands the outcome
 * back through the Handler. endAsyncOperation is called after the query whatever its outcome. The
 * result is dropped if the helper has been disposed or no listener was given.
 */
package com.melronor.livewp_gallery.android.google;

import android.os.Handler;

import java.util.List;

final class QueryInventoryRunnable implements Runnable {
    final IabHelper helper;
	final boolean querySkuDetails;
	final List moreSkus;
	final QueryInventoryFinishedListener listener;
	final Handler handler;
	
	QueryInventoryRunnable(final IabHelper helper, final QueryInventoryFinishedListener listener, final Handler handler) {
		this.helper = helper;
		this.querySkuDetails = true;
		this.moreSkus = null;
		this.listener = listener;
		this.handler = handler;
	}
	@Override
	public final void run() {
        IabResult result = null;
        Inventory inv = null;
        try {
        	// The success result is created before the query. If queryInventory throws
        	// IabException, the exception's result replaces it and inv stays null.
        	result = new IabResult(0, "Inventory refresh successful.");
            inv = helper.queryInventory(querySkuDetails, moreSkus);
        }
        catch (IabException ex) {
            result = ex.getResult();
        }

        helper.endAsyncOperation();

        if (!helper.disposed && listener != null) {
        	handler.post(new InventoryResultRunnable(this, result, inv));
        }
    }
}
