package com.melronor.livewp_gallery.physics;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * size, layers and frames are final and start empty; path and name start null.
 */
public final class ThemeInfo {
	public String path;
	public String name;
	public final Vector2 size;
	public final Array layers;
	public final Array frames;
	public ThemeInfo() {
		size = new Vector2(); layers = new Array(); frames = new Array();
	}
}
