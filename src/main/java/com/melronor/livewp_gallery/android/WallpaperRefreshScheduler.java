package com.melronor.livewp_gallery.android;

import com.melronor.livewp_gallery.texture.ProgressListener;

import java.util.Timer;

final class WallpaperRefreshScheduler implements ProgressListener {
    final AndroidLauncher launcher;

    WallpaperRefreshScheduler(final AndroidLauncher source) {
        this.launcher = source;
    }

    @Override
    public final void onProgress(int progress) {
        if (progress == -1) System.out.println("Disattivo l'aggiornamento delle immagini dello sfondo animato");
        else {
            System.out.println("" + progress + " secondi");
            new Timer().schedule(new RefreshTask(this), progress * 1000L);
        }
    }
}
