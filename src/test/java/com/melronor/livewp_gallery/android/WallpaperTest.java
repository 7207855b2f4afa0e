/*
 * Tests the wallpaper as the Android service runs it: the service creates the libGDX application
 * listener, and the tests drive frames and read private scene state through AndroidHost. Before
 * each test the shared static GalleryConfig fields are reset, the gallery is prepared with three
 * photos, the service is started, and the test waits until the assets finish loading and a scene
 * exists. The tests cover the delayed photo read, how the scene is built and how it recycles
 * bodies, square cropping of a folder photo, a failed pack load, a MediaStore retry, dragging and
 * popping photos, reloading settings, and the host callbacks for scrolling, preview, pause, resize
 * and dispose. Settings changes reach the wallpaper through
 * LiveWP_Gallery.reloadListener.onComplete() and take effect on the next frame.
 */
package com.melronor.livewp_gallery.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.melronor.livewp_gallery.GalleryConfig;
import com.melronor.livewp_gallery.LiveWP_Gallery;
import com.melronor.livewp_gallery.android.filechooser.MediaImageLoader;
import com.melronor.livewp_gallery.enums.TypePacchetti;
import com.melronor.livewp_gallery.physics.BodyData;
import com.melronor.livewp_gallery.physics.WallpaperScene;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.microedition.khronos.opengles.GL10;

/** Lo sfondo avviato come sul telefono: AndroidLauncher, GalleryWallpaper, LiveWP_Gallery. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * The application listener created by the service; the private fields "theme", "background"
     * and "camera" are read from it by reflection.
     */
    private ApplicationListener wallpaper;
    /**
     * The libGDX "preferences" store that the wallpaper reads on reload.
     */
    private Preferences prefs;

    @Before
    public void start() throws Exception {
        // These GalleryConfig fields are static and tests change them, so they are set back here
        // to give each test the same starting values.
        GalleryConfig.lowQuality = false;
        GalleryConfig.bgLowQuality = false;
        GalleryConfig.useFolder = false;
        GalleryConfig.offsetX = 0;
        GalleryConfig.cachedItems = new java.util.ArrayList<>();
        GalleryConfig.pack = TypePacchetti.san_valentino_pack1;
        // With three gallery photos the delayed read finds three items, as the first test asserts.
        AndroidHost.gallery(3);
        AndroidHost.start();
        wallpaper = Gdx.app.getApplicationListener();
        prefs = Gdx.app.getPreferences("preferences");
        // The wait continues until the asset manager reports loading is done and the scene exists;
        // reading bodies earlier would fail.
        AndroidHost.until(() -> GalleryConfig.assets.update() && AndroidHost.field(wallpaper, "theme") != null);
    }

    private WallpaperScene scene() throws Exception {
        return (WallpaperScene) AndroidHost.field(wallpaper, "theme");
    }

    @SuppressWarnings("unchecked")
    private Array<Body> bodies() throws Exception {
        return (Array<Body>) AndroidHost.field(scene(), "bodies");
    }

    /** Il punto dello schermo sul centro del cerchio di un corpo. */
    private int[] screenPoint(Body body) throws Exception {
        BodyData bd = (BodyData) body.getUserData();
        // The body's world point at local (radius, radius) is projected through the scene camera
        // to screen pixels.
        Vector3 at = ((OrthographicCamera) AndroidHost.field(scene(), "camera"))
                .project(new Vector3(body.getWorldPoint(new Vector2(bd.radius, bd.radius)), 0));
        // Projection gives y upward from the bottom, while touch events count y downward from the
        // top, so y is flipped against the screen height.
        return new int[]{(int) at.x, Gdx.graphics.getHeight() - (int) at.y};
    }

    /** I fotogrammi finche' una foto e' ritagliata e caricata nel suo corpo. */
    private Body loadedPhoto() throws Exception {
        // Runs up to 300 frames with 10 ms pauses, returning the first active body whose sprite is
        // set, since photos are cropped and loaded over several frames.
        for (int i = 0; i < 300; i++) {
            for (Body b : bodies())
                if (((BodyData) b.getUserData()).sprite != null && b.isActive()) return b;
            AndroidHost.frames(1);
            Thread.sleep(10);
        }
        throw new AssertionError("nessuna foto caricata");
    }

    @Test
    public void theServiceStartsLibgdxAndReadsThePhotoListAfterFiveSeconds() throws Exception {
        assertTrue(wallpaper instanceof GalleryWallpaper);
        assertTrue(LiveWP_Gallery.getLoader() instanceof AndroidLoader);
        // The list is cleared first, so the three items found afterwards can only come from the
        // read about five seconds after start.
        GalleryConfig.cachedItems.clear();
        Thread.sleep(5500);
        assertEquals(3, GalleryConfig.cachedItems.size());
    }

    @Test
    public void createLoadsTheFreePackAndRenderBuildsTheRisingScene() throws Exception {
        assertEquals(TypePacchetti.san_valentino_pack1, GalleryConfig.pack);
        assertNotNull(AndroidHost.field(wallpaper, "background"));
        Array<Body> bodies = bodies();
        // The scene holds numPhotos plus maxNumPhotos bodies; the dynamic ones number twice
        // numPhotos, and the loop keeps the last non-dynamic body as the shape.
        assertEquals(GalleryConfig.numPhotos + GalleryConfig.maxNumPhotos, bodies.size);
        Body shape = null;
        int photos = 0;
        for (Body b : bodies) if (!((BodyData) b.getUserData()).dynamic) shape = b; else photos++;
        assertEquals(2 * GalleryConfig.numPhotos, photos); // il secondo giro mescola foto e forme
        // Only the shape stays active, so its rise over 20 frames cannot be caused by collisions
        // with other bodies.
        for (Body b : bodies) b.setActive(b == shape);
        float y = shape.getPosition().y;
        AndroidHost.frames(20);
        assertTrue(shape.getPosition().y > y);

        GalleryConfig.offsetX = 100; // pixel: 10 unita' del mondo
        // A body moved above worldHeight is recycled on the next frame: it reappears below y = 0
        // with x taken around the centre plus offsetX.
        shape.setTransform(shape.getPosition().x, (float) AndroidHost.field(scene(), "worldHeight") + 1, 0);
        AndroidHost.frames(1);
        assertTrue(shape.getPosition().y < 0); // riciclata in basso
        // With offsetX 100 px (10 world units), x is expected within 10.001 of worldWidth / 2 +
        // 10.
        assertEquals((float) AndroidHost.field(scene(), "worldWidth") / 2 + 10, shape.getPosition().x, 10.001f);
    }

    @Test
    public void photosFromTheChosenFolderAreCroppedSquareIntoTheirBodies() throws Exception {
        File other = new File(AndroidHost.photoDir, "altra");
        other.mkdir();
        File photo = new File(other, "foto9.png");
        BufferedImage bands = new BufferedImage(40, 120, BufferedImage.TYPE_INT_RGB); // rosso, verde, blu dall'alto
        // Shifting 0xFF0000 by 0, 8 and 16 bits gives red for rows 0–39, green for rows 40–79 and
        // blue for rows 80–119.
        for (int y = 0; y < 120; y++) for (int x = 0; x < 40; x++) bands.setRGB(x, y, 0xFF0000 >> (y / 40 * 8));
        ImageIO.write(bands, "png", photo);
        GalleryConfig.useFolder = true;
        GalleryConfig.photoDir = other.getPath();
        // useFolder with photoDir set to "altra" leaves the new file as the folder photo; it is
        // appended to the MediaStore list so the loader can pick it.
        GalleryConfig.cachedItems = MediaImageLoader.listImages(RuntimeEnvironment.getApplication());
        GalleryConfig.cachedItems.add(photo.getPath());
        prefs.putString("forme_num_foto", "1").putString("forme_dim_foto", "2.5").flush(); // una sola foto: anche l'ultimo caricamento parte
        // This is the same reload that closing the settings triggers, so the one-photo count and
        // the size take effect on the next frames.
        LiveWP_Gallery.reloadListener.onComplete();

        BodyData loaded = (BodyData) loadedPhoto().getUserData();
        assertEquals(photo.getPath(), loaded.photoPath);
        // The texture side is radius / 0.1 × 2 pixels, so a radius of 2.5 gives 50, the row width
        // the texel offsets below assume.
        assertEquals(loaded.radius / 0.1F * 2, loaded.sprite.getTexture().getWidth(), 0);
        assertEquals(loaded.sprite.getTexture().getWidth(), loaded.sprite.getTexture().getHeight());
        assertEquals(loaded.radius * 2, loaded.sprite.getWidth(), 0);
        // The offsets are 3-byte texels at rows 2 and 47, column 25. A centre square cut from the
        // 40×120 image covers only rows 40–79, so both texels are pure green: bytes 0, 0xFF (that
        // is, −1 as a signed byte), 0.
        for (int at : new int[]{(2 * 50 + 25) * 3, (47 * 50 + 25) * 3}) // ritaglio al centro: solo la fascia verde
            assertArrayEquals(new byte[]{0, -1, 0}, Arrays.copyOfRange(AndroidHost.texels, at, at + 3));
    }

    @Test
    public void aChangedPackFileStopsTheLoadAndNothingIsDrawn() throws Exception {
        // AndroidHost counts draw calls, so a rise over one frame confirms the scene is drawing
        // normally before the pack switch.
        int draws = AndroidHost.draws;
        AndroidHost.frames(1);
        assertTrue(AndroidHost.draws > draws);

        File changed = File.createTempFile("sfondo", ".png");
        Files real = Gdx.files;
        // The proxy returns the empty temporary file for the urban pack background only and passes
        // every other call to the real Files.
        Gdx.files = (Files) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Files.class}, (p, m, a) ->
                m.getName().equals("internal") && a[0].equals("urban/urban_pack1_sfondo.png") ? new FileHandle(changed) : m.invoke(real, a));
        Gdx.app.getPreferences("acquisti").putInteger("urban_pack1", 1).flush();
        prefs.putString("modulo", "urban_pack1").flush();
        LiveWP_Gallery.reloadListener.onComplete();
        AndroidHost.frames(2);
        // After two frames to process the switch, the next five frames make no draw calls.
        draws = AndroidHost.draws;
        AndroidHost.frames(5);
        assertEquals(draws, AndroidHost.draws);
        // Gdx.files is global, so the real instance is put back for the tests that follow.
        Gdx.files = real;
    }

    @Test
    public void aMissingMediaStoreRetriesInFiveSeconds() {
        int[] asked = {0};
        MediaImageLoader.setRetryListener(seconds -> asked[0] = seconds);
        // After the content resolver shadow is reset, the image query returns nothing and
        // listImages asks its retry listener for a retry after 5 seconds.
        org.robolectric.shadows.ShadowContentResolver.reset();
        assertEquals(0, MediaImageLoader.listImages(RuntimeEnvironment.getApplication()).size());
        assertEquals(5, asked[0]);
    }

    @Test
    public void aDraggedBodyFollowsTheFingerAndThreeQuickTapsPopAPhoto() throws Exception {
        GalleryConfig.cachedItems = MediaImageLoader.listImages(RuntimeEnvironment.getApplication());
        Body photo = loadedPhoto();
        // Emptying the list keeps new loads from starting, and the wait lets any TextureLoadThread
        // still running finish before the scene is touched.
        GalleryConfig.cachedItems = new java.util.ArrayList<>();
        AndroidHost.until(() -> Thread.getAllStackTraces().keySet().stream() // i caricamenti in corso finiscono
                .noneMatch(t -> t.getClass().getSimpleName().equals("TextureLoadThread")));
        AndroidHost.frames(1);
        // Only the photo stays active, so touches can hit nothing else.
        for (Body b : bodies()) if (b != photo) b.setActive(false);
        BodyData bd = (BodyData) photo.getUserData();
        int[] at = screenPoint(photo);
        int x = at[0], y = at[1];
        Vector2 start = photo.getPosition().cpy();
        scene().touchDown(x, y, 0, 0);
        // A drag 100 px to the right, followed by 10 frames, must move the body more than one
        // world unit to the right.
        scene().touchDragged(x + 100, y, 0);
        AndroidHost.frames(10);
        assertTrue(photo.getPosition().x > start.x + 1);
        scene().touchUp(x + 100, y, 0, 0);

        at = screenPoint(photo);
        x = at[0];
        y = at[1];
        // The hit counter is zeroed so that exactly three taps on the body's new screen position
        // pop it.
        bd.hitCount = 0;
        for (int i = 0; i < 3; i++) {
            scene().touchDown(x, y, 0, 0);
            scene().touchUp(x, y, 0, 0);
        }
        assertTrue(bd.popped);
        // A popped photo goes into IgnoreList, keyed by file name with the full path as value, and
        // is removed from cachedItems.
        assertEquals(bd.photoPath, Gdx.app.getPreferences("IgnoreList").getString(new File(bd.photoPath).getName()));
        assertTrue(!GalleryConfig.cachedItems.contains(bd.photoPath));
    }

    @Test
    public void closingTheSettingsAppliesTheStoredSettingsOnTheNextFrame() throws Exception {
        WallpaperScene before = scene();
        Object background = AndroidHost.field(wallpaper, "background");
        // Switching to low quality rebuilds both the scene and the background on the next frame,
        // so new instances are expected.
        prefs.putBoolean("forme_low_quality", true).putBoolean("bg_low_quality", true).flush();
        LiveWP_Gallery.reloadListener.onComplete();
        AndroidHost.frames(1);
        assertTrue(GalleryConfig.lowQuality);
        assertNotSame(before, scene());
        assertNotSame(background, AndroidHost.field(wallpaper, "background"));

        // The pack switch is only applied once "acquisti" records the pack as bought; until then
        // the free pack stays.
        prefs.putString("modulo", "urban_pack1").flush(); // non comprato: resta il pack gratuito
        LiveWP_Gallery.reloadListener.onComplete();
        AndroidHost.frames(1);
        assertEquals(TypePacchetti.san_valentino_pack1, GalleryConfig.pack);

        Gdx.app.getPreferences("acquisti").putInteger("urban_pack1", 1).flush();
        LiveWP_Gallery.reloadListener.onComplete();
        AndroidHost.frames(1);
        // The scene may still be loading the new pack, so the test waits for theme before counting
        // bodies.
        AndroidHost.until(() -> AndroidHost.field(wallpaper, "theme") != null);
        assertEquals(TypePacchetti.urban_pack1, GalleryConfig.pack);
        assertEquals(GalleryConfig.numPhotos + GalleryConfig.maxNumPhotos, bodies().size);

        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.out is captured and restored before the assertion, so a failed check cannot leave
        // the output redirected.
        System.setOut(new PrintStream(log));
        prefs.putString("freq_lettura", "-1").flush();
        LiveWP_Gallery.reloadListener.onComplete();
        AndroidHost.frames(1);
        System.setOut(out);
        assertTrue(log.toString().contains("Disattivo l'aggiornamento"));
    }

    @Test
    public void hostCallbacksScrollPreviewPauseResumeResizeAndDispose() throws Exception {
        OrthographicCamera camera = (OrthographicCamera) AndroidHost.field(wallpaper, "camera");
        // An x offset step of 0.25 with offset 1 gives scrollFactor 1 and moves the camera to the
        // right.
        AndroidHost.engine.onOffsetsChanged(1f, 0, 0.25f, 0, 0, 0);
        AndroidHost.frames(1);
        assertEquals(1f, GalleryConfig.scrollFactor, 0);
        float right = camera.position.x;
        AndroidHost.ShadowEngine.preview = true;
        ((AndroidLiveWallpaperService.AndroidWallpaperEngine) AndroidHost.engine).onResume();
        AndroidHost.frames(1);
        AndroidHost.ShadowEngine.preview = false;
        // In preview the factor becomes 0.5 and the camera moves back left of where it was.
        assertEquals(0.5f, GalleryConfig.scrollFactor, 0);
        assertTrue(camera.position.x < right);

        int[] at = screenPoint(bodies().first());
        // touchDown returns true when it hits a body; the drag it starts must leave no joint after
        // pause and resume.
        assertTrue(scene().touchDown(at[0], at[1], 0, 0));
        World world = (World) AndroidHost.field(scene(), "world");
        // Pause removes the scene as input processor and resume sets it back.
        wallpaper.pause();
        assertNull(Gdx.input.getInputProcessor());
        wallpaper.resume();
        assertSame(scene(), Gdx.input.getInputProcessor());
        assertEquals(0, world.getJointCount()); // il trascinamento interrotto dalla pausa non resta

        WallpaperScene before = scene();
        ((AndroidGraphics) Gdx.graphics).onSurfaceChanged((GL10) AndroidHost.GL, 600, 900);
        assertEquals(600, GalleryConfig.screenWidth);
        assertNotSame(before, scene());

        // Dispose empties both the texture cache and the photo list.
        wallpaper.dispose();
        assertTrue(GalleryConfig.cache.isEmpty() && GalleryConfig.cachedItems.isEmpty());
    }
}
