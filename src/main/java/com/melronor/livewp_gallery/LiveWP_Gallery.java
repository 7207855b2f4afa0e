/*
 * Runs a libGDX live wallpaper that draws a WallpaperScene over a scrolling Background. create
 * reads the font and translations from the static loader, loads preferences into GalleryConfig and
 * queues the pack's assets. render then polls the AssetManager until loading ends, builds the
 * background and scene, and from then on draws both each frame. A preference change reaches this
 * class through ReloadListener setting reloadPending, so loadPrefs runs inside render. Depending
 * on which settings changed, it requeues all assets, rebuilds only the scene, or reloads only the
 * background.
 */
package com.melronor.livewp_gallery;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader.TextureParameter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.melronor.livewp_gallery.physics.WallpaperScene;
import com.melronor.livewp_gallery.texture.Background;
import com.melronor.livewp_gallery.texture.FontProvider;
import com.melronor.livewp_gallery.texture.IgnoreList;
import com.melronor.livewp_gallery.texture.LoadCallback;
import com.melronor.livewp_gallery.texture.ProgressListener;
import com.melronor.livewp_gallery.texture.ScrollLayer;
import com.melronor.livewp_gallery.enums.TypeFilenames;
import com.melronor.livewp_gallery.enums.TypePacchetti;
import com.melronor.livewp_gallery.exceptions.ChecksumException;

/**
 * setLoader must be called before create(), because create() reads the font and language from the static
 * loader.
 */
public class LiveWP_Gallery extends ApplicationAdapter {
    //impostato dal listener per ricaricare le preferenze nel prossimo render
    static boolean reloadPending = false;
    /**
     * Static, so it can be handed out before any instance exists. It acts only on the static
     * reloadPending flag, so whichever instance renders next performs the reload.
     */
    public static final LoadCallback reloadListener = new ReloadListener();
    private static FontProvider loader = null;
    private static ScrollLayer strings = null;
    /**
     * loadPrefs calls scheduleRefresh on this when the folder settings or the refresh interval
     * change.
     */
    private final ProgressListener host;
    private Preferences prefs;
    private OrthographicCamera camera;
    private SpriteBatch batch;
    private Background background;
    private BitmapFont font = null;
    private WallpaperScene theme;
    /**
     * Also set to true by a checksum failure in loadAssets, which together with mSafeToLoad false
     * sends render() to its error branch. loadBackground and refreshTheme create new objects only
     * while this is true.
     */
    private boolean loaded;
    /**
     * Set when the pack changes and passed to the old scene's disposeResources by refreshTheme,
     * which then clears it.
     */
    private boolean mThemeChange;
    /**
     * Holds the outcome of the pack's file verification. When it is false after loading, render()
     * only logs a checksum error each frame and draws nothing.
     */
    private boolean mSafeToLoad;

    public LiveWP_Gallery(final ProgressListener host) {
        this.host = host;
    }

    @Override
    public final void create() {

        Gdx.app.log("LiveWP_Gallery", "create()");

        //Su desktop imposta direttamente il modulo brazil2014_pack1
        if (Gdx.app.getType() == ApplicationType.Desktop) {
            Gdx.app.getPreferences("preferences").putString("modulo", TypePacchetti.brazil2014_pack1.toString());
            Gdx.app.getPreferences("preferences").flush();
        }

        font = loader.getFont("arial.ttf"); //load font

        strings = new ScrollLayer(); //load translations
        strings.setLanguage(loader.getLanguage());

        // Must run before the camera is built below, because the camera takes its viewport from
        // screenWidth and screenHeight.
        GalleryConfig.updateScreenSize(); //inizializzo variabili statiche schermo

        //filtro bilineare per Pixmap: in libGDX 1.11.0 è già il predefinito di ogni Pixmap

        mThemeChange = false;

        prefs = Gdx.app.getPreferences("preferences");
        // On the first call, old values are GalleryConfig's static defaults. Any stored preference
        // that differs from them therefore triggers the matching reload or scheduleRefresh call.
        loadPrefs();

        IgnoreList.loadIgnoreList();

        // Constructs a new OrthographicCamera, using the given viewport
        // width and height.
        camera = new OrthographicCamera(GalleryConfig.screenWidth, GalleryConfig.screenHeight);

        batch = new SpriteBatch();

        loadAssets();
    }

    //fornisce le traduzioni alle schermate relative
    public static String translate(final String text) {
        // strings stays null until create() has run.
        return strings.translate(text);
    }

    public static FontProvider getLoader() {
        return loader;
    }

    //per inizializzare il loader
    public static void setLoader(final FontProvider value) {
        loader = value;
    }

    //Carica i dati preferences da salvataggio interno app
    private void loadPrefs() {

        Gdx.app.log("LiveWP_Gallery", "loadPrefs()");

        // Old values are captured before any preference is read, so a change can be detected and
        // acted on only when it really happened.
        final boolean oldUseFolderValue = GalleryConfig.useFolder;
        final String oldPhotoDirValue = GalleryConfig.photoDir;

        // Numeric settings are stored as strings and parsed here. A stored value that is not a
        // number makes parseFloat or parseInt throw NumberFormatException.
        GalleryConfig.offsetX = Float.parseFloat(prefs.getString("forme_x_offset", String.valueOf(GalleryConfig.offsetX)));
        GalleryConfig.moveWithScreen = prefs.getBoolean("forme_move_with_screen", GalleryConfig.moveWithScreen);
        GalleryConfig.useTouch = prefs.getBoolean("forme_use_touch", GalleryConfig.useTouch);

        final boolean newUseFolderValue = prefs.getBoolean("usefolder", GalleryConfig.useFolder);
        final String newPhotoDirValue = prefs.getString("photo_dir", GalleryConfig.photoDir);
        if (newUseFolderValue != oldUseFolderValue || newPhotoDirValue != oldPhotoDirValue) {
            GalleryConfig.useFolder = prefs.getBoolean("usefolder", GalleryConfig.useFolder);
            GalleryConfig.photoDir = prefs.getString("photo_dir", GalleryConfig.photoDir);
            this.host.scheduleRefresh(2);
        }

        final int lastFreq = GalleryConfig.refreshInterval;
        // For example, with a stored "3600" and a previous 43200, refreshInterval becomes 3600 and
        // the host is asked to reschedule with 3600. An unchanged value schedules nothing.
        GalleryConfig.refreshInterval = Integer.parseInt(prefs.getString("freq_lettura", String.valueOf(GalleryConfig.refreshInterval)));
        if (GalleryConfig.refreshInterval != lastFreq) {
            this.host.scheduleRefresh(GalleryConfig.refreshInterval);
        }

        TypePacchetti pack = TypePacchetti.fromSku(prefs.getString("modulo", TypePacchetti.san_valentino_pack1.getSkuname()));
        //Se il pack non risulta acquistato si torna al pack free
        if (Gdx.app.getPreferences("acquisti").getInteger(pack.getSkuname(), 0) == 0) {
            // Reached when the acquisti preferences hold 0, or nothing, under this SKU name. Only
            // a non-zero count lets a pack other than the free one be used.
            Gdx.app.log("LiveWP_Gallery", "Attenzione, il pack " + pack.getSkuname() + " non risulta acquistato regolarmente, imposto il pack free");
            pack = TypePacchetti.san_valentino_pack1;
        }

        // These copies are compared with the freshly parsed values below. The stored settings are
        // written into GalleryConfig only if at least one of them, the pack or lowQuality differs.
        final int lastMaxNum = GalleryConfig.maxNumPhotos;
        final int lastNumPhotos = GalleryConfig.numPhotos;
        final float lastPhotoDim = GalleryConfig.photoDim;
        final float lastMinShapeDim = GalleryConfig.minShapeDim;
        final float lastMaxShapeDim = GalleryConfig.maxShapeDim;
        final int numPhotos = Integer.parseInt(prefs.getString("forme_num_foto", String.valueOf(GalleryConfig.numPhotos)));
        final int maxNumPhotos = Integer.parseInt(prefs.getString("forme_max_num", String.valueOf(GalleryConfig.maxNumPhotos)));
        final float photoDim = Float.parseFloat(prefs.getString("forme_dim_foto", String.valueOf(GalleryConfig.photoDim)));
        final float minShapeDim = Float.parseFloat(prefs.getString("forme_dim_min", String.valueOf(GalleryConfig.minShapeDim)));
        final float maxShapeDim = Float.parseFloat(prefs.getString("forme_dim_max", String.valueOf(GalleryConfig.maxShapeDim)));
        final boolean lowQuality = prefs.getBoolean("forme_low_quality", GalleryConfig.lowQuality);

        //Gestisce semplicemente le opzioni che variano le formelle dello sfondo
        if (pack != GalleryConfig.pack || lowQuality != GalleryConfig.lowQuality || maxNumPhotos != lastMaxNum || numPhotos != lastNumPhotos || photoDim != lastPhotoDim || minShapeDim != lastMinShapeDim || maxShapeDim != lastMaxShapeDim) {

            // All values are written first and then clamped together, so clampValues sees the new
            // maxNumPhotos and maxShapeDim. For example, numPhotos 25 with maxNumPhotos 10 is cut
            // to 20, then to 10.
            GalleryConfig.lowQuality = lowQuality;
            GalleryConfig.maxNumPhotos = maxNumPhotos;
            GalleryConfig.numPhotos = numPhotos;
            GalleryConfig.photoDim = photoDim;
            GalleryConfig.minShapeDim = minShapeDim;
            GalleryConfig.maxShapeDim = maxShapeDim;

            GalleryConfig.clampValues();

            // A pack change disposes and requeues every asset through loadAssets. Any other change
            // keeps the loaded assets and only rebuilds the scene through refreshTheme.
            if (pack != GalleryConfig.pack) { //MODULO
                Gdx.app.log("LiveWP_Gallery", "module change detected");
                GalleryConfig.pack = pack;
                mThemeChange = true;
                // This sets loaded to false, so from the next frame render() goes back to polling
                // the new AssetManager before drawing anything.
                loadAssets();
            } else { //MONDO
                refreshTheme();
            }
        }

        //Gestisce semplicemente le opzioni globali per lo sfondo

        final boolean lastBgLowQuality = GalleryConfig.bgLowQuality;
        final boolean bgLowQuality = prefs.getBoolean("bg_low_quality", GalleryConfig.bgLowQuality);
        // Only the background depends on this flag, so a change reloads it without touching the
        // scene or the AssetManager.
        if (bgLowQuality != lastBgLowQuality) {
            GalleryConfig.bgLowQuality = bgLowQuality;
            loadBackground();
        }
    }

    //Carica asset che non cambiano entità in memoria indipendentemente dal Mondo
    private void loadAssets() {

        Gdx.app.log("LiveWP_Gallery", "startLoadAssets()");

        // With loaded false, render() polls the asset manager each frame and builds the background and
        // theme once it finishes.
        loaded = false;

        try {

            // Stays false unless the verification loop runs at least once. A pack with no
            // filenames therefore lands in render()'s error branch once loading completes.
            mSafeToLoad = false;
            for (final String fileName : GalleryConfig.pack.getFilenames()) {
                mSafeToLoad = GalleryConfig.pack.verifyFile(fileName);
            }

            Gdx.app.log("LiveWP_Gallery", "loadAssets()");

            // Each old object is disposed and its reference set to null, so the null checks in
            // loadBackground, refreshTheme and dispose do not release it a second time.
            if (background != null) {
                background.dispose();
                background = null;
            }
            if (theme != null) { //se era stato creato in precedenza
                theme.disposeResources(true);
                theme = null;
            }

            if (GalleryConfig.assets != null) { //verifica se Asset è già stato creato in precedenza
                GalleryConfig.assets.dispose(); //RELEASE ALL ASSETS OF THE MANAGER
                GalleryConfig.assets = null;
            }

            // Only a hint to the JVM; the call does not guarantee a collection.
            System.gc();

            final TextureParameter params = new TextureParameter();
            // set filtering
            params.genMipMaps = true;
            //mipmap aiuta quando la grafica è molto grande rispetto allo spazio disegnato
            params.minFilter = Texture.TextureFilter.MipMapLinearNearest;
            params.magFilter = Texture.TextureFilter.Nearest;
            params.format = Pixmap.Format.RGBA8888;
            // lowQuality switches both filters to Nearest and uses RGBA4444, which stores 2 bytes
            // per pixel instead of RGBA8888's 4. A 1024x1024 mask thus drops from 4 MiB to 2 MiB;
            // genMipMaps stays true in both cases.
            if (GalleryConfig.lowQuality) {
                params.minFilter = Texture.TextureFilter.Nearest;
                params.magFilter = Texture.TextureFilter.Nearest;
                params.format = Pixmap.Format.RGBA4444;
            }

            // Assets are only queued here; render() advances loading through assets.update() on each frame.
            GalleryConfig.assets = new AssetManager();
            // Only the mask texture gets these filter parameters; the atlas is queued with the
            // loader's defaults.
            GalleryConfig.assets.load(GalleryConfig.pack.getFilename(TypeFilenames.mask), Texture.class, params);
            GalleryConfig.assets.load(GalleryConfig.pack.getFilename(TypeFilenames.atlas_text), TextureAtlas.class);

        } catch (final ChecksumException ex) {
            Gdx.app.error("LiveWP_Gallery", ex.getMessage());
            // file alterato: il caricamento si ferma e render() mostra solo l'errore
            mSafeToLoad = false;
            loaded = true;
        }

    }

    @Override
    public final void render() {

        Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT); //pulisce color e stencil buffer

        if (!this.loaded) {

            Gdx.app.log("LiveWP_Gallery", "loading()");

            if (GalleryConfig.assets != null) {

                // update() loads part of the queue on each call and returns true only once every
                // queued asset has finished.
                if (!GalleryConfig.assets.update()) {

                    Gdx.app.log("LiveWP_Gallery", "Loading...");

                } else if (!this.loaded) {

                    // loaded must be set before the two calls below, because loadBackground and
                    // refreshTheme create their objects only when it is true.
                    this.loaded = true;

                    loadBackground();
                    refreshTheme();

                }
            }

        } else if (!mSafeToLoad) {

            // Logged on every frame for as long as this state lasts, while the screen shows only
            // the black cleared buffer.
            Gdx.app.error("LiveWP_Gallery", "Checksum error...");

        } else if (reloadPending) {

            // Cleared before loadPrefs runs. This frame draws nothing, and drawing resumes on the
            // next frame unless loadPrefs started a new asset load.
            reloadPending = false;

            loadPrefs();

        } else {

            if (background != null) {
                background.load();
            }

            if (theme != null) {
                theme.update();
            }

            // For example, a 1080 px screen and a 1620 px background with scrollFactor 0.5 give
            // 540 + (1620 - 1080) * 0.5 = 810. The camera centre then sits 270 px right of the
            // screen centre, halfway across the extra width.
            final float firstOffset = GalleryConfig.halfScreenWidth + (background.getWidth() - GalleryConfig.screenWidth) * GalleryConfig.scrollFactor;

            //Attiva l'effetto parallasse
            if (GalleryConfig.parallax) {
                // Without parallax, the camera keeps whatever position resize last gave it through
                // setToOrtho.
                camera.position.x = firstOffset;
                camera.update();
            }

            batch.setProjectionMatrix(camera.combined);

            batch.begin();

            // Blending is turned off while the background is drawn as opaque, then back on so the
            // scene drawn over it is blended.
            batch.disableBlending();
            background.draw(batch);
            batch.enableBlending();

            theme.render(batch);

            batch.end();

        }
    }

    //Load or reload the background
    private void loadBackground() {

        if (background != null) {
            background.dispose();
        }

        // While assets are still loading nothing is created. render() calls this method again once
        // loading finishes.
        if (this.loaded) {
            background = new Background(GalleryConfig.pack.getFilename(TypeFilenames.background));
        }
    }

    private void refreshTheme() {

        Gdx.app.log("LiveWP_Gallery", "checkMondo()");
        Gdx.app.log("LiveWP_Gallery", "mThemeChange: " + mThemeChange);

        // mThemeChange is passed through, so the old scene is disposed with true only after a pack
        // change and with false after other setting or size changes.
        if (theme != null) {
            theme.disposeResources(mThemeChange);
        }

        // A new scene is built only once assets are loaded; a call during loading only disposes
        // the old one.
        if (this.loaded) {
            theme = new WallpaperScene();
        }

        mThemeChange = false;

    }

    @Override
    public final void resize(final int width, final int height) {

        Gdx.app.log("LiveWP_Gallery", "resize(" + width + "," + height + ")");
        Gdx.app.log("LiveWP_Gallery", "Static SCREEN_SIZE(" + GalleryConfig.screenWidth + "," + GalleryConfig.screenHeight + ")");

        // The camera is always reset to the new size. Screen metrics, background scale and the
        // scene are rebuilt only when the size differs from the one stored in GalleryConfig.
        camera.setToOrtho(false, width, height);

        if (width != GalleryConfig.screenWidth || height != GalleryConfig.screenHeight) {

            // updateScreenSize reads Gdx.graphics rather than width and height, so it relies on
            // Gdx.graphics already reporting the new size.
            GalleryConfig.updateScreenSize();

            if (background != null) {
                background.rescale(width, height);
            }

            refreshTheme();
        }
    }

    @Override
    public final void pause() {
        Gdx.app.log("LiveWP_Gallery", "pause()");
        if (theme != null) {
            // Input is released on pause and the scene is reset on resume. Both steps are skipped
            // before the first scene has been built.
            theme.releaseInput();
        }
    }

    @Override
    public final void resume() {
        Gdx.app.log("LiveWP_Gallery", "resume()");
        if (theme != null) {
            theme.reset();
        }
    }

    @Override
    public final void dispose() {

        Gdx.app.log("LiveWP_Gallery", "dispose()");

        if (background != null) {
            background.dispose();
        }

        if (theme != null) {
            theme.disposeResources(true);
        }

        // Clears the static state shared with other classes, after this instance's own background
        // and scene have been released.
        GalleryConfig.dispose();
    }

}
