/*
 * Picks a random photo path from GalleryConfig.cachedItems, decodes it off the GL thread, and
 * scales and centre-crops it into a square pixmap sized from the body's radius. It then posts a
 * TextureUploadTask to the GL thread, which builds the texture. The shared list is read under its
 * own lock, the same one IgnoreList takes when removing paths.
 */
package com.melronor.livewp_gallery.texture;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Scaling;
import com.melronor.livewp_gallery.GalleryConfig;
import com.melronor.livewp_gallery.physics.BodyData;

final class TextureLoadThread extends Thread {

    final TextureLoadQueue owner;
    final Body body;
    final BodyData bodyData;
    /**
     * Set by run and read by TextureUploadTask as the body's photo path.
     */
    String path;
    private final String tag;

    /**
     * Marks the body loading before the thread runs; every path through run ends in resetState,
     * which clears loading, popped and hitCount.
     */
    public TextureLoadThread(TextureLoadQueue parent, Body actor){
        super();
        tag = "LoadTexture";

        this.owner = parent;
        this.body = actor;
        // The body's user data must be a BodyData, or the cast here throws.
        this.bodyData = (BodyData) actor.getUserData();
        this.bodyData.loading = true;
    }

    @Override
    public final void run(){
        if (GalleryConfig.cachedItems != null && GalleryConfig.cachedItems.size() > 0) {
            int attempts = 0;
                // With useFolder, random picks repeat until a path contains photoDir; picks may
                // repeat, and after 100 attempts the load gives up.
                if (GalleryConfig.useFolder) {
                    do {
                        attempts++;
                        if (attempts > 100) {
                            resetState();
                            return;
                        }

                        try {
                            synchronized (GalleryConfig.cachedItems) {
                                // MathUtils.random(n) is inclusive of n, hence size() - 1. If
                                // another thread empties the list after the size check above, the
                                // bound is -1 and the call throws IllegalArgumentException,
                                // handled below.
                                path = (String) GalleryConfig.cachedItems.get(MathUtils.random(GalleryConfig.cachedItems.size() - 1));
                            }
                        } catch (IllegalArgumentException e) {
                            Gdx.app.error(tag, "Errore: " + e.getMessage());
                            resetState();
                            return;
                        }
                    } while (!path.contains(GalleryConfig.photoDir));
                } else {
                    try {
                        synchronized (GalleryConfig.cachedItems) {
                            path = (String) GalleryConfig.cachedItems.get(MathUtils.random(GalleryConfig.cachedItems.size() - 1));
                        }
                    } catch (IllegalArgumentException e) {
                        Gdx.app.error(tag, "Errore: " + e.getMessage());
                        resetState();
                        return;
                    }
                }

            if (path.isEmpty()) {
                resetState();
            } else {
                FileHandle img = Gdx.files.absolute(path);

                try {

                    // The pixel size follows the radius: radius 1.7 gives SF 17 and a 34 by 34
                    // target.
                    float SF = bodyData.radius / 0.1F;
                    Pixmap pixmap = new Pixmap(img);

                    Vector2 finalSize = new Vector2(SF*2, SF*2);
                    // fill keeps the aspect ratio and covers the target, so one side overshoots: a
                    // 400x300 image becomes about 45.3x34, and the branch below shifts it left by
                    // (int)(11.3 / 2) = 5 pixels to centre it. The result is copied because apply
                    // returns a reused vector.
                    Vector2 newSize = Scaling.fill.apply(pixmap.getWidth(), pixmap.getHeight(), finalSize.x, finalSize.y).cpy();

                    Pixmap.Format pixFormat = Pixmap.Format.RGB888;
                    // Low quality uses 16-bit RGB565 instead of 24-bit RGB888.
                    if(GalleryConfig.lowQuality){
                        pixFormat = Pixmap.Format.RGB565;
                    }

                    Pixmap paddedPixmap = new Pixmap((int) finalSize.x, (int) finalSize.y, pixFormat);

                    //trasforma la texture scalata in un pixmap ritagliato al centro
                    if (newSize.x > finalSize.x) {
                        paddedPixmap.drawPixmap(pixmap, 0, 0,
                                pixmap.getWidth(), pixmap.getHeight(),
                                -(int) ((newSize.x - finalSize.x) / 2), 0, (int) newSize.x, (int) newSize.y);
                    } else if (newSize.y > finalSize.y) {
                        paddedPixmap.drawPixmap(pixmap, 0, 0,
                                pixmap.getWidth(), pixmap.getHeight(),
                                0, -(int) ((newSize.y - finalSize.y) / 2), (int) newSize.x, (int) newSize.y);
                    } else {
                        paddedPixmap.drawPixmap(pixmap, 0, 0, pixmap.getWidth(), pixmap.getHeight(),
                                0, 0, (int) newSize.x, (int) newSize.y);
                    }

                    // The source is freed here; the cropped pixmap passes to the upload task,
                    // which disposes it after creating the texture.
                    pixmap.dispose();

                    Gdx.app.postRunnable(new TextureUploadTask(this, paddedPixmap));

                } catch (GdxRuntimeException e) {
                    Gdx.app.error(tag, "Impossibile caricare il file: " + img.name());
                    Gdx.app.error(tag, "Errore: " + e.getMessage());

                    resetState();
                    return;
                }

                // This runs before the posted task executes, so loading can be false while the
                // texture is still pending.
                resetState();
            }
        } else {
            resetState();
        }
    }

    private void resetState(){
        if(bodyData != null) {
            bodyData.loading = false;
            bodyData.popped = false;
            bodyData.hitCount = 0;
        }
    }
}
