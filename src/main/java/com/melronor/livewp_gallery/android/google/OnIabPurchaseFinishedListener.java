/*
 * Callback contract for a finished purchase, implemented by PurchaseFinishedListener.
 */
package com.melronor.livewp_gallery.android.google;

/**
 * Listener that notifies when a purchase operation completes.
 */
public interface OnIabPurchaseFinishedListener {
    public void onIabPurchaseFinished(IabResult result, Purchase info);
}
