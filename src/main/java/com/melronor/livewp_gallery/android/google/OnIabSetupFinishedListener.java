/*
 * Callback contract for finished setup, implemented by SetupFinishedListener.
 */
package com.melronor.livewp_gallery.android.google;

/**
 * Listener that notifies when in-app billing setup is finished.
 */
public interface OnIabSetupFinishedListener {
    public void onIabSetupFinished(IabResult result);
}
