package com.melronor.livewp_gallery.physics;

import com.badlogic.gdx.math.Vector2;

/**
 * Centro e raggio
 */
public final class Placement {
	/**
	 * Final, so callers change the center in place rather than replacing it.
	 */
	public final Vector2 center = new Vector2();
	public float radius;
}
