/*
 * Holds the wallpaper's settings and screen metrics as process-wide static fields that the
 * renderer and its helpers share. The renderer overwrites the settings from preferences, calls
 * clampValues after changing photo counts or shape sizes, and calls updateScreenSize when the
 * surface size changes. dispose releases the shared AssetManager and empties both caches, so
 * assets must be non-null when it runs.
 */
package com.melronor.livewp_gallery;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.melronor.livewp_gallery.enums.TypePacchetti;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class GalleryConfig {
    public static List cachedItems = new ArrayList<>();
    public static HashMap cache = new HashMap<>();

    public static float scaleFactor; //rapporto dimensionale pronto per essere moltiplicato

    public static float scrollFactor = 0.5F;
    /**
     * 86400 / 2 evaluates to 43200. loadPrefs replaces it with the freq_lettura preference and
     * passes a changed value to the host's scheduleRefresh.
     */
    public static int refreshInterval = 86400 / 2;
    public static TypePacchetti pack = TypePacchetti.san_valentino_pack1;
    public static boolean lowQuality = false;
    public static boolean moveWithScreen = false;
    public static boolean useTouch = true;
    public static float offsetX = 0F;
    public static int numPhotos = 5;
    public static int maxNumPhotos = 20;
    public static float maxShapeDim = 4F;
    public static float minShapeDim = 2F;
    public static float photoDim = 15F;
    public static boolean bgLowQuality = false;
    public static boolean parallax = true;
    public static boolean useFolder = false;
    public static String photoDir = "/";
    public static AssetManager assets;
    public static int screenWidth;
    public static int screenHeight;
    public static float halfScreenWidth; //x centrale
    private static float widthRatio;
    private static float heightRatio;
    private static String tag = "Statics";

    public static void updateScreenSize() {
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        halfScreenWidth = screenWidth / 2F;
        widthRatio = (float) screenWidth / (float) screenHeight;
        heightRatio = (float) screenHeight / (float) screenWidth;
        // The factor is always the long side over the short side, so it is at least 1. For
        // example, 1080x1920 gives 1920/1080 ≈ 1.78, and so does 1920x1080.
        scaleFactor = screenWidth > screenHeight ? widthRatio : heightRatio;
    }

    /**
     * The order matters: numPhotos is capped at 20 first, then at maxNumPhotos. minShapeDim is
     * pulled down to maxShapeDim, so min 5 with max 4 becomes 4.
     */
    public static void clampValues() {
        if (numPhotos > 20) {
            numPhotos = 20;
        }
        if (minShapeDim > maxShapeDim) {
            minShapeDim = maxShapeDim;
        }
        if (numPhotos > maxNumPhotos) {
            numPhotos = maxNumPhotos;
        }
    }

    public static void dispose() {
        assets.dispose();
        cache.clear();
        cachedItems.clear();
    }
}
