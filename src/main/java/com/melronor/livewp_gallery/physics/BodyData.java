package com.melronor.livewp_gallery.physics;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;

/**
 * Dati associati a ciascun corpo del mondo fisico
 */
public final class BodyData {
	/** Raggio */
	public float radius;
	/** true se è una foto con cornice, altrimenti una forma del foglio immagine */
	public boolean dynamic;
	/** Immagine della foto */	
	public Sprite sprite;
	/** Indice della forma nel foglio immagine */
	public int frame;
	/**
	 * Read with dynamic: a photo that is not loading goes back to the load queue when it pops or
	 * falls past the bottom, while one still loading stays where it is.
	 */
	public boolean loading;
	/** Numero di tocchi per scoppiare */
	public int hitCount;
	/** true se è esploso */
	public boolean popped;
	/**
	 * Passed to IgnoreList.ignoreFile when the photo pops after three quick taps.
	 */
	public String photoPath;
	/** Ultimo tocco, serve per determinare i tocchi in fila */
	public long lastTapTime;
	/** Punto di rotazione */
	public Vector2 origin;

	/**
	 * frame -1 marks "no index yet"; spawnBody always sets it before the body is drawn.
	 */
	public BodyData() {
		radius = 0;
		dynamic = false;
		sprite = null;
		frame = -1;
		loading = false;
		hitCount = 0;
		popped = false;
		photoPath = "";
		lastTapTime = 0;
		origin = Vector2.Zero;
	}
}
