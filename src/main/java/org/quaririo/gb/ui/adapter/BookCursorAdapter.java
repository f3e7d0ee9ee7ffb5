/*
 * Binds the volumes cursor to two-line rows of the platform's simple_list_item_2 layout. The
 * cursor must include title, authors and avarageRating columns, because getColumnIndexOrThrow
 * throws when one is missing.
 */
package org.quaririo.gb.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A row per volume: its title, then its authors and average rating.
 */
public class BookCursorAdapter extends CursorAdapter {

    public BookCursorAdapter(Context context, Cursor cursor, int flags, Fragment fragment) {
        super(context, cursor, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with attachToRoot false, because the list adds the row itself.
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String authors = cursor.getString(cursor.getColumnIndexOrThrow("authors"));
        // Holds the rating's column index, not its value. A NULL rating shows only the authors;
        // otherwise authors "A, B" with 3.5 show "A, B (3.5)".
        int rating = cursor.getColumnIndexOrThrow("avarageRating");
        ((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        ((TextView) view.findViewById(android.R.id.text2)).setText(
                cursor.isNull(rating) ? authors : authors + " (" + cursor.getDouble(rating) + ")");
    }
}
