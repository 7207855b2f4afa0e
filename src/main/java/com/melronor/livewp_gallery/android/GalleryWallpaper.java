/*
 * Adapts the gallery renderer to Android wallpaper events. It copies the home screen's horizontal
 * scroll position into the shared scroll factor and recentres that factor whenever preview mode
 * changes.
 */
package com.melronor.livewp_gallery.android;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.melronor.livewp_gallery.GalleryConfig;
import com.melronor.livewp_gallery.LiveWP_Gallery;
import com.melronor.livewp_gallery.texture.ProgressListener;

public final class GalleryWallpaper extends LiveWP_Gallery implements AndroidWallpaperListener {

    private final String tag = "AndroidLauncher";

    public GalleryWallpaper (ProgressListener refresher) {
        super(refresher);
    }

    @Override
    public final void offsetChange (float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        // xOffset runs from 0 on the leftmost home page to 1 on the rightmost. With three pages,
        // the middle one gives 0.5.
        GalleryConfig.scrollFactor = xOffset;
    }

    @Override
    public final void previewStateChange (boolean isPreview) {
        Gdx.app.log(tag, "isPreview: " + isPreview);
        // Any switch into or out of preview resets the scroll factor to the centre value, 0.5,
        // dropping the last offset.
        GalleryConfig.scrollFactor = 0.5f;
    }

    @Override
    public final void iconDropped (int x, int y) {
    }
}
