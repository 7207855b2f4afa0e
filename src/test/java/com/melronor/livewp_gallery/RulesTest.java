/*
 * Checks pack checksums, model loading, translations and settings clamping on the desktop JVM,
 * reading assets through HeadlessFiles. Each test relies on files() resetting Gdx.files, because
 * the checksum test swaps in a proxy and does not restore it.
 */
package com.melronor.livewp_gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.melronor.livewp_gallery.enums.TypeFilenames;
import com.melronor.livewp_gallery.enums.TypePacchetti;
import com.melronor.livewp_gallery.exceptions.ChecksumException;
import com.melronor.livewp_gallery.physics.ModelLoader;
import com.melronor.livewp_gallery.texture.ScrollLayer;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Proxy;

/** Le regole su cui poggiano i lavori dello sfondo, senza host Android. */
public class RulesTest {
    @Before
    public void files() {
        Gdx.files = new HeadlessFiles(); // gli asset dal class path
    }

    @Test
    public void everyShippedPackFilePassesItsChecksumAndAChangedOneIsRefused() throws Exception {
        for (TypePacchetti pack : TypePacchetti.values())
            for (String name : pack.getFilenames()) assertTrue(name, pack.verifyFile(name));
        assertEquals(false, TypePacchetti.urban_pack1.verifyFile("san_valentino/sfondo.jpg"));

        File changed = File.createTempFile("sfondo", ".jpg");
        byte[] bytes = Gdx.files.internal("san_valentino/sfondo.jpg").readBytes();
        // XOR with 1 flips one bit of the middle byte and keeps the length, so only a content
        // check can tell the files apart.
        bytes[bytes.length / 2] ^= 1;
        java.nio.file.Files.write(changed.toPath(), bytes);
        Files real = Gdx.files;
        // The proxy answers every internal() call with the altered temp file and forwards all
        // other calls to the real Files, so verifyFile reads the changed bytes under the original
        // name.
        Gdx.files = (Files) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Files.class},
                (p, m, a) -> m.getName().equals("internal") ? new FileHandle(changed) : m.invoke(real, a));
        // A real pack file with wrong content throws ChecksumException, while a name that belongs
        // to another pack, checked above, only returns false.
        assertThrows(ChecksumException.class, () -> TypePacchetti.san_valentino_pack1.verifyFile("san_valentino/sfondo.jpg"));
    }

    @Test
    public void modelLoaderAttachesTheScaledShapesAndLeavesALiveShapeInTheFixtureDef() {
        // Loads the Box2D native library before any World or shape is made.
        Box2D.init();
        World world = new World(new Vector2(0, 9.8f), false);
        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.DynamicBody;
        Body body = world.createBody(def);
        FixtureDef fd = new FixtureDef();
        ModelLoader loader = new ModelLoader(Gdx.files.internal(TypePacchetti.summer_pack1.getFilename(TypeFilenames.models)));

        loader.attachFixture(body, "gelato_10", fd, 30);
        CircleShape circle = (CircleShape) body.getFixtureList().get(0).getShape();
        assertEquals(15, circle.getRadius(), 1e-4);
        assertEquals(new Vector2(15, 15), circle.getPosition());
        // This works because fd.shape still holds the shared circle shape after attachFixture
        // returns.
        body.createFixture(fd); // come spawnBody
        // Two fixtures: this one plus the one from attachFixture, so gelato_10 makes exactly one
        // fixture.
        assertEquals(2, body.getFixtureList().size);
        // cornice's origin is (0, 0), so scaling by 30 leaves it there.
        assertEquals(new Vector2(0, 0), loader.getOrigin("cornice", 30));
        assertThrows(RuntimeException.class, () -> loader.attachFixture(body, "gelato_11", fd, 30));
        world.dispose();
    }

    @Test
    public void translationsFollowTheLanguageAndFallBackToEnglish() {
        ScrollLayer strings = new ScrollLayer();
        strings.setLanguage("it");
        String italian = strings.translate("iap_nogoogle");
        // German is expected to fall back to the base strings, the same text English gets.
        strings.setLanguage("de");
        String fallback = strings.translate("iap_nogoogle");
        strings.setLanguage("en");
        assertEquals(strings.translate("iap_nogoogle"), fallback);
        assertTrue(!italian.equals(fallback));
        // I18NBundle returns "???key???" for a key it lacks, so the prefix check catches any key
        // that is missing.
        for (String key : new String[]{"iap_nosku", "iap_error"}) assertTrue(!strings.translate(key).startsWith("???"));
    }

    @Test
    public void settingsRules() {
        GalleryConfig.numPhotos = 25;
        GalleryConfig.maxNumPhotos = 10;
        GalleryConfig.minShapeDim = 5;
        GalleryConfig.maxShapeDim = 4;
        // clampValues brings numPhotos down to maxNumPhotos, 25 to 10, and minShapeDim down to
        // maxShapeDim, 5 to 4.
        GalleryConfig.clampValues();
        assertEquals(10, GalleryConfig.numPhotos);
        assertEquals(4, GalleryConfig.minShapeDim, 0);
        GalleryConfig.maxNumPhotos = 30;
        GalleryConfig.numPhotos = 25;
        GalleryConfig.clampValues();
        // With maxNumPhotos at 30, numPhotos 25 still ends at 20, so a further cap of 20 applies.
        assertEquals(20, GalleryConfig.numPhotos);

        // The upper-case sku still maps to urban_pack1, and an unknown sku falls back to
        // san_valentino_pack1.
        assertEquals(TypePacchetti.urban_pack1, TypePacchetti.fromSku("URBAN_PACK1"));
        assertEquals(TypePacchetti.san_valentino_pack1, TypePacchetti.fromSku("nessuno"));
        // The two names share folder and prefix, and differ only by the suffix each TypeFilenames
        // value adds.
        assertEquals("pasqua/uova_pack1_mask.png", TypePacchetti.pasqua_uova_pack1.getFilename(TypeFilenames.mask));
        assertEquals("pasqua/uova_pack1_sfondo.jpg", TypePacchetti.pasqua_uova_pack1.getFilename(TypeFilenames.background));
    }
}
