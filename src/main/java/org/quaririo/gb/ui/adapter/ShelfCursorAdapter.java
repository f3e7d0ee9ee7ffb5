/*
 * Binds the shelves cursor to the app's item_bookshelf drawer rows, putting each shelf's title and
 * volumeCount into the row's two TextViews.
 */
package org.quaririo.gb.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.quaririo.gb.R;

/**
 * A drawer row per shelf: its title and how many volumes it holds.
 */
public class ShelfCursorAdapter extends CursorAdapter {

    public ShelfCursorAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates without attaching; bindView fills the row, and the adapter reuses it for other
        // shelves.
        return LayoutInflater.from(context).inflate(R.layout.item_bookshelf, parent, false);
    }

    /**
     * volumeCount is read with getString, so the INTEGER column shows as its decimal text; for
     * example, 12 shows as "12".
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.item_bookshelf_title)).setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        ((TextView) view.findViewById(R.id.item_bookshelf_count)).setText(cursor.getString(cursor.getColumnIndexOrThrow("volumeCount")));
    }
}
