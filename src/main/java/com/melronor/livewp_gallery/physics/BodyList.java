package com.melronor.livewp_gallery.physics;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * The vertex array is untyped; points is package-private and starts null.
 */
public final class BodyList {
	public final Array vertices;
	Vector2[] points;
	public BodyList() { vertices = new Array(); }
}
