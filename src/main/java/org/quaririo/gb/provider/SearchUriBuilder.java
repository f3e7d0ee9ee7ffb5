package org.quaririo.gb.provider;

import android.content.Context;
import android.database.Cursor;

public class SearchUriBuilder {

    /**
     * Selects the volumes on one shelf; the shelf id is the selection's one argument.
     */
    public static String buildSelection(String shelfId) {
        return "gbId IN (SELECT volumeId FROM group_volume_shelf WHERE shelfId = ?)";
    }

    public static String getShelfTitle(Context context, String shelfId) {
        Cursor cursor = context.getContentResolver().query(BookshelfContract.CONTENT_URI, new String[]{"title"},
                "gbId = ?", new String[]{shelfId}, null);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
