/*
 * Receives the result of the inventory query that starts after setup and updates the purchased
 * flag of every paid pack from it. Free packs are never touched. On failure only a debug line is
 * logged, and the pack flags keep the values that loadPurchases gave them.
 */
package com.melronor.livewp_gallery.android.google;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.melronor.livewp_gallery.enums.TypePacchetti;

final class InventoryFinishedListener implements QueryInventoryFinishedListener {
	final BuyHelper buyHelper;
	InventoryFinishedListener(final BuyHelper helper){
		buyHelper = helper;
	}
	@Override
    public final void onQueryInventoryFinished(final IabResult result,final Inventory inv) {
        if (result.isFailure()) {
        	Log.d("BuyHelper", "Errore durante la queryInventory: " + result.mMessage+"\n result: "+result.mResponse);
        } else {
        	//verifichiamo gli acquisti fatti
        	TypePacchetti[] pacchetti = buyHelper.billingService.getPacks();
        	for (TypePacchetti typePacchetti : pacchetti) {
        		if(!typePacchetti.isFree()){
            		// A paid pack counts as bought exactly when its SKU name is a key in
            		// inv.purchases, so this line can also clear a flag that was set earlier.
            		typePacchetti.setAcquistato(inv.purchases.containsKey(typePacchetti.getSkuname()));
        		}
			}
        	Gdx.app.log("BuyHelper", "Acquisti effettuati: \n"+buyHelper.billingService.toString());
        }
    }
}
