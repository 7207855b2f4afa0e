/*
 * Supplies the FontProvider with a font rasterized from a TrueType asset, and with the device
 * language code.
 */
package com.melronor.livewp_gallery.android;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.melronor.livewp_gallery.texture.FontProvider;

import java.util.Locale;

/**
 * Font e lingua per il wallpaper; usa solo libGDX e Java, quindi serve anche all'avvio desktop.
 */
public final class AndroidLoader implements FontProvider {

    /**
     * Crea il font dal file TrueType negli assets con il nome dato.
     */
    @Override
    public final BitmapFont getFont(String name) {
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal(name));
        FreeTypeFontParameter parameter = new FreeTypeFontParameter();
        // Each call builds a new 24-pixel font, so calling it twice gives two separate fonts.
        parameter.size = 24;
        BitmapFont font = generator.generateFont(parameter);
        // Disposing the generator right after generateFont frees the FreeType data; the returned
        // BitmapFont stays usable, and the caller must dispose it.
        generator.dispose();
        return font;
    }

    /**
     * Codice della lingua del dispositivo, ad esempio "it".
     */
    @Override
    public final String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
