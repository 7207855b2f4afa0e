/*
 * Runs a Box2D world of photo bodies and shape bodies for the wallpaper and draws them. The
 * constructor sizes the world, loads the pack's mask, atlas and frame sprite, builds the mask
 * shader, creates the ground body, spawns every body and sets itself as input processor. Each
 * frame update steps the physics, sends popped photos and photos that leave past worldHeight back
 * to the load queue, recycles shapes and moves photo sprites to their bodies; render then draws
 * the bodies. Touches drag bodies through one mouse joint per pointer, and three quick taps on a
 * photo pop it.
 */
package com.melronor.livewp_gallery.physics;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.MouseJoint;
import com.badlogic.gdx.physics.box2d.joints.MouseJointDef;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.TimeUtils;
import com.melronor.livewp_gallery.GalleryConfig;
import com.melronor.livewp_gallery.enums.TypeFilenames;
import com.melronor.livewp_gallery.enums.TypePacchetti;
import com.melronor.livewp_gallery.texture.IgnoreList;
import com.melronor.livewp_gallery.texture.TextureLoadQueue;

public final class WallpaperScene implements InputProcessor {

	public WallpaperScene() {
		this(GalleryConfig.screenWidth, GalleryConfig.screenHeight);
	}

	/**
	 * The steps run in order: the load queue and frames must exist before spawnBodies, because
	 * spawnBody enqueues photos and picks shape frames.
	 */
	private WallpaperScene(int width, int height) {
		camera = new OrthographicCamera(width * 0.1F,
				height * 0.1F);
		// Scaling.fit scales the screen size to fit inside 1280x800 while keeping its shape; a
		// 1080x1920 screen scales by min(1280/1080, 800/1920) = 0.4167 to 450x800, giving a world
		// of 45x80 units.
		Vector2 scaledSize = new Vector2(Scaling.fit.apply(width, height, 1280.0F,
				800.0F));
		WallpaperScene.worldWidth = scaledSize.x * 0.1F;
		WallpaperScene.worldHeight = scaledSize.y * 0.1F;
		// aspectRatio
		WallpaperScene.aspectRatio = WallpaperScene.worldWidth >
			WallpaperScene.worldHeight ? WallpaperScene.worldWidth
			/ WallpaperScene.worldHeight : WallpaperScene.worldHeight
			/ WallpaperScene.worldWidth;
		// lettura dati schermo
		Gdx.app.log(logTag, "ScreenOrig   " + width + "," + height + " ratio: " + GalleryConfig.scaleFactor);
		Gdx.app.log(logTag, "ScreenScaled " + WallpaperScene.worldWidth + "," + WallpaperScene.worldHeight + " ratio: "
				+ WallpaperScene.aspectRatio);
		// Replaces the viewport set at construction with the world size, with y growing upward.
		camera.setToOrtho(false, WallpaperScene.worldWidth, WallpaperScene.worldHeight);
		// Spawn column is the world center moved by offsetX, with the same 0.1 pixel-to-unit
		// scale.
		WallpaperScene.spawnX = WallpaperScene.worldWidth / 2 + (GalleryConfig.offsetX * 0.1F);
		WallpaperScene.spawnY = 0;
		this.pool = new TextureLoadQueue();
		this.maskFilename = GalleryConfig.pack.getFilename(TypeFilenames.mask);
		this.atlasFilename = GalleryConfig.pack.getFilename(TypeFilenames.atlas_text);
		this.maskTexture = GalleryConfig.assets.get(this.maskFilename,
				Texture.class);
		this.atlas = GalleryConfig.assets.get(this.atlasFilename,
				TextureAtlas.class);
		// The listed packs take the frame region by name alone, every other pack takes the region
		// with index 512.
		switch (GalleryConfig.pack) {
		case pasqua_uova_pack1:
		case pasqua_uova_pack2:
		case summer_pack1:
		case toys_pack1:
		case brazil2014_pack1:
		case brazil2014_pack2:	
		case urban_pack1:
		case urban_pack2:	
			this.frames = new SpriteFrames(GalleryConfig.pack.getNumSprites(),
					this.atlas, GalleryConfig.pack.getFormeName());
			this.frameSprite = this.atlas.createSprite("cornice");
			break;

		default:
			this.frames = new SpriteFrames(GalleryConfig.pack.getNumSprites(),
					this.atlas, GalleryConfig.pack.getFormeName());
			this.frameSprite = this.atlas.createSprite("cornice", 512);
			break;
		}
		if (GalleryConfig.lowQuality)
			this.frameSprite.getTexture().setFilter(
			TextureFilter.Nearest, TextureFilter.Nearest);
		// Only urban_pack2 flips the frame vertically; every other pack flips it horizontally.
		if (GalleryConfig.pack == TypePacchetti.urban_pack2)
			this.frameSprite.setFlip(false, true);
		else
			this.frameSprite.setFlip(true, false);
					
		// Gravity is +9.8 on y, so bodies move toward larger y, up the screen; the false argument
		// turns off body sleeping.
		world = new World(new Vector2(0, 9.8f), false);
		String vShader;
		String fShader;
		if (Gdx.app.getType() == ApplicationType.Desktop) {
			vShader = Gdx.files.internal("shaders/passthrough_desktop.vsh")
					.readString();
			fShader = Gdx.files.internal("shaders/passthrough_desktop.fsh")
					.readString();
		} else {
			vShader = Gdx.files.internal("shaders/passthrough.vsh").readString();
			fShader = Gdx.files.internal("shaders/passthrough.fsh").readString();
		}
		this.maskShader = new ShaderProgram(vShader, fShader);
		this.defaultShader = SpriteBatch.createDefaultShader();
		// A failed compile does not throw here; the shader log is only printed when it is not
		// empty.
		if (this.maskShader.getLog().length() != 0)
			System.out.println(this.maskShader.getLog());
		// u_mask is set once to texture unit 1, which matches render binding the mask texture to
		// unit 1 and each photo texture to unit 0.
		this.maskShader.bind();
		this.maskShader.setUniformi("u_mask", 1);
		this.maskShader.end();
		// A body from a default BodyDef is static; it serves as the fixed bodyA of every mouse
		// joint and is skipped by BodyQuery.
		this.groundBody = this.world.createBody(new BodyDef());
		this.spawnBodies();
		if (GalleryConfig.useTouch)
			Gdx.input.setInputProcessor(this);
		else
			Gdx.input.setInputProcessor(null);
	}

	/**
	 * Drops any drag in progress by destroying its mouse joints and clearing the per-pointer
	 * slots. Both arrays hold 10 entries, so one bound covers them.
	 */
	public final void reset() {
		for (int i = 0; i < this.touchedBodies.length; ++i)
			this.touchedBodies[i] = null;
		for (int i = 0; i < this.touchedBodies.length; ++i) {
			// Each joint is destroyed in the world before its slot is cleared, so no joint stays
			// in the world without a slot pointing at it.
			if (this.mouseJoints[i] != null)
				this.world.destroyJoint(this.mouseJoints[i]);
			this.mouseJoints[i] = null;
		}
		if (GalleryConfig.useTouch)
			Gdx.input.setInputProcessor(this);
		else
			Gdx.input.setInputProcessor(null);
	}

	private void spawnBodies() {
		// Capacity is only the starting size; the array grows as spawnBody adds bodies.
		this.bodies = new Array(GalleryConfig.maxNumPhotos);
		// Primo giro di creazione delle forme
		Array randomIndexes = new Array();
		// Picks numPhotos distinct indexes in 0 to maxNumPhotos-1 by retrying on a duplicate, so
		// numPhotos must not exceed maxNumPhotos or the retry never ends. Each pick also spawns a
		// photo here, and the next loop spawns one body per index, a photo at a picked index and a
		// shape elsewhere: numPhotos 2, maxNumPhotos 5 and picks {3, 0} give 2 photos here, then
		// photo, shape, shape, photo, shape, for 7 bodies.
		for (int i = 0; i < GalleryConfig.numPhotos; ++i) {
			int rnd;
			do {
				rnd = MathUtils.random(0,
						GalleryConfig.maxNumPhotos - 1);
			} while (randomIndexes.contains(Integer.valueOf(rnd), true));
			randomIndexes.add(Integer.valueOf(rnd));
			this.spawnBody(true);
			Gdx.app.log(this.logTag, "rnd: " + rnd);
		}
		// Secondo giro di creazione forme
		for (int i = 0; i < GalleryConfig.maxNumPhotos; ++i)
			if (randomIndexes.contains(Integer.valueOf(i), true))
				this.spawnBody(true);
			else
				this.spawnBody(false);
	}

	/**
	 * The flag picks photo or shape, but every body is a Box2D DynamicBody. Photos use the fixed
	 * photoDim; shapes get a random size between minShapeDim and maxShapeDim.
	 */
	private void spawnBody(boolean dynamic) {
		CircleShape circleShape = new CircleShape();
		float shapeSize;
		if (dynamic)
			shapeSize = GalleryConfig.photoDim;
		else
			shapeSize = MathUtils.random(
			GalleryConfig.minShapeDim,
			GalleryConfig.maxShapeDim);
		circleShape.setRadius(shapeSize);
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyType.DynamicBody;
		bodyDef.fixedRotation = false;
		// Starts from a random point near the bottom and moves down by the diameter, so a body of
		// size 3 picked at y 5 starts at y -1.
		bodyDef.position.set(WallpaperScene.randomSpawnPosition(true))
				.sub(0, shapeSize * 2.0F);
		// Tilt is a random angle between -45 and 45 degrees, turned into radians for Box2D.
		bodyDef.angle = MathUtils.degreesToRadians * MathUtils.random(-45.0F, 45.0F);
		bodyDef.linearDamping = 1;
		bodyDef.angularDamping = 1;
		if (dynamic) {
			// Photos get a gravity scale of 0.2 to 0.4 against 0.5 to 1.0 for shapes, so photos
			// drift more slowly than shapes.
			bodyDef.gravityScale = MathUtils.random(0.2f, 0.4f);
		} else {
			bodyDef.gravityScale = MathUtils.random(0.5f, 1.0f);
		}
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.restitution = 0.5f;
		fixtureDef.friction = 0.8f;
		fixtureDef.density = 1.0f;
		BodyData bodyData = new BodyData();
		bodyData.dynamic = dynamic;
		bodyData.radius = shapeSize;
		Body body = world.createBody(bodyDef);
		// A new loader is built from the pack's models file for each body; the fixture is scaled
		// by the diameter, shapeSize * 2.
		ModelLoader loader = new ModelLoader(Gdx.files.internal(GalleryConfig.pack
				.getFilename(TypeFilenames.models)));
		if (dynamic) {
			// Allegare foto dopo
			bodyData.sprite = null;
			bodyData.frame = 0;
			loader.attachFixture(body, "cornice", fixtureDef, shapeSize * 2);
		} else {
			// Shape frame index is random over the SpriteFrames array and is reused by render to
			// pick its sprite.
			bodyData.frame = this.frames.randomIndex();
			String modelName = "";
			// Model name by pack: the numbered packs use afName plus frame + 1, matching the
			// SpriteFrames region names; brazil2014_pack1 uses "cornice" for frame 9, its tenth
			// sprite, and "omino" for the rest; unlisted packs keep the empty name.
			switch (GalleryConfig.pack) {
			default:
				break;
			case san_valentino_pack1:
				modelName = GalleryConfig.pack.getFormeName();
				break;
			case pasqua_uova_pack1:
			case pasqua_uova_pack2:
				modelName = "uovo";
				break;
			case summer_pack1:
			case toys_pack1:
			case brazil2014_pack2:
			case urban_pack1:
			case urban_pack2:
				modelName = GalleryConfig.pack.getFormeName()
				+ (bodyData.frame + 1);
				break;
			case brazil2014_pack1:
				if (bodyData.frame + 1 == 10)
					modelName = "cornice";
				else
					modelName = "omino";
				break;
			}
			loader.attachFixture(body, modelName, fixtureDef, shapeSize * 2);
			// Shapes take their rotation pivot from the model, while photos keep the BodyData
			// default origin.
			bodyData.origin = loader.getOrigin(modelName, shapeSize * 2);
		}
		body.setUserData(bodyData);
		body.createFixture(fixtureDef);
		// The impulse is 100 divided by the mass, so the speed change, impulse over mass, is
		// 100/mass²: mass 2 gives impulse 50 and a change of 25. It is applied at the body
		// position, so it adds no spin.
		body.applyLinearImpulse(0, 100.0f / body.getMass(), bodyDef.position.x,
				bodyDef.position.y, true);
		bodies.add(body);
		circleShape.dispose();
		// Photos start without a sprite; queueing them is what lets the load queue give them an
		// image.
		if (dynamic)
			pool.enqueue(body);
	}

	/**
	 * x lands within 10 units either side of spawnX, since 0.1 times an integer from -100 to 100
	 * spans -10 to 10. With top set, y is a tenth of a random value up to worldHeight, so 0 to 8
	 * for a height of 80; otherwise y is spawnY, which is 0.
	 */
	public static Vector2 randomSpawnPosition(boolean top) {
		if (top)
			return new Vector2(WallpaperScene.spawnX + 0.1f
					* MathUtils.random(-100, 100), 0.1f
					* MathUtils.random(0, WallpaperScene.worldHeight));
		else
			return new Vector2(WallpaperScene.spawnX + 0.1f
					* MathUtils.random(-100, 100), WallpaperScene.spawnY);
	}

	public final void update() {
		// Pending loads start before the step, so photos queued during the last frame begin
		// loading now.
		this.pool.startPending();
		// Fixed 1/60 s step with 6 velocity and 4 position iterations, whatever the real frame
		// time.
		this.world.step(1 / 60f, 6, 4);
		// When moveWithScreen is false, the spawn column is recomputed every frame from the
		// current offsetX.
		if (!GalleryConfig.moveWithScreen)
			WallpaperScene.spawnX = WallpaperScene.worldWidth / 2
					+ GalleryConfig.offsetX * 0.1F;
		for (int i = 0; i < this.bodies.size; ++i) {
			Body b = (Body) this.bodies.get(i);
			if (!b.isActive())
				continue;
			BodyData bd = (BodyData) b.getUserData();
			// A popped photo that is not loading is deactivated and requeued; inactive bodies are skipped
			// by both update and render.
			if (bd.dynamic && !bd.loading && bd.popped) {
				b.setActive(false);
				this.pool.enqueue(b);
			} else {
				// Photos not loading that fall out are requeued, shapes are recycled at spawnY
				// with a new tilt, and loading photos are left alone.
				if (b.getTransform().getPosition().y > WallpaperScene.worldHeight) {
					if (bd.dynamic && !bd.loading)
						this.pool.enqueue(b);
					else if (!bd.dynamic)
						b.setTransform(WallpaperScene.randomSpawnPosition(false)
								.sub(0, bd.radius * 2),
								MathUtils.degreesToRadians * MathUtils.random(-45.0F, 45.0F));
				}
				// Only unpopped photos that already have a sprite are moved; the angle is turned
				// from radians into the degrees Sprite expects.
				if (bd.dynamic && bd.sprite != null && !bd.popped) {
					bd.sprite.setPosition(b.getPosition().x, b
							.getPosition().y);
					bd.sprite.setOrigin(bd.origin.x, bd.origin.y);
					bd.sprite.setRotation(MathUtils.radiansToDegrees
							* b.getAngle());
				}
			}
		}
	}

	/**
	 * Two passes: every photo is drawn first with the mask shader, then frames and shapes with the
	 * default shader, so frames and shapes always cover photos.
	 */
	public final void render(SpriteBatch batch) {
		batch.setProjectionMatrix(this.camera.combined);
		for (int i = 0; i < this.bodies.size; ++i) {
			Body b = (Body) this.bodies.get(i);
			if (!b.isActive())
				continue;
			BodyData bd = (BodyData) b.getUserData();
			if (!bd.dynamic || bd.sprite == null || bd.popped)
				continue;
			// Each photo binds the mask to unit 1 and its own texture to unit 0 before drawing,
			// then the default shader is restored for the second pass.
			batch.setShader(this.maskShader);
			this.maskTexture.bind(1);
			bd.sprite.getTexture().bind(0);
			bd.sprite.draw(batch);
			batch.setShader(this.defaultShader);
		}
		for (int i = 0; i < this.bodies.size; ++i) {
			Body b = (Body) this.bodies.get(i);
			if (!b.isActive())
				continue;
			BodyData bd = (BodyData) b.getUserData();
			if (bd.dynamic && !bd.popped && bd.sprite != null) {
				// One frame sprite is shared by every photo, so bounds, origin and rotation are
				// reset before each draw; the body position is the sprite's lower-left corner and
				// the size is the diameter.
				this.frameSprite.setBounds(b.getPosition().x, b
						.getPosition().y, bd.radius * 2,
						bd.radius * 2);
				this.frameSprite.setOrigin(bd.origin.x, bd.origin.y);
				this.frameSprite.setRotation(MathUtils.radiansToDegrees
						* b.getAngle());
				this.frameSprite.draw(batch);
			} else if (!bd.dynamic) {
				// Bodies with the same frame index share one sprite, so it too is reset before
				// each draw.
				this.frames.get(bd.frame).setBounds(
						b.getPosition().x,
						b.getPosition().y, bd.radius * 2,
						bd.radius * 2);
				this.frames.get(bd.frame).setOrigin(bd.origin.x, bd.origin.y);
				this.frames.get(bd.frame).setRotation(
						MathUtils.radiansToDegrees * b.getAngle());
				this.frames.get(bd.frame).draw(batch);
			}
		}
	}

	/**
	 * Static, so input can be released without a scene instance.
	 */
	public static final void releaseInput() {
		
		Gdx.input.setInputProcessor(null);
	}

	/**
	 * Keeps the theme textures and atlas, freeing only what disposeResources always frees.
	 */
	public final void dispose() {
		this.disposeResources(false);
	}

	/**
	 * Always frees both shaders, each photo texture, every body and the world; only with
	 * changeTheme true does it also free the mask, frame, shape sprites and atlas and unload their
	 * files from the asset manager.
	 */
	public final void disposeResources(boolean changeTheme) {
		if (this.maskShader != null)
			this.maskShader.dispose();
		if (this.defaultShader != null)
			this.defaultShader.dispose();
		// Textures are disposed only for photos with a sprite; shapes draw from the shared atlas
		// sprites, which are freed only on a theme change.
		for (Body b : (Iterable<Body>) bodies) {
			if (((BodyData) b.getUserData()).sprite != null
					&& ((BodyData) b.getUserData()).dynamic)
				((BodyData) b.getUserData()).sprite.getTexture().dispose();
			this.world.destroyBody(b);
		}
		this.world.clearForces();
		this.world.dispose();
		this.bodies.clear();
		this.hitBody = null;
		this.groundBody = null;
		if (changeTheme) {
			Gdx.app.log(this.logTag,
					"Dispose with changeTheme requested");
			this.maskTexture.dispose();
			this.frameSprite.getTexture().dispose();
			this.frames.dispose();
			this.atlas.dispose();
			// The asset manager may be null, in which case only the direct disposes above run.
			if (GalleryConfig.assets != null) {
				if (GalleryConfig.assets.isLoaded(this.maskFilename))
					GalleryConfig.assets.unload(this.maskFilename);
				if (GalleryConfig.assets.isLoaded(this.atlasFilename))
					GalleryConfig.assets.unload(this.atlasFilename);
			}
		}
	}

	private final String logTag = "Mondo";

	/**
	 * Static, so spawn position and world size are shared by every scene and read by the static
	 * randomSpawnPosition.
	 */
	private static float spawnX;

	private static float spawnY;

	private final QueryCallback queryCallback = new BodyQuery(this);

	/**
	 * Written by touchDown in world units before the query and read by BodyQuery during it.
	 */
	protected final Vector3 touchPoint = new Vector3();

	/**
	 * Indexed by pointer together with touchedBodies, so pointers 0 to 9 are the range these 10
	 * slots cover.
	 */
	protected final MouseJoint[] mouseJoints = new MouseJoint[10];

	protected final Body[] touchedBodies = new Body[10];

	/**
	 * Set by BodyQuery during a query; touchDown copies it and resets it to null on every touch.
	 */
	protected Body hitBody = null;

	private final Vector2 targetPoint = new Vector2();

	private Array bodies;

	private final OrthographicCamera camera;

	private final World world;

	private final ShaderProgram maskShader;

	private final ShaderProgram defaultShader;

	private final Texture maskTexture;

	private final TextureAtlas atlas;

	private SpriteFrames frames;

	private Sprite frameSprite;

	private final TextureLoadQueue pool;

	private final String maskFilename;

	private final String atlasFilename;

	private static float worldWidth;

	private static float worldHeight;
	
	private static float aspectRatio;


	/**
	 * Package-visible so BodyQuery can skip it.
	 */
	Body groundBody;

	@Override
	public final boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public final boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public final boolean keyTyped(char character) {
		return false;
	}

	@Override
	public final boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public final boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
		boolean processed = false;
		this.touchPoint.set(screenX, screenY, 0);
		this.camera.unproject(this.touchPoint);
		this.touchedBodies[pointer] = null;
		this.world.QueryAABB(this.queryCallback,
				this.touchPoint.x - 40, this.touchPoint.y - 40,
				this.touchPoint.x + 40, this.touchPoint
						.y + 40);
		this.touchedBodies[pointer] = this.hitBody;
		if (this.touchedBodies[pointer] != null
				&& this.touchedBodies[pointer].getType() == BodyType.DynamicBody) {
			MouseJointDef def = new MouseJointDef();
			def.bodyA = this.groundBody;
			def.bodyB = this.touchedBodies[pointer];
			def.collideConnected = true;
			def.target.set(this.touchPoint.x, this.touchPoint.y);
			// Pull strength scales with mass, 400 times the mass, so heavy and light bodies follow
			// the finger alike; 30 Hz with no damping makes the joint stiff.
			def.maxForce = 400
					* this.touchedBodies[pointer].getMass();
			def.frequencyHz = 30;
			def.dampingRatio = 0;
			this.mouseJoints[pointer] = (MouseJoint) this.world.createJoint(def);
			// Wakes the body so the joint moves it at once.
			this.touchedBodies[pointer].setAwake(true);
			this.hitBody = null;
			processed = true;
		} else
			this.hitBody = null;
		return processed;
	}

	@Override
	public final boolean touchDragged(int screenX, int screenY, int pointer) {
		// Only pointers that grabbed a body move a joint target; the return is false either way.
		if (this.mouseJoints[pointer] != null) {
			this.camera.unproject(this.touchPoint.set(screenX, screenY, 0));
			this.mouseJoints[pointer].setTarget(this.targetPoint.set(
					this.touchPoint.x,
					this.touchPoint.y));
		}
		return false;
	}

	@Override
	public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
		// Ends the drag and counts a tap on an unpopped photo.
		if (this.mouseJoints[pointer] != null) {
			this.world.destroyJoint(this.mouseJoints[pointer]);
			if (this.touchedBodies[pointer] != null) {
				BodyData bd = (BodyData) this.touchedBodies[pointer].getUserData();
				if (bd.dynamic && !bd.popped) {
					// A tap more than 500 ms after the last one restarts the count, so taps at 0,
					// 300 and 700 ms count 1, 2, 3 and pop the photo, while a 600 ms gap starts
					// again at 1. A lastTapTime of 0 makes any first tap restart the count.
					if (TimeUtils.timeSinceMillis(bd.lastTapTime) > 500f)
						bd.hitCount = 0;
					bd.hitCount++;
					bd.lastTapTime =TimeUtils.millis();
					if (bd.hitCount >= 3) {
						bd.lastTapTime = 0;
						// Once popped, the photo is no longer drawn, and the next update
						// deactivates and requeues it unless it is loading.
						bd.popped = true;
						IgnoreList.ignoreFile(bd.photoPath);
					}
				}
			}
			this.touchedBodies[pointer] = null;
			this.mouseJoints[pointer] = null;
		}
		return false;
	}

}
