package com.melronor.livewp_gallery.enums;

/**
 * The enum Type filenames.
 */
public enum TypeFilenames {
    /**
     * Atlas text type filenames.
     */
    atlas_text,
    /**
     * Atlas image type filenames.
     */
    atlas_image,
    /**
     * Mask type filenames.
     */
    mask,
    /**
     * Background type filenames.
     */
    background,
    /**
     * Models type filenames.
     */
    models;
}
