/*
 * Boots the live wallpaper service. A single refresh scheduler is wired into both the media-store
 * reader, as its retry hook, and the gallery renderer. The first image scan is then queued, the
 * platform loader is installed, and the renderer starts with most sensors and extra buffers
 * switched off.
 */
package com.melronor.livewp_gallery.android;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.melronor.livewp_gallery.LiveWP_Gallery;
import com.melronor.livewp_gallery.android.filechooser.MediaImageLoader;
import com.melronor.livewp_gallery.texture.ProgressListener;

public class AndroidLauncher extends AndroidLiveWallpaperService {

    private final ProgressListener wallpaperRefresher = new WallpaperRefreshScheduler(this);

    @Override
    public void onCreateApplication() {
        super.onCreateApplication();

        // Registered before the first scan is queued, so a failed media query inside that scan can
        // reschedule itself.
        MediaImageLoader.setRetryListener(wallpaperRefresher);
        // The first scan runs five seconds after creation, whatever refresh interval is stored in
        // the preferences.
        wallpaperRefresher.scheduleRefresh(5); // richiamare il refresh indipendente dalle prefs!!!

        LiveWP_Gallery.setLoader(new AndroidLoader());

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // Touch events reach the wallpaper; accelerometer, compass, wakelock, stencil buffer and
        // multisampling are all disabled.
        config.getTouchEventsForLiveWallpaper = true;
        config.useAccelerometer = false;
        config.useCompass = false;
        config.useWakelock = false;
        config.stencil = 0;
        config.numSamples = 0;
        initialize(new GalleryWallpaper(wallpaperRefresher), config);
    }
}
