/*
 * Tests the settings activity opened while the wallpaper is already running. Each test resets the
 * pack purchase flags, starts the wallpaper, and usually registers a billing store first. It then
 * opens the activity and checks the preference keys, the folder chooser, the ignore-list reset,
 * the other-apps link, pack selection and purchase results, signature checks in the inventory, and
 * the rate dialog. Results are read from the stored SharedPreferences and libGDX preferences, the
 * shadow alert dialogs, and the activities recorded as started.
 */
package com.melronor.livewp_gallery.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.ListView;

import com.android.vending.billing.BillingServiceStandIn;
import com.badlogic.gdx.Gdx;
import com.melronor.livewp_gallery.LiveWP_Gallery;
import com.melronor.livewp_gallery.android.google.IabHelper;
import com.melronor.livewp_gallery.android.google.Inventory;
import com.melronor.livewp_gallery.enums.TypePacchetti;
import com.melronor.livewp_gallery.texture.IgnoreList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/** La schermata delle impostazioni, aperta dallo sfondo in esecuzione come sul telefono. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The billing store returned by AndroidHost.billing(); tests add owned purchases to it, and it
     * stays null in the test that runs with no store.
     */
    private BillingServiceStandIn store;

    @Before
    public void wallpaper() throws Exception {
        // TypePacchetti constants are enum singletons whose bought flag outlives a single test, so
        // every pack is reset to bought only if it is free.
        for (TypePacchetti pack : TypePacchetti.values()) pack.setAcquistato(pack.isFree());
        AndroidHost.gallery(0);
        AndroidHost.start();
    }

    /**
     * Each call builds and opens a fresh activity, so the rate counter and the billing setup run
     * again every time.
     */
    private static LiveWP_GallerySettingsGoogle open() throws InterruptedException {
        return AndroidHost.open(Robolectric.buildActivity(LiveWP_GallerySettingsGoogle.class));
    }

    /**
     * True when the pack was selected at once; false when a purchase flow or a setup attempt
     * started instead.
     */
    private static boolean choose(LiveWP_GallerySettingsGoogle settings, TypePacchetti pack) {
        return AndroidHost.choose(settings, pack.getSkuname());
    }

    /**
     * Text of the most recent alert dialog, used to compare against the translated error keys.
     */
    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theScreenHasItsTitleAndEveryKeyTheWallpaperReads() throws Exception {
        store = AndroidHost.billing();
        LiveWP_GallerySettingsGoogle settings = open();
        assertEquals("LiveWP Gallery - GOOGLE PLAY", settings.getTitle().toString());
        // Every key the wallpaper reads must exist as a preference; "open_other_apss_win" is the
        // key exactly as the screen defines it.
        for (String key : ("modulo forme_num_foto forme_max_num forme_dim_foto forme_dim_min forme_dim_max forme_low_quality "
                + "bg_low_quality forme_x_offset forme_move_with_screen forme_use_touch usefolder freq_lettura selfolder "
                + "igndelete open_other_apss_win").split(" "))
            assertNotNull(key, settings.findPreference(key));
        // Opening the screen writes the default values, so forme_num_foto is already "5" before
        // the user touches anything.
        assertEquals("5", settings.getSharedPreferences("preferences", 0).getString("forme_num_foto", null));
    }

    @Test
    public void theFolderChooserEntersAndLeavesFoldersAndStoresOnlyOnOk() throws Exception {
        store = AndroidHost.billing();
        LiveWP_GallerySettingsGoogle settings = open();
        File root = Files.createTempDirectory("sd").toFile();
        new File(root, "b").mkdir();
        new File(root, "a").mkdir();
        settings.photoDir = root.getPath();

        AndroidHost.click(settings, "selfolder");
        // Cancel closes the chooser without writing, so photo_dir stays absent.
        AndroidHost.press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(settings.prefs.getString("photo_dir", null));

        AndroidHost.click(settings, "selfolder");
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Although "b" was created before "a", the list is "..", "a", "b", so entries are ordered
        // by name and ".." always stays first.
        assertEquals(3, list.getAdapter().getCount()); // .., a, b
        list.performItemClick(null, 1, 1); // a
        // The folder "a" is empty, so inside it only ".." remains.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0); // ..
        // After going back up, the list is the root listing again, so index 2 is "b"; OK then
        // stores the current folder.
        list.performItemClick(null, 2, 2); // b
        AndroidHost.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(new File(root, "b").getPath(), settings.prefs.getString("photo_dir", null));
    }

    @Test
    public void ignoreDeleteEmptiesTheStoredIgnoreList() throws Exception {
        store = AndroidHost.billing();
        LiveWP_GallerySettingsGoogle settings = open();
        // ignoreFile writes one entry into the IgnoreList preferences, which igndelete must
        // remove.
        IgnoreList.ignoreFile("/sdcard/DCIM/foto.png");
        assertEquals(1, Gdx.app.getPreferences("IgnoreList").get().size());
        AndroidHost.click(settings, "igndelete");
        assertTrue(Gdx.app.getPreferences("IgnoreList").get().isEmpty());
    }

    @Test
    public void otherAppsOpensTheStoreListing() throws Exception {
        store = AndroidHost.billing();
        LiveWP_GallerySettingsGoogle settings = open();
        AndroidHost.click(settings, "open_other_apss_win");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(settings.getString(R.string.other_apps_uri), intent.getDataString());
    }

    @Test
    public void aFreeOrBoughtPackIsStoredAndAnUnboughtOneStartsThePurchaseFlow() throws Exception {
        store = AndroidHost.billing();
        LiveWP_GallerySettingsGoogle settings = open();
        assertTrue(settings.billing.isSetupDone());
        // A free pack and a pack marked bought are both stored in "modulo" directly, and choose
        // returns true.
        assertTrue(choose(settings, TypePacchetti.san_valentino_pack1));
        assertEquals("san_valentino_pack1", settings.prefs.getString("modulo"));
        TypePacchetti.toys_pack1.setAcquistato(true);
        assertTrue(choose(settings, TypePacchetti.toys_pack1));
        assertEquals("toys_pack1", settings.prefs.getString("modulo"));

        // An unbought pack leaves "modulo" unchanged and starts the purchase activity for a
        // result.
        assertFalse(choose(settings, TypePacchetti.urban_pack2));
        assertEquals("toys_pack1", settings.prefs.getString("modulo"));
        Intent flow = shadowOf(settings).getNextStartedActivityForResult().intent;
        // A cancelled purchase flow shows the iap_error message.
        shadowOf(settings).receiveResult(flow, Activity.RESULT_CANCELED, null);
        assertEquals(LiveWP_Gallery.translate("iap_error"), message());
    }

    @Test
    public void purchaseResultsAlreadyOwnedSelectsThePackAndUnavailableSaysSo() throws Exception {
        store = AndroidHost.billing();
        LiveWP_GallerySettingsGoogle settings = open();
        assertFalse(choose(settings, TypePacchetti.summer_pack1));
        Intent flow = shadowOf(settings).getNextStartedActivityForResult().intent;
        // RESPONSE_CODE 4 in an OK result shows iap_nosku, and the pack stays unbought.
        shadowOf(settings).receiveResult(flow, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 4));
        assertEquals(LiveWP_Gallery.translate("iap_nosku"), message());

        assertFalse(choose(settings, TypePacchetti.summer_pack1));
        flow = shadowOf(settings).getNextStartedActivityForResult().intent;
        // RESPONSE_CODE 7 is treated as "already owned" (see getResponseDesc(7) below): the pack
        // is marked bought, selected, and recorded as 1 in the "acquisti" preferences.
        shadowOf(settings).receiveResult(flow, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 7));
        assertTrue(TypePacchetti.summer_pack1.getAcquistato());
        assertEquals("summer_pack1", settings.prefs.getString("modulo"));
        assertEquals(1, Gdx.app.getPreferences("acquisti").getInteger("summer_pack1"));

        // un acquisto "riuscito" senza firma valida non passa
        assertFalse(choose(settings, TypePacchetti.urban_pack1));
        flow = shadowOf(settings).getNextStartedActivityForResult().intent;
        // Purchase data with a signature that does not verify is rejected even though the result
        // code is OK.
        shadowOf(settings).receiveResult(flow, Activity.RESULT_OK, new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"urban_pack1\"}").putExtra("INAPP_DATA_SIGNATURE", "AAAA"));
        assertFalse(TypePacchetti.urban_pack1.getAcquistato());
        assertEquals(LiveWP_Gallery.translate("iap_error"), message());
    }

    @Test
    public void withoutTheStoreNoGooglePlayIsShownAndAPackChoiceSetsUpAgain() throws Exception {
        // billing() is not called here, so there is no store: setup does not finish and
        // iap_nogoogle is shown when the screen opens.
        LiveWP_GallerySettingsGoogle settings = open();
        assertFalse(settings.billing.isSetupDone());
        assertEquals(LiveWP_Gallery.translate("iap_nogoogle"), message());
        int shown = ShadowAlertDialog.getShownDialogs().size();
        assertFalse(choose(settings, TypePacchetti.urban_pack1));
        // The pack choice adds exactly one dialog, which comes from the repeated setup.
        assertEquals(shown + 1, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void theInventoryKeepsOnlyPurchasesSignedWithTheKey() throws Exception {
        store = AndroidHost.billing();
        String data = "{\"productId\":\"urban_pack1\"}";
        // An owned purchase with a signature that does not verify is offered by the store before
        // the screen opens.
        store.addOwned(data, "AAAA"); // firma falsa
        LiveWP_GallerySettingsGoogle settings = open();
        assertTrue(settings.billing.isSetupDone());
        // The screen's own inventory query skips this purchase, so the pack's bought flag stays
        // false.
        assertFalse(TypePacchetti.urban_pack1.getAcquistato()); // la chiave resta nascosta: nessun acquisto passa

        // A fresh RSA key pair signs only the toys_pack1 data with SHA1withRSA, so a helper given
        // this public key can verify that purchase and no other.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update("{\"productId\":\"toys_pack1\"}".getBytes());
        store.addOwned("{\"productId\":\"toys_pack1\"}", Base64.encodeToString(signer.sign(), Base64.DEFAULT));
        IabHelper helper = new IabHelper(settings, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT));
        // prepare and startSetup come first, and one frame runs before queryInventory, so that the
        // setup can complete before the inventory is queried.
        helper.prepare();
        helper.startSetup(result -> { });
        AndroidHost.frames(1);
        Inventory inv = helper.queryInventory(false, null);
        // The private purchases map is read by reflection: of the two owned items only the
        // correctly signed toys_pack1 survives.
        assertEquals(java.util.Set.of("toys_pack1"), ((java.util.Map) AndroidHost.field(inv, "purchases")).keySet());
        // Response descriptions give the text followed by the numeric code in parentheses.
        assertEquals("articolo gia' posseduto (7)", IabHelper.getResponseDesc(7));
        assertEquals("firma non valida (-1003)", IabHelper.getResponseDesc(-1003));
    }

    @Test
    public void theRateDialogShowsWhenDueAndEachButtonStoresItsChoice() throws Exception {
        store = AndroidHost.billing();
        SharedPreferences rate = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // One previous launch with the first launch right now is not enough: no dialog appears,
        // and opening raises the count to 2.
        rate.edit().putLong("launch_count", 1).putLong("date_firstlaunch", System.currentTimeMillis()).commit();
        LiveWP_GallerySettingsGoogle settings = open();
        assertEquals(0, ShadowAlertDialog.getShownDialogs().size()); // non ancora
        assertEquals(2, rate.getLong("launch_count", 0));

        // A count of 9 and a first launch one millisecond after the epoch make the dialog due.
        rate.edit().putLong("launch_count", 9).putLong("date_firstlaunch", 1).commit();
        open();
        // "Later" sets remindmelater and resets launch_count to 0.
        AndroidHost.press(DialogInterface.BUTTON_NEUTRAL); // Later
        assertTrue(rate.getBoolean("remindmelater", false));
        assertEquals(0, rate.getLong("launch_count", -1));

        rate.edit().putLong("launch_count", 9).putLong("date_firstlaunch", 1).commit();
        open();
        // "No thanks" sets dontshowagain, and after that a further open shows no new dialog.
        AndroidHost.press(DialogInterface.BUTTON_NEGATIVE); // No thanks
        assertTrue(rate.getBoolean("dontshowagain", false));
        int shown = ShadowAlertDialog.getShownDialogs().size();
        open();
        assertEquals(shown, ShadowAlertDialog.getShownDialogs().size());

        // Clearing dontshowagain with a high count makes the dialog due again; date_firstlaunch is
        // still the old value written above.
        rate.edit().putBoolean("dontshowagain", false).putLong("launch_count", 9).commit();
        open();
        // "Rate now" opens the market page for this package and also sets dontshowagain.
        AndroidHost.press(DialogInterface.BUTTON_POSITIVE); // Rate now
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + settings.getPackageName(), page.getDataString());
        assertTrue(rate.getBoolean("dontshowagain", false));
    }
}
