/*
 * Box2D AABB query callback that stores in hitBody the first non-static body, other than the
 * ground body, whose fixture contains the scene's touch point.
 */
package com.melronor.livewp_gallery.physics;

import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;

final class BodyQuery implements QueryCallback {

	BodyQuery(WallpaperScene app) { scene = app; }

	@Override
	public final boolean reportFixture(final Fixture fixture) {
		boolean retour = true;
		if(fixture.getBody() != scene.groundBody
				&& fixture.getBody().getType() != BodyType.StaticBody
				&& fixture.testPoint(
						scene.touchPoint.x, scene.touchPoint.y)) {
			scene.hitBody = fixture.getBody();
			// Returning false ends the query at this first hit, while true keeps it searching.
			retour = false;
		}
		return retour;
	}

	private final WallpaperScene scene;
}
