/*
 * Guards the content-pack selector. A new value is accepted only if it names a pack that is free
 * or already bought; it is then also written to the libGDX preferences. Choosing an unbought pack
 * starts the in-app purchase flow, or restarts billing setup if setup is unfinished, and rejects
 * the change. The widget therefore keeps its previous value.
 */
package com.melronor.livewp_gallery.android;

import android.app.Activity;
import android.preference.Preference;

import com.badlogic.gdx.Gdx;
import com.melronor.livewp_gallery.enums.TypePacchetti;

final class PackPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    final LiveWP_GallerySettingsGoogle settings;

    PackPreferenceChangeListener(final LiveWP_GallerySettingsGoogle source) {
        this.settings = source;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        Gdx.app.log("prefs", "newValue: " + newValue);

        // A value that matches no pack's sku name falls through to the final return false, so
        // unknown values are rejected.
        for (TypePacchetti pacco : settings.billing.billingService.getPacks()) {
            if (pacco.getSkuname().equals(newValue)) {
                if (pacco.isFree() || pacco.getAcquistato()) {
                    settings.prefs.putString("modulo", pacco.getSkuname());
                    settings.prefs.flush();
                    return true;
                } else if (!pacco.getAcquistato()) {
                    // The purchase flow is launched only once billing setup has completed;
                    // otherwise setup is restarted and the user must pick again.
                    if (settings.billing.isSetupDone() == true) {
                        settings.billing
                                .getIabHelper()
                                .launchPurchaseFlow((Activity) settings.context,
                                        pacco.toString(),
                                        "inapp", pacco.getSkucode(),
                                        settings.billing.purchaseListener,
                                        pacco.getSkuname());
                    } else {
                        settings.billing.startSetup();
                    }
                    // Rejected in both branches: the stored pack stays unchanged while a purchase
                    // or setup is pending.
                    return false;
                }
            }
        }
        return false;
    }
}
