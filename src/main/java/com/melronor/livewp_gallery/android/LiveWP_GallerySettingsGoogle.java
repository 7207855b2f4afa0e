/*
 * Settings screen for the wallpaper. On creation it runs the rate-prompt manager, captures the
 * renderer's reload callback and opens the libGDX preferences store. It also defaults the photo
 * directory to the public camera folder, starts billing setup and inflates the preference XML into
 * the same named store. Finally it attaches handlers to whichever keys exist. Those handler
 * classes read this activity's package-private fields directly. On destroy it flushes the
 * preferences and then invokes the captured reload callback. Purchase results come back through
 * onActivityResult and are routed to the billing helper.
 */
package com.melronor.livewp_gallery.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.melronor.livewp_gallery.LiveWP_Gallery;
import com.melronor.livewp_gallery.android.google.BuyHelper;
import com.melronor.livewp_gallery.texture.LoadCallback;

public class LiveWP_GallerySettingsGoogle extends PreferenceActivity {

    private final String logTag = "LiveWP_GallerySettings";
    /**
     * The listener classes in this package read context, billing, prefs and photoDir directly.
     */
    Context context;
    BuyHelper billing;
    Preferences prefs;
    String photoDir;

    private LoadCallback reloadListener;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.rate.RateDialogManager.init(this);
        app.rate.RateDialogManager.showNeverButton();
        app.rate.RateDialogManager.showLaterButton();
        app.rate.RateDialogManager.showRateButton();
        app.rate.RateDialogManager.countLaunch();
        app.rate.RateDialogManager.showIfNeeded();
        app.rate.RateDialogManager.setLinkProvider(new app.rate.PlayStoreLinkProvider());

        // Captured once here. onDestroy calls it without a null check, so a value must already be
        // assigned on LiveWP_Gallery when this screen opens.
        reloadListener = LiveWP_Gallery.reloadListener;

        context = this;
        // Same store name as the shared preferences set below, so values written through prefs and
        // values written by the preference widgets end up in one file.
        prefs = Gdx.app.getPreferences("preferences");

        // Always the public DCIM path. The stored photo_dir value is not read here, so the chooser
        // opens at DCIM each time.
        photoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();

        billing = new BuyHelper(this, prefs);
        // Setup starts before the widgets exist. The pack change listener starts it again if it
        // has not finished by the time a paid pack is picked.
        billing.startSetup();

        // Must come before addPreferencesFromResource so the inflated widgets bind to the
        // "preferences" file rather than the default one.
        getPreferenceManager().setSharedPreferencesName("preferences");
        addPreferencesFromResource(R.xml.preferences);
        // With false, the XML defaults are written only if this method has never been called
        // before, so later user changes are not overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        setTitle(getResources().getString(R.string.app_name) + " - " + "GOOGLE PLAY");

        // Each key is looked up before wiring because the XML may lack it; a missing key simply
        // leaves that preference without a handler.
        if (findPreference("open_other_apss_win") != null) {
            findPreference("open_other_apss_win").setOnPreferenceClickListener(new OpenOtherAppsClickListener(this));
        }
        if (findPreference("igndelete") != null) {
            findPreference("igndelete").setOnPreferenceClickListener(new IgnoreDeleteClickListener(this));
        }
        if (findPreference("selfolder") != null) {
            findPreference("selfolder").setOnPreferenceClickListener(new FolderPickClickListener(this));
        }
        if (findPreference("modulo") != null) {
            findPreference("modulo").setOnPreferenceChangeListener(new PackPreferenceChangeListener(this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billing = null;
        // Flushed before the reload callback runs, so the callback sees the persisted values.
        prefs.flush();
        reloadListener.onComplete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Gdx.app.log(logTag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // data may be null, e.g. when the purchase flow is cancelled
        int responseCode = data != null ? data.getIntExtra("RESPONSE_CODE", 0) : 0;
        String purchaseData = data != null ? data.getStringExtra("INAPP_PURCHASE_DATA") : null;
        String dataSignature = data != null ? data.getStringExtra("INAPP_DATA_SIGNATURE") : null;

        Gdx.app.log(logTag, "responseCode: " + responseCode + "\npurchaseData: " + purchaseData + "\ndataSignature: " + dataSignature);
        // Pass on the activity result to the helper for handling
        if (billing.getIabHelper() != null) {
            // The helper returns false for results it does not own, and those go to the default
            // handling. When getIabHelper is null, the result is neither handled nor passed to
            // super.
            if (!billing.getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to in-app
                // billing...
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Gdx.app.log(logTag, "onActivityResult handled by IABUtil.");
            }
        }
    }
}
