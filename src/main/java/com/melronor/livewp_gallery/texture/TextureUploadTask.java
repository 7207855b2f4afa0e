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
        if (loader.bodyData.sprite != null) {
            loader.bodyData.sprite.getTexture().dispose();
        }

        Texture texture = new Texture(pixmap);

        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Nearest);

        Vector2 pos = WallpaperScene.randomSpawnPosition(false);
        pos = pos.sub(0, 2 * loader.bodyData.radius);
        // Angle in radians; the sprite below converts it back to degrees, so body and sprite share
        // one angle.
        float rotation = MathUtils.random(-45.0F, 45.0F) * MathUtils.degreesToRadians;

        loader.bodyData.sprite = new Sprite(texture);
        // Bounds are centred on pos, one diameter wide: radius 1.7 gives size 3.4.
        loader.bodyData.sprite.setBounds(pos.x - loader.bodyData.radius, pos.y - loader.bodyData.radius,
                loader.bodyData.radius * 2, loader.bodyData.radius * 2);
        loader.bodyData.sprite.setOriginCenter();
        loader.bodyData.sprite.setRotation(MathUtils.radiansToDegrees * rotation);

        pixmap.dispose();

        // The body is placed and activated only after its sprite is set.
        loader.body.setTransform(pos, rotation);
        loader.body.setActive(true);
        loader.bodyData.photoPath = loader.path;
    }
}
