/*
 * Refreshes the stored volumes of one Google Books shelf. onHandleIntent reads the shelf id, sends
 * a restart broadcast, runs a FetchVolumesTask through ShelfUtils.runTask and sends a finished
 * broadcast. fetchVolumes lists the shelf, saves its volumes under that shelf id and stamps the
 * shelf row with the refresh time.
 */
package org.quaririo.gb.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.common.base.Strings;
import com.google.api.services.books.Books;
import com.google.api.services.books.model.Volume;
import com.google.api.services.books.model.Volumes;

import java.io.IOException;
import java.util.List;

import org.quaririo.gb.util.Logger;
import org.quaririo.gb.util.FetchResult;
import org.quaririo.gb.util.ShelfUtils;
import org.quaririo.gb.provider.BookshelfContract;

public class FetchVolumesService extends IntentService {

    public FetchVolumesService() {
        super("FetchBooksService");
    }

    final FetchResult fetchVolumes(Books books, String shelfId) throws IOException {
        Books.Mylibrary.Bookshelves.Volumes.List volumeList = books.mylibrary().bookshelves().volumes().list(shelfId);
        volumeList.setFields(ShelfUtils.VOLUME_FIELDS);
        // Up to 1000 volumes come back in one request, limited to the fields in
        // ShelfUtils.VOLUME_FIELDS.
        volumeList.setMaxResults(1000L);
        Volumes allVolumes = volumeList.execute();

        List<Volume> volumes = allVolumes.getItems();

        ShelfUtils.saveVolumes(this, volumes, shelfId);

        // Finally update last fetch time
        ContentResolver contentResolver = getContentResolver();
        ContentValues values = new ContentValues();
        // Reached only when the list and the save succeed; an IOException leaves the shelf's
        // previous lastBooksRefetched in place.
        values.put("lastBooksRefetched", System.currentTimeMillis());

        contentResolver.update(
                BookshelfContract.CONTENT_URI,
                values,
                "gbId=?",
                new String[]{shelfId});


        return new FetchResult();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String shelfId = intent.getStringExtra("EXTRA_SHELF_ID");
        if (Strings.isNullOrEmpty(shelfId)) {
            return;
        }

        Logger.debug("FetchBooksService", "Start fetching books for shelf id: " + shelfId);

        Intent restartIntent =
                new Intent("ACTION_SEARCH_VOLUMES_RESTARTED");
        // SearchVolumeService sends the same two actions with no extras, so receivers use
        // EXTRA_SHELF_ID to tell a shelf refresh from a search.
        restartIntent.putExtra("EXTRA_SHELF_ID", shelfId);

        LocalBroadcastManager.getInstance(this).sendBroadcast(restartIntent);
        // Do actual work here
        ShelfUtils.runTask(this, new FetchVolumesTask(this, shelfId));

        Logger.debug("FetchBooksService", "Stop fetching books for shelf id: " + shelfId);


        Intent finishIntent =
                new Intent(restartIntent).setAction("ACTION_SEARCH_VOLUMES_FINISHED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(finishIntent);
    }
}
