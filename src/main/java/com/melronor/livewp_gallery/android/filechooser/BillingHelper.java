/*
 * Builds and shows a folder chooser as soon as it is constructed. entries holds the subdirectories
 * of currentDir, plus a ".." entry when a parent exists, sorted by name; the list adapter and the
 * comparator share that list. Tapping a row moves currentDir up or down and rebuilds the list and
 * its adapter in place. OK reports currentDir's absolute path to the callback, while Cancel closes
 * without reporting. Plain files are never listed, so only a folder can be picked.
 */
package com.melronor.livewp_gallery.android.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.badlogic.gdx.Gdx;
import com.melronor.livewp_gallery.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingHelper
        implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Raw list shared with FileListAdapter and FileNameComparator; loadEntries puts only File
     * objects in it.
     */
    final List entries = new ArrayList();
    final Context context;
    final BillingListener callback;
    private final ListView listView;
    /**
     * Folder being browsed, and also the value reported when OK is pressed.
     */
    File currentDir;

    public BillingHelper(Context context, BillingListener callback, String defaultDir) {
        this.context = context;
        this.callback = callback;
        Resources res = context.getResources();

        // A null default makes the chooser start at the external storage root.
        if (defaultDir != null) {
            this.currentDir = new File(defaultDir);
        } else {
            this.currentDir = Environment.getExternalStorageDirectory();
        }

        loadEntries();

        Gdx.app.log("DirAdapter", "m_entries: " + this.entries);
        Gdx.app.log("DirAdapter", "m_context: " + this.context);
        ListAdapter adapter = new FileListAdapter(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(res.getString(R.string.filechoser_title));

        builder.setAdapter(adapter, this);
        builder.setPositiveButton(res.getString(R.string.ok),
                new ConfirmClickListener(this));
        builder.setNegativeButton(res.getString(R.string.annulla),
                new CancelClickListener(this));
        AlertDialog dialog = builder.create();
        // Setting the list's item listener after create() routes taps to onItemClick instead of
        // the builder's handler, so the dialog stays open while the user navigates.
        this.listView = dialog.getListView();
        this.listView.setOnItemClickListener(this);
        dialog.show();
    }

    private void loadEntries() {
        entries.clear();
        // listFiles returns null when the folder cannot be read; the list then holds at most the
        // ".." entry.
        File[] dirs = this.currentDir.listFiles();

        if (this.currentDir.getParent() != null) {
            // A relative File named ".." marks the up entry. onItemClick recognises it by name and
            // moves to currentDir's parent instead of using this File.
            this.entries.add(new File(".."));
        }

        if (dirs != null) {
            for (File dir : dirs) {
                if (dir.isDirectory()) {
                    entries.add(dir);
                }
            }
        }
        // Ordina il contenuto della lista
        Collections.sort(this.entries, new FileNameComparator(this));
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int which,
                                  long id) {
        // Ignores positions outside the current list.
        if (which >= 0 && which < this.entries.size()) {
            File tempCurrent = null;

            if (((File) this.entries.get(which)).getName().equals("..")) {
                tempCurrent = this.currentDir.getParentFile();
            } else {
                tempCurrent = (File) this.entries.get(which);
            }

            // The new folder is not checked for readability; an unreadable one just shows an empty
            // list or only "..".
            this.currentDir = tempCurrent;
            loadEntries();
            // A new adapter is installed, but it wraps the same entries list that loadEntries has
            // just refilled.
            ListAdapter adapter = new FileListAdapter(this);
            listView.setAdapter(adapter);
        }
    }
}
