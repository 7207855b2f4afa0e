/*
 * Receives the folder confirmed in the chooser dialog and writes it to the libGDX preferences
 * under photo_dir.
 */
package com.melronor.livewp_gallery.android;

import com.badlogic.gdx.Gdx;
import com.melronor.livewp_gallery.android.filechooser.BillingListener;

final class FolderSelectedCallback implements BillingListener
{
    final FolderPickClickListener owner;

    FolderSelectedCallback(final FolderPickClickListener source)
    {
        this.owner = source;
    }

    @Override
    public final void onPathSelected(String path)
    {
        Gdx.app.log("LiveWP_GallerySettings", "dir: " + path);
        owner.settings.prefs.putString("photo_dir", path);
        // Flushed at once so the path is persisted without waiting for the settings screen to
        // close.
        owner.settings.prefs.flush();
    }
}
