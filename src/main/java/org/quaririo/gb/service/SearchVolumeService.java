/*
 * Runs a Google Books volume search and stores up to 30 hits under the shelf id "-100", which
 * SearchResultActivity shows through BooksFragment. onHandleIntent wraps the work in restart and
 * finished local broadcasts. A static flag lets other components ask whether a search is under
 * way.
 */
package org.quaririo.gb.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.api.services.books.Books;
import com.google.api.services.books.model.Volume;
import com.google.api.services.books.model.Volumes;

import java.io.IOException;
import java.util.List;

import org.quaririo.gb.util.Logger;
import org.quaririo.gb.util.FetchResult;
import org.quaririo.gb.util.ShelfUtils;
import org.quaririo.gb.entity.SearchQuery;

public class SearchVolumeService extends IntentService {

    /**
     * Set for each handled intent and cleared only in onDestroy, which IntentService reaches after
     * its queue is empty; volatile so that reads from other threads see the latest value.
     */
    private static volatile boolean searching = false;

    public SearchVolumeService() {
        super("SearchVolumeService");
    }

    final FetchResult searchVolumes(Books books, SearchQuery searchQuery) throws IOException {

        Context context = getApplicationContext();
        // Clear old search results
        ShelfUtils.clearVolumes(context, "-100");

        Books.Volumes.List query = books.volumes().list(searchQuery.getQuery());

        query.setFields(ShelfUtils.VOLUME_FIELDS);
        query.setMaxResults(30L);
        // The download, library restriction and filter settings are passed on from the query
        // object as they are.
        query.setDownload(searchQuery.getDownload());
        query.setLibraryRestrict(searchQuery.getLibraryRestrict());
        query.setFilter(searchQuery.getFilter());

        Volumes allVolumes = query.execute();

        List<Volume> volumes = allVolumes.getItems();

        ShelfUtils.saveVolumes(context, volumes, "-100");

        return new FetchResult();
    }


    public static boolean isSearching() {
        return searching;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        searching = false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Set before the null check, so an intent without a query still marks a search as running
        // until the service is destroyed.
        searching = true;
        SearchQuery searchQuery = intent.getParcelableExtra("EXTRA_SEARCH_QUERY");
        if (searchQuery == null) {
            return;
        }


        Logger.debug("SearchVolumeService", "Start searching volumes for query: " + searchQuery);

        Intent restartIntent =
                new Intent("ACTION_SEARCH_VOLUMES_RESTARTED");

        LocalBroadcastManager.getInstance(this).sendBroadcast(restartIntent);
        // Do actual work here
        ShelfUtils.runTask(this, new SearchVolumesTask(this, searchQuery));

        Logger.debug("SearchVolumeService", "Searching volumes finished.");

        Intent finishIntent =
                new Intent(restartIntent).setAction("ACTION_SEARCH_VOLUMES_FINISHED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(finishIntent);
    }
}
