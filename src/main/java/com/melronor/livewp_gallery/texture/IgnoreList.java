/*
 * Keeps a persistent list of ignored photo files in the IgnoreList preferences, mirrored in
 * GalleryConfig.cache as file name to full path. loadIgnoreList must run first; until then every
 * other method returns false without effect.
 */
package com.melronor.livewp_gallery.texture;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.melronor.livewp_gallery.GalleryConfig;

import java.util.HashMap;

public final class IgnoreList {
    private static Preferences prefs = null;

    public static void loadIgnoreList() {
        prefs = Gdx.app.getPreferences("IgnoreList");
        GalleryConfig.cache = new HashMap<String, String>();
        if (isReady()) {
            GalleryConfig.cache.clear();
            // Replaces the fresh map with every stored preference entry.
            GalleryConfig.cache = (HashMap) prefs.get();
        }
    }

    public static boolean ignoreFile(String filePath) {
        if (isReady()) {
            Gdx.app.log("IgnoreList", "file da rimuovere: " + filePath);

            String fName = new FileHandle(filePath).name();
            // Entries are keyed by file name alone, so a second path sharing a name is not
            // recorded or removed, yet the call still returns true.
            if (!GalleryConfig.cache.containsKey(fName)) {
                GalleryConfig.cache.put(fName, filePath);
                synchronized (GalleryConfig.cachedItems) {
                    GalleryConfig.cachedItems.remove(filePath);
                }
                prefs.putString(fName, filePath);
                prefs.flush();
            }
            return true;
        }
        return false;
    }

    public static boolean clearIgnoreList() {
        if (isReady()) {
            GalleryConfig.cache.clear();
            prefs.clear();
            prefs.flush();
            return true;
        }
        return false;
    }

    private static boolean isReady() {
        return (prefs != null && GalleryConfig.cache != null);
    }
}
