/*
 * Preference click handler that empties the shared ignore list when tapped.
 */
package com.melronor.livewp_gallery.android;

import android.preference.Preference;

import com.melronor.livewp_gallery.texture.IgnoreList;

final class IgnoreDeleteClickListener implements Preference.OnPreferenceClickListener
{
    final LiveWP_GallerySettingsGoogle settings;

    IgnoreDeleteClickListener(final LiveWP_GallerySettingsGoogle source)
    {
        this.settings = source;
    }

    @Override
    public final boolean onPreferenceClick(Preference arg0)
    {
        IgnoreList.clearIgnoreList();
        // Returning true tells the preference framework the click was handled.
        return true;
    }
}
