/*
 * Builds a table, filled once at class load, that maps each TypeFilenames ordinal to a fixed case
 * number from 1 to 5.
 */
package com.melronor.livewp_gallery.enums;

/**
 * Tabella che associa l'ordinale di ogni TypeFilenames al suo caso nello switch.
 */

@SuppressWarnings({"UnusedDeclaration", "SpellCheckingInspection"})
final class TypeFilenamesSwitchMap {
    // Indexed by ordinal, but numbered apart from declaration order: mask has ordinal 2 and maps
    // to 4, while background has ordinal 3 and maps to 3.
    static final int[] CASE_BY_ORDINAL;

    static {
        CASE_BY_ORDINAL = new int[TypeFilenames.values().length];

        // If a constant is missing at runtime, its catch leaves that slot at 0 and loading goes
        // on.
        try {
            CASE_BY_ORDINAL[TypeFilenames.atlas_text.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            CASE_BY_ORDINAL[TypeFilenames.atlas_image.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            CASE_BY_ORDINAL[TypeFilenames.background.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            CASE_BY_ORDINAL[TypeFilenames.mask.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }

        try {
            CASE_BY_ORDINAL[TypeFilenames.models.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }

    }
}
