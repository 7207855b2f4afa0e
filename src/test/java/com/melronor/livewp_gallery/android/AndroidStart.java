package com.melronor.livewp_gallery.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;
import com.melronor.livewp_gallery.GalleryConfig;
import com.melronor.livewp_gallery.enums.TypePacchetti;
import com.melronor.livewp_gallery.physics.BodyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * L'avvio lato Android sotto Robolectric, l'host di questa macchina (non e' un test: il README lo
 * avvia con mvn test -Dtest=AndroidStart): il servizio dello sfondo, la galleria, le impostazioni.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidStart {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        AndroidHost.gallery(3);
        AndroidHost.billing();
        AndroidHost.start();
        System.out.println("== sfondo avviato: " + Gdx.app.getApplicationListener() + ", loader " + LiveWP_GalleryLoader());
        AndroidHost.frames(5);
        Thread.sleep(5500);
        AndroidHost.frames(60);
        Array<Body> bodies = (Array<Body>) AndroidHost.field(AndroidHost.field(Gdx.app.getApplicationListener(), "theme"), "bodies");
        int photos = 0;
        for (Body b : bodies) if (((BodyData) b.getUserData()).sprite != null) photos++;
        System.out.println("== foto dal MediaStore: " + GalleryConfig.cachedItems + ", pack " + GalleryConfig.pack
                + ", corpi nella scena: " + bodies.size + ", foto caricate nelle cornici: " + photos);

        ActivityController<LiveWP_GallerySettingsGoogle> controller =
                Robolectric.buildActivity(LiveWP_GallerySettingsGoogle.class).setup();
        LiveWP_GallerySettingsGoogle settings = controller.get();
        AndroidHost.until(() -> false);
        System.out.println("== impostazioni: " + settings.getTitle() + ", preferenze: "
                + settings.getPreferenceScreen().getPreferenceCount() + ", billing pronto: " + settings.billing.isSetupDone());
        System.out.println("== acquisti:\n" + settings.billing.billingService);

        Preference modulo = settings.findPreference("modulo");
        System.out.println("== scelgo " + TypePacchetti.urban_pack1 + ": " + modulo.getOnPreferenceChangeListener().onPreferenceChange(modulo, "urban_pack1"));
        Intent flow = shadowOf(settings).getNextStartedActivityForResult().intent;
        System.out.println("== flusso d'acquisto avviato: " + flow + ", il negozio risponde: annullato");
        shadowOf(settings).receiveResult(flow, Activity.RESULT_CANCELED, null);
        AndroidHost.until(() -> false);
        System.out.println("== messaggio: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        System.out.println("== scelgo " + TypePacchetti.san_valentino_pack1 + ": " + modulo.getOnPreferenceChangeListener().onPreferenceChange(modulo, "san_valentino_pack1")
                + ", modulo = " + Gdx.app.getPreferences("preferences").getString("modulo"));
        controller.pause().stop().destroy();
        AndroidHost.frames(3);
        System.out.println("== impostazioni chiuse, ricaricate; pack " + GalleryConfig.pack);
    }

    private static Object LiveWP_GalleryLoader() {
        return com.melronor.livewp_gallery.LiveWP_Gallery.getLoader();
    }
}
