/*
 * Callback that the folder chooser invokes with the absolute path of the folder confirmed with OK.
 */
package com.melronor.livewp_gallery.android.filechooser;

public interface BillingListener {
    public void onPathSelected(String path);
}
