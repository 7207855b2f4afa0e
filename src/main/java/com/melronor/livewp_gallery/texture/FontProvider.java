package com.melronor.livewp_gallery.texture;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

public interface FontProvider {
    /**
     * Returns a font meant to render the characters given in chars.
     */
    BitmapFont getFont(String chars);
    String getName();
}
