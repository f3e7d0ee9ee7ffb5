/*
 * Tests FetchReviewsService's cache age rule for one volume. Each run puts a cached review with a
 * chosen dateInserted into the provider, starts the service with an ISBN and a volume id, lets
 * AppHost run it, and returns the bodies left for the volume as bracketed strings. A local
 * broadcast receiver records the fetching actions, so a test can tell whether a refetch happened.
 */
package org.quaririo.gb.service;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.quaririo.gb.AppHost;
import org.quaririo.gb.provider.ReviewContract;

public class FetchReviewsServiceTest extends AppHost {
    /**
     * Filled by the receiver that each run registers; JUnit makes a new test instance, and so a
     * new list, for each test.
     */
    private final List<String> actions = new ArrayList<String>();

    /** Caches one review of the volume "tale", inserted the given time ago, then runs the fetch. */
    private String fetchWithCachedRowAged(long age) throws Exception {
        ContentValues cached = new ContentValues();
        cached.put("gbId", 1);
        cached.put("volumeId", "tale");
        cached.put("body", "cached");
        // Back-dates the cached row by age milliseconds from now.
        cached.put("dateInserted", System.currentTimeMillis() - age);
        app.getContentResolver().bulkInsert(ReviewContract.CONTENT_URI, new ContentValues[]{cached});
        IntentFilter filter = new IntentFilter("ACTION_REVIEWS_FETCHING_RESTART");
        filter.addAction("ACTION_REVIEWS_FETCHING_ENDED");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter);
        // The ISBN is passed for the fetch, while the volume id matches the cached rows' volumeId.
        app.startService(new Intent(app, FetchReviewsService.class)
                .putExtra("EXTRA_VOLUME_ISBN", "9780000000011").putExtra("EXTRA_VOLUME_GB_ID", "tale"));
        runServices();
        StringBuilder bodies = new StringBuilder();
        try (Cursor rows = app.getContentResolver().query(ReviewContract.CONTENT_URI, null, "volumeId=?", new String[]{"tale"}, null)) {
            while (rows.moveToNext()) {
                bodies.append('[').append(rows.getString(rows.getColumnIndexOrThrow("body"))).append(']');
            }
        }
        return bodies.toString();
    }

    @Test
    public void freshCacheSkipsTheFetch() throws Exception {
        // 604800000 ms is seven days, so a row one minute younger than that keeps the cache: only
        // the cached body remains and nothing is broadcast.
        assertEquals("[cached]", fetchWithCachedRowAged(604800000L - 60000));
        assertEquals(0, actions.size());
    }

    @Test
    public void weekOldCacheIsClearedAndRefetchedWithoutMarkup() throws Exception {
        // At exactly seven days the cached row is gone and the three fetched reviews replace it;
        // the spacing shown is what is left after the markup is removed.
        assertEquals("[ It was the best of times , and the best of books.]"
                + "[Slow start   a great ending.][The ending gives it  all  away.]", fetchWithCachedRowAged(604800000L));
        // RESTART is broadcast before ENDED, and each is broadcast once.
        assertEquals(List.of("ACTION_REVIEWS_FETCHING_RESTART", "ACTION_REVIEWS_FETCHING_ENDED"), actions);
    }
}
