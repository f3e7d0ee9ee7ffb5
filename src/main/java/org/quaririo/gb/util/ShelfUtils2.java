package org.quaririo.gb.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NavUtils;

import org.quaririo.gb.ui.SearchActivity;

public class ShelfUtils2 {

    public static final boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    public static final boolean SUPPORTS_ACTIVITY_TRANSITIONS = isLollipop;
    public static final boolean needsRootRelayout = !isLollipop;

    /**
     * The Books API fields that ShelfUtils.saveVolumes reads.
     */
    public static final String VOLUME_FIELDS =
            "totalItems,items(id,volumeInfo(title,authors,averageRating,industryIdentifiers,imageLinks))";

    public static int toInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * The shelves a user can add books to: 0, 2, 3, 4 and the custom ones above 1000.
     */
    public static boolean isScanAvailable(String shelfId) {
        try {
            int id = Integer.parseInt(shelfId);
            return id == 0 || (id >= 2 && id <= 4) || id > 1000;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Opens the search screen in scan mode; the book found is added to the given shelf.
     */
    public static void startScan(Activity activity, String shelfId) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("org.quaririo.gb.EXTRA_SCAN_EAN", true);
        intent.putExtra("org.quaririo.gb.EXTRA_SCAN_EAN_FOR_SHELF", shelfId);
        activity.startActivity(intent);
    }

    public static void navigateUp(Activity activity) {
        NavUtils.navigateUpFromSameTask(activity);
    }
}
