/*
 * Timer job that rescans the device's images into the shared item list, then removes every path
 * already in the shared cache. Only images not yet cached remain queued.
 */
package com.melronor.livewp_gallery.android;

import com.badlogic.gdx.Gdx;
import com.melronor.livewp_gallery.GalleryConfig;
import com.melronor.livewp_gallery.android.filechooser.MediaImageLoader;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {
    final WallpaperRefreshScheduler scheduler;

    RefreshTask(final WallpaperRefreshScheduler source) {
        this.scheduler = source;
    }

    @Override
    public final void run() {
        // The list is replaced, not merged. listImages already skips cached paths, and the
        // removeAll below repeats that filter against the cache as it stands after the scan.
        GalleryConfig.cachedItems = MediaImageLoader.listImages(scheduler.launcher.getApplicationContext());

        // escludo tutti gli elementi gia` presenti in cache
        if (GalleryConfig.cachedItems != null) {
            Gdx.app.log("CallBackRileggiFiles", "Conteggio files       : " + GalleryConfig.cachedItems.size());
            // Locks on the list object itself, so code that synchronizes on the same list cannot
            // run during the removal.
            synchronized (GalleryConfig.cachedItems) {
                GalleryConfig.cachedItems.removeAll(GalleryConfig.cache.values());
            }
            Gdx.app.log("CallBackRileggiFiles", "Conteggio files puliti: " + GalleryConfig.cachedItems.size());
        }
    }
}
