/*
 * Loads a background image through the shared GalleryConfig asset manager and draws it scaled to
 * cover the screen. The constructor only queues the load; load must then be called repeatedly
 * until the asset manager finishes, when it fetches the texture and sizes it via rescale, and draw
 * does nothing before that.
 */
package com.melronor.livewp_gallery.texture;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Scaling;
import com.melronor.livewp_gallery.GalleryConfig;

import java.nio.IntBuffer;

public final class Background {
    private Texture texture;
    private Vector2 size = new Vector2();
    private Vector2 offset = new Vector2();
    private boolean loaded;
    private String path = "";
    private final int maxTextureSize;

    public Background(String pathName) {
        Gdx.app.log("Background", "Background("+pathName+")");

        loaded = false;

        TextureLoader.TextureParameter tp = new TextureLoader.TextureParameter();
        tp.genMipMaps = true; //genera mipmap
        tp.minFilter = Texture.TextureFilter.MipMapLinearNearest; //min filter
        tp.magFilter = Texture.TextureFilter.Linear;
        tp.format = Format.RGB888;

        if (GalleryConfig.bgLowQuality) {
            //mipmapping disattivato e un formato di colori più basso
            tp.minFilter = Texture.TextureFilter.Nearest;
            tp.magFilter = Texture.TextureFilter.Nearest;
            tp.format = Format.RGBA4444;
        }

        // Only queues the request; the update calls in load do the actual loading.
        GalleryConfig.assets.load(pathName, Texture.class, tp);

        //dimensione massima della texture
        IntBuffer textureSize = BufferUtils.newIntBuffer(16);
        // Reads the GL limit, so the constructor needs a current GL context; only the first buffer
        // slot is read.
        Gdx.gl.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, textureSize);
        maxTextureSize = textureSize.get(0);
        Gdx.app.log("Background", "GL_MAX_TEXTURE_SIZE: "+maxTextureSize);

        this.path = pathName;
    }

    public final void load(){
        // update returns false while assets are still loading; after that the texture is fetched
        // once, guarded by loaded, or retried on later calls if the asset is not loaded.
        if (!GalleryConfig.assets.update()) {
            Gdx.app.log("Background", "Loading background...");
        } else if (!loaded) {

            if (GalleryConfig.assets.isLoaded(path)) {
                //l'asset è stato caricato con successo
                texture = GalleryConfig.assets.get(path, Texture.class);

                rescale(GalleryConfig.screenWidth, GalleryConfig.screenHeight);

                loaded = true;
            }
        }
    }

    public final void draw(SpriteBatch batch){
        if (texture != null) {

            batch.draw(texture, offset.x, offset.y, size.x, size.y, 0, 0, texture.getWidth(), texture.getHeight(), false, false);

        }
    }

    /**
     * Covers w by h while keeping the aspect ratio: fillY matches the height, and if the width
     * falls short, fillX matches the width and centres the overflow vertically. Example: 500x1000
     * on 1080x1280 gives 640x1280, which is too narrow, so it becomes 1080x2160 with offset.y =
     * -440.
     */
    public final void rescale(int w, int h) {
        Gdx.app.log("Background", "rescale("+w+","+h+")");

        if (!GalleryConfig.assets.isLoaded(path)) {
            // Clearing loaded makes the next load call fetch and rescale again.
            loaded = false;
        } else {
            offset = new Vector2(0,0);

            size = new Vector2(Scaling.fillY.apply(texture.getWidth(), texture.getHeight(), w, h));

            if (size.x < w) {
                size = new Vector2(Scaling.fillX.apply(texture.getWidth(), texture.getHeight(), w, h));

                offset.y = (h-size.y)/2;
            }

            Gdx.app.log("Background", "origSize: "+texture.getWidth()+","+texture.getHeight());
            Gdx.app.log("Background", "newSize: "+size.x+","+size.y);
        }
    }

    public final void dispose() {
        if (texture != null)
            texture.dispose();

        if (GalleryConfig.assets != null) {
            if (GalleryConfig.assets.isLoaded(path))
                GalleryConfig.assets.unload(path);
        }
    }

    public final float getWidth(){
        return size.x;
    }
}
