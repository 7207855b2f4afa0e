/*
 * Builds the numbered shape sprites of a pack from a texture atlas, returns a random index or the
 * sprite at an index, and disposes their textures.
 */
package com.melronor.livewp_gallery.physics;

import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.melronor.livewp_gallery.GalleryConfig;

/**
 * Sprite delle forme prese dal foglio immagine
 *
 */
public final class SpriteFrames {

	public SpriteFrames(int numSprites, TextureAtlas atlas, String afName) {
		this.frames = new Sprite[numSprites];
		// With more than one sprite the regions are named afName plus 1 through numSprites, so
		// three sprites read afName1, afName2 and afName3; a single sprite uses afName as it
		// stands.
		if (numSprites > 1)
			for (int i = 0; i < numSprites; ++i) {
				this.frames[i] = atlas.createSprite(afName + (i + 1), 256);
				if (GalleryConfig.lowQuality)
					this.frames[i].getTexture().setFilter(
							TextureFilter.Nearest, TextureFilter.Nearest);
			}
		else
			this.frames[0] = atlas.createSprite(afName, 256);
	}

	public final int randomIndex() {
		return MathUtils.random(0, this.frames.length - 1);
	}

	public final Sprite get(int frame) {
		return this.frames[frame];
	}

	public final void dispose() {
		for (Sprite s : this.frames)
			s.getTexture().dispose();
	}

	private final Sprite[] frames;

}
