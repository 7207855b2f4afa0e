/*
 * Queries the platform media store for the file paths of external images. Duplicates and paths
 * already in the shared cache are dropped, and the rest come back in random order. When the store
 * cannot be queried, it asks the registered retry listener to rescan in five seconds and returns
 * an empty list.
 */
package com.melronor.livewp_gallery.android.filechooser;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.melronor.livewp_gallery.GalleryConfig;
import com.melronor.livewp_gallery.texture.ProgressListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class MediaImageLoader {

    /**
     * Static, so one listener serves every caller. While it is null, a failed query just returns
     * an empty list.
     */
    private static ProgressListener retryListener = null;

    public static List listImages(Context context) {
        System.out.println("ListDeviceBitmaps()");
        List tempItems = new ArrayList();
        String[] projection = {
                MediaStore.Images.Media.DATA
        };
        Cursor cursor =
                context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            // Presized to the row count. Skipping duplicates and cached paths can only make the
            // final list smaller.
            tempItems = new ArrayList(cursor.getCount());
            System.out.println("Immagini presenti: " + cursor.getCount());
            // moveToFirst is false for an empty result, which leaves the list empty.
            if (cursor.moveToFirst()) {
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                do {
                    // Get the field values
                    String data = cursor.getString(dataColumn);
                    // escludo gli item gia` presenti e quelli gia` in cache
                    if (!tempItems.contains(data) && GalleryConfig.cache != null && !GalleryConfig.cache.containsValue(data)) {
                        tempItems.add(data);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            // Seeding with nanoTime gives a different order on each call.
            Collections.shuffle(tempItems, new Random(System.nanoTime()));
        } else {
            System.out.println("Attenzione, impossibile accedere al cursore del MediaStore ... ");
            // The retry reruns this method through the scheduler, so a store that stays
            // unavailable triggers a new attempt every five seconds.
            if (retryListener != null) {
                System.out.println("... riprovo la lettura tra 5 secondi.");
                retryListener.scheduleRefresh(5);
            }
        }
        return tempItems;
    }

    public static void setRetryListener(ProgressListener retryListener) {
        MediaImageLoader.retryListener = retryListener;
    }
}
