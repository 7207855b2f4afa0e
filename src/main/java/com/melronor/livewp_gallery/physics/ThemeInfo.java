package com.melronor.livewp_gallery.physics;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * origin, polygons and circles are final and start empty; path and name start null.
 */
public final class ThemeInfo {
	public String path;
	public String name;
	public final Vector2 origin;
	public final Array polygons;
	public final Array circles;
	public ThemeInfo() {
		origin = new Vector2(); polygons = new Array(); circles = new Array();
	}
}
