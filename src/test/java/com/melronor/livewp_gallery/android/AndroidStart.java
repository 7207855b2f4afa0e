/*
 * Drives the Android side end to end under Robolectric and prints what it observes, each line
 * prefixed with "== ", instead of asserting anything. It prepares the gallery and billing through
 * AndroidHost, starts the wallpaper service, waits for the scene and the delayed photo read, then
 * feeds it home-screen offsets and preview mode. It then opens the settings activity with the
 * rating counters primed and walks the rate dialog, the folder chooser, the ignore-list reset, the
 * other-apps link and two pack choices. Closing the settings lets the wallpaper apply them, and a
 * last pass removes the billing service to show the setup failure. The steps must run in this
 * order, because each one reads state the previous one left in GalleryConfig, the preferences and
 * the shadow dialogs.
 */
package com.melronor.livewp_gallery.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;
import com.melronor.livewp_gallery.GalleryConfig;
import com.melronor.livewp_gallery.LiveWP_Gallery;
import com.melronor.livewp_gallery.physics.BodyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * L'avvio lato Android sotto Robolectric, l'host di questa macchina (non e' un test: il README lo
 * avvia con mvn test -Dtest=AndroidStart): il servizio dello sfondo, la galleria, le impostazioni,
 * e stampa quello che vede.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidStart {
    private static void say(Object text) {
        System.out.println("== " + text);
    }

    /**
     * Returns the boolean result of AndroidHost.choose joined with the "modulo" preference read
     * afterwards, so the printout shows both whether the pack was taken and what is now stored.
     */
    private static String choose(LiveWP_GallerySettingsGoogle settings, String sku) {
        return sku + ": " + AndroidHost.choose(settings, sku) + ", modulo = " + settings.prefs.getString("modulo");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Gallery setup, billing and service start must come in this order, because the settings
        // opened later expect a running wallpaper and a reachable store.
        AndroidHost.gallery(3);
        AndroidHost.billing();
        AndroidHost.start();
        say("sfondo avviato: " + Gdx.app.getApplicationListener() + ", font loader " + LiveWP_Gallery.getLoader());
        // The theme field is filled only after create has run on the render side, so this waits
        // for it before any reflective read.
        AndroidHost.until(() -> AndroidHost.field(Gdx.app.getApplicationListener(), "theme") != null);
        // The photo list is read about five seconds after start, as WallpaperTest also checks, so
        // 5.5 s leaves a margin before counting photos.
        Thread.sleep(5500);
        AndroidHost.frames(60);
        Array<Body> bodies = (Array<Body>) AndroidHost.field(AndroidHost.field(Gdx.app.getApplicationListener(), "theme"), "bodies");
        int photos = 0;
        // A body counts as a loaded photo only once its BodyData has a sprite; bodies still
        // waiting for their texture are skipped.
        for (Body b : bodies) if (((BodyData) b.getUserData()).sprite != null) photos++;
        say("foto dal MediaStore dopo 5 s: " + GalleryConfig.cachedItems + ", pack " + GalleryConfig.pack
                + ", corpi nella scena: " + bodies.size + ", foto caricate nelle cornici: " + photos);
        // An x offset step of 0.25 is what yields scrollFactor 1 on the next frame, which is
        // printed below.
        AndroidHost.engine.onOffsetsChanged(1f, 0, 0.25f, 0, 0, 0);
        AndroidHost.frames(1);
        say("offset della home: scrollFactor " + GalleryConfig.scrollFactor);
        // With preview on, the resumed engine switches to the preview scroll, which WallpaperTest
        // shows as scrollFactor 0.5.
        AndroidHost.ShadowEngine.preview = true;
        ((AndroidLiveWallpaperService.AndroidWallpaperEngine) AndroidHost.engine).onResume();
        AndroidHost.frames(1);
        say("anteprima: scrollFactor " + GalleryConfig.scrollFactor);

        // l'utente ha installato lo sfondo tre giorni fa e apre le impostazioni per la terza volta
        SharedPreferences rate = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        // Stores two launches and a first launch three days ago (3 × 86400000 ms); opening the
        // settings adds one more launch, which is enough for the rate dialog to appear.
        rate.edit().putLong("launch_count", 2).putLong("date_firstlaunch", System.currentTimeMillis() - 3 * 86400000L).commit();
        ActivityController<LiveWP_GallerySettingsGoogle> controller = Robolectric.buildActivity(LiveWP_GallerySettingsGoogle.class);
        LiveWP_GallerySettingsGoogle settings = AndroidHost.open(controller);
        say("impostazioni: " + settings.getTitle() + ", preferenze: " + settings.getPreferenceScreen().getPreferenceCount()
                + " gruppi, billing pronto: " + settings.billing.isSetupDone() + ", acquisti:\n" + settings.billing.billingService);
        say("avvii contati: " + rate.getLong("launch_count", 0) + ", dialogo di voto: "
                + ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText() + " / "
                + ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).getText() + " / "
                + ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // Pressing "Rate now" starts the store page activity and sets dontshowagain, both printed
        // next.
        AndroidHost.press(DialogInterface.BUTTON_POSITIVE);
        say("Rate now apre " + shadowOf(settings).getNextStartedActivity().getDataString()
                + ", non chiedere piu': " + rate.getBoolean("dontshowagain", false));

        File dcim = AndroidHost.photoDir;
        new File(dcim, "Camera").mkdir();
        settings.photoDir = dcim.getPath();
        // The chooser opens in settings.photoDir; its list starts with ".." followed by the
        // subfolders, so index 1 is the first folder.
        AndroidHost.click(settings, "selfolder");
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        say("cartelle in " + dcim.getName() + ": " + list.getAdapter().getCount() + " voci, la seconda " + list.getAdapter().getItem(1));
        // Enters the folder, goes back up through "..", and enters it again, which shows that
        // navigation works both ways; only the OK press stores photo_dir.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        AndroidHost.press(DialogInterface.BUTTON_POSITIVE);
        say("OK nella cartella Camera: photo_dir = " + settings.prefs.getString("photo_dir"));

        // Seeds the IgnoreList preferences with one entry so the following igndelete has something
        // to clear.
        Gdx.app.getPreferences("IgnoreList").putString("foto0.png", "/dcim/foto0.png").flush();
        AndroidHost.click(settings, "igndelete");
        say("lista ignorate dopo igndelete: " + Gdx.app.getPreferences("IgnoreList").get());
        AndroidHost.click(settings, "open_other_apss_win");
        say("altre app: " + shadowOf(settings).getNextStartedActivity());

        say("scelgo " + choose(settings, "urban_pack1"));
        // An unbought pack does not change "modulo"; it starts the purchase activity for a result,
        // and answering it with RESULT_CANCELED makes the settings show an error dialog.
        Intent flow = shadowOf(settings).getNextStartedActivityForResult().intent;
        say("flusso d'acquisto avviato: " + flow + ", il negozio risponde: annullato");
        shadowOf(settings).receiveResult(flow, Activity.RESULT_CANCELED, null);
        say("messaggio: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        say("scelgo " + choose(settings, "san_valentino_pack1"));
        // The new photo count is written before the activity is destroyed; the wallpaper only
        // picks up stored settings on a frame after the settings close.
        Gdx.app.getPreferences("preferences").putString("forme_num_foto", "2").flush();
        controller.pause().stop().destroy();
        AndroidHost.frames(3);
        // The body count after closing is numPhotos plus maxNumPhotos, so it follows the count
        // just stored.
        say("impostazioni chiuse: al fotogramma dopo numPhotos = " + GalleryConfig.numPhotos + ", corpi: "
                + ((Array<Body>) AndroidHost.field(AndroidHost.field(Gdx.app.getApplicationListener(), "theme"), "bodies")).size);

        // Without a resolver for the billing bind intent, the next settings activity cannot
        // connect to the store, so setup fails and a dialog reports it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                "com.android.vending");
        settings = AndroidHost.open(Robolectric.buildActivity(LiveWP_GallerySettingsGoogle.class));
        say("senza il negozio: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        int shown = ShadowAlertDialog.getShownDialogs().size();
        // Choosing a pack while billing is not set up retries the setup, which shows one more
        // dialog instead of starting a purchase.
        choose(settings, "urban_pack1");
        say("una scelta di pack rifa' il setup: dialoghi " + shown + " -> " + ShadowAlertDialog.getShownDialogs().size());
    }
}
