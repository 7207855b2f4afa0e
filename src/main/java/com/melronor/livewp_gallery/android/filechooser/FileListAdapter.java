/*
 * List adapter over the chooser's shared entries list. Each row shows the entry's file name with a
 * folder icon to its left.
 */
package com.melronor.livewp_gallery.android.filechooser;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melronor.livewp_gallery.android.R;

import java.io.File;

public final class FileListAdapter extends ArrayAdapter<Object> {
    final BillingHelper dialog;

    public FileListAdapter(BillingHelper dialog) {
        super(dialog.context, android.R.layout.simple_list_item_1,
                dialog.entries);
        this.dialog = dialog;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The base ArrayAdapter inflates or reuses a simple_list_item_1 row, whose root view is a
        // TextView, so the cast holds.
        TextView view = (TextView) super
                .getView(position, convertView, parent);
        // The up entry is a File named "..", so getName labels it in the else branch just like any
        // folder.
        if (dialog.entries.get(position) == null) {
            view.setText("..");
            // Draws the folder icon at its natural size to the left of the text.
            view.setCompoundDrawablesWithIntrinsicBounds(dialog.context.getResources().getDrawable(R.drawable.fileicon_dir),
                    null, null, null);
        } else {
            view.setText(((File) dialog.entries.get(position)).getName());
            view.setCompoundDrawablesWithIntrinsicBounds(dialog.context
                    .getResources().getDrawable(R.drawable.fileicon_dir), null,
                    null, null);
        }
        return view;
    }
}
