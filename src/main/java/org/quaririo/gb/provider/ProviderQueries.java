package org.quaririo.gb.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Selections and single-column reads on the provider's tables.
 */
public class ProviderQueries {

    /**
     * Selects the volumes on one shelf; the shelf id is the selection's one argument.
     */
    public static String buildSelection(String shelfId) {
        return "gbId IN (SELECT volumeId FROM group_volume_shelf WHERE shelfId = ?)";
    }

    public static String getShelfTitle(Context context, String shelfId) {
        return readColumn(context, BookshelfContract.CONTENT_URI, "title", shelfId);
    }

    /**
     * The column of the row with the given gbId, or null when there is no such row.
     */
    static String readColumn(Context context, Uri uri, String column, String gbId) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, "gbId = ?", new String[]{gbId}, null);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
