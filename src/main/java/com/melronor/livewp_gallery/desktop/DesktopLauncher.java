/*
 * Starts the gallery in a desktop window and feeds it the command-line file paths as its photo
 * list. cachedItems starts with the paths stored in the IgnoreList preferences removed. The
 * ProgressListener handed to LiveWP_Gallery schedules one-shot timers, and each timer rebuilds
 * cachedItems from the arguments minus the values already in GalleryConfig.cache.
 */
package com.melronor.livewp_gallery.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;
import com.melronor.livewp_gallery.GalleryConfig;
import com.melronor.livewp_gallery.LiveWP_Gallery;
import com.melronor.livewp_gallery.android.AndroidLoader;
import com.melronor.livewp_gallery.texture.ProgressListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Avvio desktop: i file passati sulla riga di comando prendono il posto della galleria del telefono.
 */
public final class DesktopLauncher {
    public static void main(final String[] args) {
        // le foto gia` ignorate (preferenze IgnoreList di libGDX) restano fuori fin dall'avvio
        GalleryConfig.cachedItems = new ArrayList<>(Arrays.asList(args));
        // A path is dropped only if it appears among the preference values; the keys are not
        // compared.
        GalleryConfig.cachedItems.removeAll(new Lwjgl3Preferences("IgnoreList", ".prefs/").get().values());

        // Come WallpaperRefreshScheduler: rilegge la lista dopo i secondi dati, -1 la disattiva
        final ProgressListener refresher = seconds -> {
            if (seconds == -1) System.out.println("Disattivo l'aggiornamento delle immagini dello sfondo animato");
            else {
                System.out.println("" + seconds + " secondi");
                // A daemon Timer, so a pending refresh does not keep the JVM alive; each call
                // creates a new timer with one task, delayed by seconds times 1000 ms.
                new Timer(true).schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // escludo tutti gli elementi gia` presenti in cache
                        ArrayList<String> items = new ArrayList<>(Arrays.asList(args));
                        // The filtered list is built fresh and then assigned in one step,
                        // replacing whatever list was there.
                        items.removeAll(GalleryConfig.cache.values());
                        GalleryConfig.cachedItems = items;
                        Gdx.app.log("CallBackRileggiFiles", "Conteggio files: " + args.length + ", puliti: " + items.size());
                    }
                }, seconds * 1000L);
            }
        };
        // The first refresh runs 5 seconds, 5000 ms, after start, which can be before the window
        // has finished opening.
        refresher.scheduleRefresh(5);

        LiveWP_Gallery.setLoader(new AndroidLoader());

        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("LiveWP_Gallery");
        config.setWindowedMode(480, 800);
        new Lwjgl3Application(new LiveWP_Gallery(refresher), config);
    }
}
