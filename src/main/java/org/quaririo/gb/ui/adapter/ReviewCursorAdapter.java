/*
 * Binds the reviews cursor to simple_list_item_2 rows, reading userName, rating and body by column
 * name, so the cursor's projection must include all three.
 */
package org.quaririo.gb.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A row per review: the reviewer and the rating, then the review's text.
 */
public class ReviewCursorAdapter extends CursorAdapter {

    public ReviewCursorAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
    }

    /**
     * The first line joins the reviewer and a rating out of five; for example, userName "reader1"
     * with rating 4 gives "reader1 - 4/5". The second line shows the body unchanged.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(cursor.getColumnIndexOrThrow("userName"))
                + " - " + cursor.getInt(cursor.getColumnIndexOrThrow("rating")) + "/5");
        ((TextView) view.findViewById(android.R.id.text2)).setText(cursor.getString(cursor.getColumnIndexOrThrow("body")));
    }
}
