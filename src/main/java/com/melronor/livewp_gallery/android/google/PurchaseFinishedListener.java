/*
 * Handles the outcome of a purchase. On success, or on response code 7, it marks the matching pack
 * as bought, saves it through billingService and stores its SKU name under "modulo" in
 * preferences. Response 4 and every other failure only show a translated alert on
 * buyHelper.context.
 */
package com.melronor.livewp_gallery.android.google;

import android.app.AlertDialog;
import android.util.Log;

import com.melronor.livewp_gallery.LiveWP_Gallery;
import com.melronor.livewp_gallery.enums.TypePacchetti;

final class PurchaseFinishedListener implements OnIabPurchaseFinishedListener {
    final BuyHelper buyHelper;
    PurchaseFinishedListener(BuyHelper buyHelper){
    	this.buyHelper = buyHelper;
    }	
    // Callback for when a purchase is finished
    @Override
    public final void onIabPurchaseFinished(IabResult result, Purchase purchase){
        Log.d("BuyHelper", "onIabPurchaseFinished()");
        	//se va tutto ok 
        	if (!result.isFailure()) {
        		for (TypePacchetti pack : TypePacchetti.values()) {
    				if(pack.getSkuname().equals(purchase.sku)){
    					pack.setAcquistato(true);
    					buyHelper.billingService.savePurchase(pack);
    					buyHelper.preferences.putString("modulo", pack.getSkuname());
    					// flush writes the "modulo" entry to storage. The return stops at the
    					// first match, so at most one pack is updated, and if no pack matches,
    					// nothing is saved and no dialog appears.
    					buyHelper.preferences.flush();
    					return;
    				}
        		}
        	}else if (result.mResponse == 7) {
        		//In tal caso l'utente ha già acquistato qualcosa e il risultato è un fail
        		//Verifichiamo a quale pacchetto corrisponde quello acquistato
        		TypePacchetti[] pacchetti = buyHelper.billingService.getPacks();
        		for (TypePacchetti pack : pacchetti) {
        			// Unlike the success branch, this check guards both SKU strings against null,
        			// although purchase itself is still dereferenced.
        			if (purchase.sku != null && pack.getSkuname() != null && pack.getSkuname().equals(purchase.sku)) {
        				//Settiamo a acquistato il pacchetto corrispondente
    					pack.setAcquistato(true);
    					//Lo salviamo
    					buyHelper.billingService.savePurchase(pack);
    					buyHelper.preferences.putString("modulo", pack.getSkuname());
    					buyHelper.preferences.flush();
    					return;
    				}
        		}
            }else if (result.mResponse == 4) {
            	// Response 4 gets its own message key, "iap_nosku". Every other failure code falls
            	// through to the generic "iap_error" message.
            	String msg = LiveWP_Gallery.translate("iap_nosku");
        		AlertDialog.Builder bld = new AlertDialog.Builder(buyHelper.context);
    			bld.setMessage(msg);
    			// With a null listener, the Ok button only dismisses the dialog.
    			bld.setNeutralButton("Ok", null);
    			Log.d("BuyHelper", "Showing alert dialog: " + msg);
    			bld.create().show();
			}else{
        		String msg = LiveWP_Gallery.translate("iap_error");
        		AlertDialog.Builder bld = new AlertDialog.Builder(buyHelper.context);
    			bld.setMessage(msg);
    			bld.setNeutralButton("Ok", null);
    			Log.d("BuyHelper", "Showing alert dialog: " + msg);
    			bld.create().show();
            }
    }
	}
