/*
 * Holds one translation bundle at a time; setLanguage must run before translate, since bundle
 * starts unset.
 */
package com.melronor.livewp_gallery.texture;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.Locale;

/**
 * Traduzioni dei messaggi da assets/i18n/strings*.properties; una lingua senza file usa la base
 * inglese.
 */
public final class ScrollLayer {
    private I18NBundle bundle;

    public final void setLanguage(String code) {
        // The Locale carries only a language, such as "it", with no country.
        bundle = I18NBundle.createBundle(Gdx.files.internal("i18n/strings"), new Locale(code));
    }

    public final String translate(String key) {
        return bundle.get(key);
    }
}
