/*
 * Opens the store listing whose Uri is in the other_apps_uri string resource, using the settings
 * activity's context, when the preference is tapped.
 */
package com.melronor.livewp_gallery.android;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

final class OpenOtherAppsClickListener implements Preference.OnPreferenceClickListener
{
    final LiveWP_GallerySettingsGoogle settings;

    OpenOtherAppsClickListener(final LiveWP_GallerySettingsGoogle source)
    {
        this.settings = source;
    }

    @Override
    public final boolean onPreferenceClick(Preference arg0)
    {
        // Apre la pagina dello store con le altre app dello sviluppatore
        settings.context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(settings.getResources().getString(R.string.other_apps_uri))));
        // Returning true tells the preference the click was handled.
        return true;
    }
}
