/*
 * Runs the launcher, the wallpaper engine and the settings screen under Robolectric, with no real
 * GL and no store app. GL is a proxy for both GL interfaces, and start gives it to
 * AndroidGraphics. The shadows keep GLSurfaceView from starting its own thread, so frames drives
 * onDrawFrame by hand and idles the main Looper after each one. gallery and billing register their
 * provider and service, so they must run before the app looks for them.
 */
package com.melronor.livewp_gallery.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.preference.Preference;
import android.provider.MediaStore;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.android.vending.billing.BillingServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.khronos.opengles.GL10;

/**
 * La parte del telefono sotto Robolectric, e nient'altro: stand-in del GL (non disegna nulla),
 * della galleria (un MediaStore con alcune immagini) e il thread GL (i callback del renderer).
 */
public final class AndroidHost {
    /**
     * Counts glDraw* calls on GL; nothing here resets it, so callers compare its values before and
     * after.
     */
    public static int draws;
    /** I pixel dell'ultima texture caricata. */
    public static byte[] texels;

    /**
     * Stand-in del GL: shader compilati e collegati, id 1 per ogni oggetto creato; conta i disegni
     * e tiene i pixel dell'ultima texture.
     */
    public static final Object GL = Proxy.newProxyInstance(AndroidHost.class.getClassLoader(),
            new Class[]{GL20.class, GL10.class}, (proxy, method, args) -> {
                String name = method.getName();
                if (name.startsWith("glDraw")) draws++;
                // args[8] is glTexImage2D's pixel buffer; duplicate reads it without moving the
                // caller's position, and a null buffer, which only allocates, is skipped.
                if (name.equals("glTexImage2D") && args[8] != null) {
                    ByteBuffer pixels = ((ByteBuffer) args[8]).duplicate();
                    texels = new byte[pixels.remaining()];
                    pixels.get(texels);
                }
                // Writing status 1 for compile and link makes every shader program look compiled
                // and linked.
                if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
                        && ((int) args[1] == GL20.GL_COMPILE_STATUS || (int) args[1] == GL20.GL_LINK_STATUS))
                    ((IntBuffer) args[2]).put(0, 1);
                // Every glGetIntegerv query, the maximum texture size included, reads 4096.
                if (name.equals("glGetIntegerv")) ((IntBuffer) args[1]).put(0, 4096);
                Class<?> type = method.getReturnType();
                // Info logs are empty, and every other String query gets the version text.
                if (type == String.class) return name.contains("InfoLog") ? "" : "OpenGL ES 2.0";
                // glGen* and glCreate* return 1, a nonzero handle; every other int is 0, so
                // glGetError always reports no error.
                if (type == int.class) return name.startsWith("glGen") || name.startsWith("glCreate") ? 1 : 0;
                if (type == boolean.class) return false;
                if (type == float.class) return 0f;
                // Void and object-returning calls get null.
                return null;
            });

    /**
     * Engine from the most recent start.
     */
    public static WallpaperService.Engine engine;
    /**
     * Folder the Gallery provider lists; set by gallery.
     */
    public static File photoDir;

    /** Robolectric non ha EGL: il controllo GL di libGDX passa. */
    @Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
    public static class ShadowGraphics {
        @Implementation
        protected boolean checkGL20() {
            // Always true, so AndroidGraphics goes on as though GL ES 2.0 were present.
            return true;
        }
    }

    /** Nessun thread GL: i callback del renderer li chiama l'host. */
    @Implements(GLSurfaceView.class)
    public static class ShadowGLView extends ShadowGLSurfaceView {
        @Implementation protected void setRenderer(GLSurfaceView.Renderer renderer) { }
        @Implementation protected void surfaceCreated(SurfaceHolder holder) { }
        @Implementation protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) { }
        @Implementation protected void surfaceDestroyed(SurfaceHolder holder) { }
        @Implementation protected void requestRender() { }
        /**
         * Runs the event at once on the calling thread, since there is no GL thread to queue it
         * to.
         */
        @Implementation protected void queueEvent(Runnable r) { r.run(); }
        @Implementation protected void setRenderMode(int mode) { }
    }

    /** L'anteprima la decide l'host (il sistema, sul telefono). */
    @Implements(WallpaperService.Engine.class)
    public static class ShadowEngine {
        public static boolean preview;
        /**
         * Tests set preview to choose which mode the engine reports.
         */
        @Implementation protected boolean isPreview() { return preview; }
    }

    /** Stand-in della galleria del telefono: il MediaStore elenca i file di photoDir. */
    public static final class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // Any query, whatever its Uri or selection, returns one DATA row per plain file in
            // photoDir; directories are skipped.
            for (File f : photoDir.listFiles(File::isFile)) cursor.addRow(new Object[]{f.getAbsolutePath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Qualche foto nella galleria stand-in (se count > 0). */
    public static void gallery(int count) throws Exception {
        photoDir = Files.createTempDirectory("dcim").toFile();
        for (int i = 0; i < count; i++) {
            // Widths grow by 20 per photo, 40, 60, 80 and on, all 60 high, so each image has its
            // own size and aspect.
            BufferedImage img = new BufferedImage(40 + 20 * i, 60, BufferedImage.TYPE_INT_RGB);
            ImageIO.write(img, "png", new File(photoDir, "foto" + i + ".png"));
        }
        // With count 0 no provider is registered, so MediaStore queries find no gallery, although
        // an empty photoDir still exists.
        if (count > 0) Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** Come l'app del negozio su un telefono: registra il servizio di billing stand-in. */
    public static BillingServiceStandIn billing() {
        Application app = RuntimeEnvironment.getApplication();
        // The same action and package that IabHelper.startSetup resolves and binds, so its
        // queryIntentServices check finds this entry.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = BillingServiceStandIn.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        BillingServiceStandIn service = new BillingServiceStandIn(app);
        // Binding this intent then connects straight to the returned service object.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), service);
        return service;
    }

    /** Fotogrammi finche' cond vale (i caricamenti e l'inventario girano su altri thread). */
    public static void until(java.util.function.BooleanSupplier cond) throws InterruptedException {
        // At most 300 rounds of a 10 ms sleep and one frame, about three seconds; it returns
        // whether or not cond held, so callers check again.
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            Thread.sleep(10);
            frames(1);
        }
    }

    /** Un campo privato, per guardare dentro la scena. */
    public static Object field(Object owner, String name) {
        Class<?> c = owner.getClass();
        // Walks up from the runtime class and stops at LiveWP_Gallery, at WallpaperScene or at a
        // class directly under Object; only that class's declared fields are searched.
        while (c.getSuperclass() != Object.class && !c.getSimpleName().equals("LiveWP_Gallery")
                && !c.getSimpleName().equals("WallpaperScene")) c = c.getSuperclass();
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            // A missing field or a refused access surfaces as IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /** Avvia il servizio dello sfondo e il suo engine; poi il GL: create() e resize() (senza EGL). */
    public static AndroidLauncher start() {
        AndroidLauncher launcher = Robolectric.buildService(AndroidLauncher.class).create().get();
        engine = launcher.onCreateEngine();
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        AndroidGraphics graphics = (AndroidGraphics) Gdx.graphics;
        // The proxy is installed before onSurfaceChanged, because that call starts the app, and
        // the app issues GL calls at once.
        graphics.setGL20((GL20) GL);
        graphics.onSurfaceChanged((GL10) GL, 480, 800);
        return launcher;
    }

    /** Apre le impostazioni: il billing si collega e il thread dell'inventario risponde. */
    public static LiveWP_GallerySettingsGoogle open(ActivityController<LiveWP_GallerySettingsGoogle> controller)
            throws InterruptedException {
        // Creates, starts and resumes the activity; one frame, a 100 ms pause for the inventory
        // thread, and a second frame let its Handler result run on the main Looper.
        controller.setup();
        frames(1);
        Thread.sleep(100);
        frames(1);
        return controller.get();
    }

    /** Un tocco su una preferenza. */
    public static void click(LiveWP_GallerySettingsGoogle settings, String key) {
        Preference p = settings.findPreference(key);
        // Calls the listener directly, without any view; a preference that has no click listener
        // throws NullPointerException.
        p.getOnPreferenceClickListener().onPreferenceClick(p);
    }

    /** La scelta di un pack nella lista "modulo". */
    public static boolean choose(LiveWP_GallerySettingsGoogle settings, String sku) {
        Preference p = settings.findPreference("modulo");
        // Returns the listener's answer, true when the new value should be saved.
        return p.getOnPreferenceChangeListener().onPreferenceChange(p, sku);
    }

    /** Un pulsante dell'ultimo dialogo mostrato. */
    public static void press(int button) {
        // button is a DialogInterface constant such as BUTTON_POSITIVE; the frame afterwards runs
        // whatever the click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        frames(1);
    }

    /** Il thread GL: n fotogrammi, con la coda principale di Android smaltita a ogni passo. */
    public static void frames(int n) {
        for (int i = 0; i < n; i++) {
            ((AndroidGraphics) Gdx.graphics).onDrawFrame((GL10) GL);
            // Idling the main Looper runs posted callbacks, Handler results included, after each
            // frame.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
