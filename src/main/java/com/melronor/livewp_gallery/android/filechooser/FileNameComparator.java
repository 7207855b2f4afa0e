/*
 * Orders chooser entries by lowercased file name, so "Music" and "camera" compare as "music" and
 * "camera", and camera comes first. Every element must be a File.
 */
package com.melronor.livewp_gallery.android.filechooser;

import java.io.File;
import java.util.Comparator;

final class FileNameComparator implements Comparator<Object> {
    final BillingHelper dialog;

    FileNameComparator(BillingHelper dialog) {
        super();
        this.dialog = dialog;
    }

    public final int compare(Object o1, Object o2) {
        File f1 = (File) o1;
        File f2 = (File) o2;
        String f1Name = f1.getName();
        String f2Name = f2.getName();
        return f1Name.toLowerCase().compareTo(f2Name.toLowerCase());
    }
}
