package com.melronor.livewp_gallery.texture;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.melronor.livewp_gallery.physics.WallpaperScene;

final class TextureUploadTask implements Runnable {
    final Pixmap pixmap;
    final TextureLoadThread loader;
    TextureUploadTask(TextureLoadThread loader, Pixmap pixmap) {
        this.loader = loader;
        this.pixmap = pixmap;
    }
    @Override
    public final void run() {
        // OpenGL calls are done here on GL thread
        if (loader.background.sprite != null) {
            loader.background.sprite.getTexture().dispose();
        }

        Texture texture = new Texture(pixmap);

        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Nearest);

        Vector2 pos = WallpaperScene.randomSpawnPosition(false);
        pos = pos.sub(0, 2 * loader.background.radius);
        // Angle in radians: degrees times 0.017453292 (pi/180); 57.295776 below converts back, so
        // body and sprite share one angle.
        float rotation = MathUtils.random(-45.0F, 45.0F) * 0.017453292F;

        loader.background.sprite = new Sprite(texture);
        // Bounds are centred on pos, one diameter wide: radius 1.7 gives size 3.4.
        loader.background.sprite.setBounds(pos.x - loader.background.radius, pos.y - loader.background.radius,
                loader.background.radius * 2, loader.background.radius * 2);
        loader.background.sprite.setOriginCenter();
        loader.background.sprite.setRotation(57.295776F * rotation);

        pixmap.dispose();

        // The body is placed and activated only after its sprite is set.
        loader.body.setTransform(pos, rotation);
        loader.body.setActive(true);
        loader.background.popSound = loader.path;
    }
}
