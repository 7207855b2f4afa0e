/*
 * Wires the in-app billing flow together. The constructor creates a PackPurchases store, loads the
 * saved purchases, and builds the purchase and inventory listeners, which call back into this
 * object. startSetup then creates an IabHelper and starts its asynchronous setup.
 * SetupFinishedListener later sets setupDone and, on success, runs the inventory query that
 * inventoryListener receives. Listeners in the same package read billingService, context,
 * preferences and iabHelper directly, so these fields are shared state.
 */
package com.melronor.livewp_gallery.android.google;

import android.content.Context;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Base64Coder;
import com.melronor.livewp_gallery.android.filechooser.PackPurchases;
import com.melronor.livewp_gallery.android.filechooser.XorDecoder;

public final class BuyHelper {
    
	private final String logTag = "BuyHelper";
    public final PackPurchases billingService;
    final Context context;
    /**
     * Stays false until SetupFinishedListener reports success, and is set back to false if setup
     * fails.
     */
    boolean setupDone = false;
    final Preferences preferences;
    public final OnIabPurchaseFinishedListener purchaseListener;
    protected final QueryInventoryFinishedListener inventoryListener;
    /**
     * Null until startSetup runs, so getIabHelper returns null before then.
     */
    IabHelper iabHelper;
    
    public BuyHelper(final Context context, final Preferences prefs) {
		super();
		
		billingService = new PackPurchases();
		
		purchaseListener = new PurchaseFinishedListener(this);
		
		inventoryListener = new InventoryFinishedListener(this);
		
		this.context = context;
		this.preferences = prefs;
		
		billingService.loadPurchases();
	}
    
    public final boolean isSetupDone() {
		return setupDone;
	}
	public final void startSetup() {
		//generiamo la chiave pubblica
		String base64EncodedPublicKey = "KgAIASg5JSUKBSoSUCQCD15CQAAUYB8tDSwCGSYYeQIsGi0pCwUKIHkeLgkJVwoBF3IQIHw6DmgPB3U2AGMRQHENAzF3FTk5KwUkLQx5Ilg8CAFvAgp0LBgrMS0NK3UkXyYIJyhGPzYUQx4tKCx7LCk/LjQlHVEYAQUwMmI9WxwUQh0DIEAWLDgpfmk/JyQbKgcNGyQbEDZ6FQMHLncbO2ZdEiYFCnQgIh4IASUcMF8CGwlTSAJZBVBTNzcHRRYSdB51MgZ+CmwlGwozDQgJNQwZCCkGX0URIQANBQQnBGgtDSwEJQACLwsREVVMIgIeLh4gJzZacT42WnQLJBsldSNgNBt7BxsWQQMnLFBEEjthZxEbG1QnCxIFLAI7K0seLTEQL0seEnoUWDlzFnkwEgIPJj8WGigiBjscPCVNIwVBI145IAM3JA13EDkpIiVxIg8oei0wBwkDFQsUfC0lIytUQXUidmgxBQF9bCR+CHAkOj4GEjQgGWF+LCsGRAgPDUYTLw08DBg=";
		//effettuiamo il setup per la connessione
	    iabHelper = new IabHelper(this.context, XorDecoder.decode(Base64Coder.decodeString(base64EncodedPublicKey)));
	    // prepare is called before startSetup, and the two calls keep that order.
	    iabHelper.prepare();
	    iabHelper.startSetup(new SetupFinishedListener(this));
	}
    public final IabHelper getIabHelper() {
		return iabHelper;
	}
    
   
}
