/*
 * Preference click handler that opens the folder chooser dialog at the settings screen's photo
 * directory. It passes a callback that stores the path the user confirms.
 */
package com.melronor.livewp_gallery.android;

import android.preference.Preference;

import com.melronor.livewp_gallery.android.filechooser.BillingHelper;
import com.melronor.livewp_gallery.android.filechooser.BillingListener;

final class FolderPickClickListener implements Preference.OnPreferenceClickListener
{
    final LiveWP_GallerySettingsGoogle settings;

    FolderPickClickListener(final LiveWP_GallerySettingsGoogle source)
    {
        this.settings = source;
    }

    @Override
    public final boolean onPreferenceClick(Preference arg0)
    {
        // A fresh callback and chooser are built on every click. Returning true marks the click as
        // consumed.
        BillingListener listener = new FolderSelectedCallback(this);
        new BillingHelper(settings.context, listener,
                settings.photoDir);
        return true;
    }
}
