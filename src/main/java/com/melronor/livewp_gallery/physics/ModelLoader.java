/*
 * Turns JSON rigid-body models into Box2D fixtures. The constructor parses every body into the
 * registry by name. attachFixture then scales one model's polygons and circles and creates one
 * fixture for each on a given body. The static shapes are shared by all instances, so
 * attachFixture calls must not run at the same time on different threads.
 */
package com.melronor.livewp_gallery.physics;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Legge i modelli dei corpi (JSON del Physics Body Editor, coordinate nel quadrato 0..1) e li
 * aggiunge ai corpi Box2D alla scala richiesta.
 */
public final class ModelLoader {

	/**
	 * Forme riusate da tutti i loader. attachFixture lascia l'ultima nel FixtureDef e spawnBody la
	 * usa ancora dopo, quindi non vengono mai liberate. Create al primo uso, con Box2D già caricato.
	 */
	private static PolygonShape polygonShape;
	private static CircleShape circleShape;

	/**
	 * Parsed bodies, looked up by name only through find.
	 */
	private final Registry model = new Registry();
	/**
	 * Scratch vector for circle centres, reused so that no Vector2 is allocated per circle.
	 */
	private final Vector2 tmp = new Vector2();

	public ModelLoader(FileHandle file) {
		JsonValue root = new JsonReader().parse(file);
		for (JsonValue rb = root.getChild("rigidBodies"); rb != null; rb = rb.next) {
			ThemeInfo body = new ThemeInfo();
			body.name = rb.getString("name");
			// imagePath is optional and becomes null when absent.
			body.path = rb.getString("imagePath", null);
			JsonValue origin = rb.get("origin");
			body.origin.set(origin.getFloat("x"), origin.getFloat("y"));
			for (JsonValue p = rb.getChild("polygons"); p != null; p = p.next) {
				BodyList polygon = new BodyList();
				for (JsonValue v = p.child; v != null; v = v.next)
					polygon.vertices.add(new Vector2(v.getFloat("x"), v.getFloat("y")));
				// One scratch point per vertex, allocated once here; attachFixture overwrites
				// these with scaled values on each call, so the stored vertices themselves never
				// change.
				polygon.points = new Vector2[polygon.vertices.size];
				for (int i = 0; i < polygon.points.length; ++i)
					polygon.points[i] = new Vector2();
				body.polygons.add(polygon);
			}
			for (JsonValue c = rb.getChild("circles"); c != null; c = c.next) {
				Placement circle = new Placement();
				circle.center.set(c.getFloat("cx"), c.getFloat("cy"));
				circle.radius = c.getFloat("r");
				body.circles.add(circle);
			}
			model.entries.put(body.name, body);
		}
	}

	/**
	 * Una fixture per ogni poligono e cerchio del modello, con le proprietà di fd.
	 */
	public final void attachFixture(Body body, String name, FixtureDef fd, float scale) {
		ThemeInfo info = find(name);
		if (polygonShape == null) {
			polygonShape = new PolygonShape();
			circleShape = new CircleShape();
		}
		for (Object o : info.polygons) {
			BodyList polygon = (BodyList) o;
			for (int i = 0; i < polygon.points.length; ++i)
				polygon.points[i].set((Vector2) polygon.vertices.get(i)).scl(scale);
			polygonShape.set(polygon.points);
			fd.shape = polygonShape;
			// createFixture copies the shape's data, so refilling the shared shape in the next
			// loop leaves this fixture as it is.
			body.createFixture(fd);
		}
		for (Object o : info.circles) {
			Placement circle = (Placement) o;
			// Example: a circle of radius 0.5 centred at (0.5, 0.5), at scale 30, becomes radius
			// 15 at (15, 15), as the test asserts.
			circleShape.setPosition(tmp.set(circle.center).scl(scale));
			circleShape.setRadius(circle.radius * scale);
			fd.shape = circleShape;
			body.createFixture(fd);
		}
	}

	public final Vector2 getOrigin(String name, float scale) {
		// cpy leaves the stored origin unscaled for later calls.
		return find(name).origin.cpy().scl(scale);
	}

	private ThemeInfo find(String name) {
		ThemeInfo info = (ThemeInfo) model.entries.get(name);
		// An unknown name throws instead of returning null, so callers never get a missing model
		// silently.
		if (info == null)
			throw new RuntimeException("Modello non trovato: " + name);
		return info;
	}
}
