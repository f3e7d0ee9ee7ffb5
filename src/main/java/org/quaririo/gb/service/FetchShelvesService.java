/*
 * Mirrors the user's Google Books shelves into the bookshelf content provider by mark and sweep.
 * fetchShelves flags every stored row for deletion, bulk-inserts the fetched shelves with the flag
 * cleared, then deletes the rows whose flag is still set. onHandleIntent wraps the work in restart
 * and finished local broadcasts and hands it to ShelfUtils.runTask.
 */
package org.quaririo.gb.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.api.services.books.Books;
import com.google.api.services.books.model.Bookshelf;
import com.google.api.services.books.model.Bookshelves;

import java.io.IOException;
import java.util.List;

import org.quaririo.gb.util.FetchResult;
import org.quaririo.gb.util.Logger;
import org.quaririo.gb.util.ShelfUtils;
import org.quaririo.gb.provider.BookshelfContract;

import com.google.common.collect.Lists;

public class FetchShelvesService extends IntentService {

    public FetchShelvesService() {
        super("FetchShelvesService");
    }


    /**
     * Takes a Books client from its caller; a failing list request throws IOException before any
     * row is touched. When the reply has no item list, the stored shelves are left unchanged.
     */
    final FetchResult fetchShelves(Books books) throws IOException {
        Bookshelves result = books.mylibrary().bookshelves().list().execute();

        List<Bookshelf> shelves = result.getItems();

        if (shelves != null) {

            ContentResolver contentResolver = getContentResolver();

            ContentValues shelfValues = new ContentValues();
            List<ContentValues> values = Lists.newArrayList();

            // Mark all shelves for deletion; those not refreshed below are deleted afterwards
            shelfValues.put("isDeleteAfterRefreshFlag", ShelfUtils.toInt(true));
            // A null selection flags every row in the table.
            int mergedRows = contentResolver.update(BookshelfContract.CONTENT_URI, shelfValues, null, null);
            Logger.debug("FetchShelvesService", "Shelves rows updated with delete flag: " + mergedRows);

            for (Bookshelf shelf : shelves) {

                shelfValues.clear();
                shelfValues.put("gbId", shelf.getId());
                // Timestamps are stored as the millisecond values of the API's DateTime objects.
                shelfValues.put("created", shelf.getCreated().getValue());
                shelfValues.put("updated", shelf.getUpdated().getValue());
                shelfValues.put("volumesLastUpdated", shelf.getVolumesLastUpdated().getValue());
                shelfValues.put("description", shelf.getDescription());
                shelfValues.put("isDeleteAfterRefreshFlag", ShelfUtils.toInt(false));
                shelfValues.put("selfLink", shelf.getSelfLink());
                shelfValues.put("access", shelf.getAccess());
                shelfValues.put("title", shelf.getTitle());
                shelfValues.put("volumeCount", shelf.getVolumeCount());

                // A copy is added because shelfValues is cleared and refilled for the next shelf.
                values.add(new ContentValues(shelfValues));

            }

            ContentValues[] shelfContentValues = values.toArray(new ContentValues[values.size()]);

            contentResolver.bulkInsert(BookshelfContract.CONTENT_URI, shelfContentValues);

            // Now remove those that were not updated in Bulk insert.
            String[] deleteShelfArgs = new String[]{String.valueOf(ShelfUtils.toInt(true))};
            // The flag is matched as the string form of ShelfUtils.toInt(true), the same value the
            // update above wrote.
            int deleteCount = contentResolver.delete(BookshelfContract.CONTENT_URI, "isDeleteAfterRefreshFlag=?", deleteShelfArgs);

            Logger.debug("FetchShelvesService", "Deleted shelves rows: " + deleteCount);

        }
        return new FetchResult();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.debug("FetchShelvesService", "Start fetching shelves...");

        Intent restartIntent =
                new Intent("ACTION_FETCH_SHELVES_RESTARTED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(restartIntent);

        // Do actual work here
        ShelfUtils.runTask(this, new FetchShelvesTask(this));

        Logger.debug("FetchShelvesService", "Start fetching shelves...");

        Intent finishIntent =
                restartIntent.setAction("ACTION_FETCH_SHLEVES_FINISHED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(finishIntent);
    }
}
