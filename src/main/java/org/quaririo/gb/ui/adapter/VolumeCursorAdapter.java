/*
 * Binds the shelf list for one volume, whose gbId is fixed at construction, to multiple-choice
 * rows. The cursor needs gbId, title and hasVolumeIn columns, such as a query on
 * BookshelfContract's volume-shelves URI gives. A tap on an unchecked row calls
 * ShelfUtils.addToShelf, which runs in the background; this adapter sets the check mark only from
 * hasVolumeIn in bindView.
 */
package org.quaririo.gb.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import org.quaririo.gb.util.ShelfUtils;

/**
 * A row per writable shelf, checked when the volume is on it; choosing an unchecked shelf adds
 * the volume to it.
 */
public class VolumeCursorAdapter extends CursorAdapter {
    private final String volumeGbId;

    public VolumeCursorAdapter(Context context, Cursor cursor, int flags, String volumeGbId) {
        super(context, cursor, flags);
        this.volumeGbId = volumeGbId;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        final CheckedTextView shelf = (CheckedTextView) view.findViewById(android.R.id.text1);
        final String shelfGbId = cursor.getString(cursor.getColumnIndexOrThrow("gbId"));
        shelf.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        // Only the exact text "1" counts as on the shelf; "0", NULL or any other value leaves the
        // row unchecked.
        shelf.setChecked("1".equals(cursor.getString(cursor.getColumnIndexOrThrow("hasVolumeIn"))));
        // A new listener replaces the old one on each bind, so a recycled row acts on the shelf it
        // now shows, not the one it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a checked row does nothing; this adapter only adds volumes to shelves,
                // never removes them.
                if (!shelf.isChecked()) {
                    ShelfUtils.addToShelf(context, shelfGbId, volumeGbId);
                }
            }
        });
    }
}
