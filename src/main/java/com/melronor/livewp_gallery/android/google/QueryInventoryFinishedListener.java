package com.melronor.livewp_gallery.android.google;

/**
 * Listener that notifies when an inventory query operation completes.
 */
public interface QueryInventoryFinishedListener {
    public void onQueryInventoryFinished(IabResult result, Inventory inv);
}
