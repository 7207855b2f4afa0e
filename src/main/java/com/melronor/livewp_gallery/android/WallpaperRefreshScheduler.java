/*
 * Refresh scheduler shared by the launcher, the renderer and the media reader. Each call queues a
 * one-shot rescan on a new Timer.
 */
package com.melronor.livewp_gallery.android;

import com.melronor.livewp_gallery.texture.ProgressListener;

import java.util.Timer;

final class WallpaperRefreshScheduler implements ProgressListener {
    final AndroidLauncher launcher;

    WallpaperRefreshScheduler(final AndroidLauncher source) {
        this.launcher = source;
    }

    @Override
    public final void scheduleRefresh(int seconds) {
        // -1 only logs and schedules nothing. Any other value becomes a delay; a negative one
        // other than -1 makes Timer.schedule throw IllegalArgumentException.
        if (seconds == -1) System.out.println("Disattivo l'aggiornamento delle immagini dello sfondo animato");
        else {
            System.out.println("" + seconds + " secondi");
            // 1000L forces long arithmetic, so 5 becomes 5000 ms and large second counts cannot
            // overflow int.
            new Timer().schedule(new RefreshTask(this), seconds * 1000L);
        }
    }
}
