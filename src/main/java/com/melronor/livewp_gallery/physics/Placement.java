package com.melronor.livewp_gallery.physics;

import com.badlogic.gdx.math.Vector2;

/**
 * Poszione rotazione
 */
public final class Placement {
	/**
	 * Final, so callers change the position in place rather than replacing it.
	 */
	public final Vector2 position = new Vector2();
	public float rotation;
}
