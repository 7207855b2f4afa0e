package com.melronor.livewp_gallery.texture;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

public interface FontProvider {
    /**
     * Returns the font read from the TrueType file with the given name.
     */
    BitmapFont getFont(String name);
    String getLanguage();
}
