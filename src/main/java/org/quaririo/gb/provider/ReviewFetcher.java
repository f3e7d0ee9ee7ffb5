/*
 * Looks up a stored volume's isbn column through ProviderQueries.readColumn, then starts
 * FetchReviewsService with both the ISBN and the volume's gbId as extras.
 */
package org.quaririo.gb.provider;

import android.content.Context;
import android.content.Intent;

import org.quaririo.gb.service.FetchReviewsService;

/**
 * Starts the reviews fetch for a stored volume, by its ISBN.
 */
public class ReviewFetcher {
    private final Context context;

    private ReviewFetcher(Context context) {
        this.context = context;
    }

    public static ReviewFetcher getInstance(Context context) {
        // Holds the application context, so a fetch started from an activity does not keep that
        // activity.
        return new ReviewFetcher(context.getApplicationContext());
    }

    public void fetchReviews(String volumeGbId) {
        // Null when the volume is not stored or has no ISBN; the service is started either way,
        // with whatever value this holds.
        String isbn = ProviderQueries.readColumn(context, VolumeContract.CONTENT_URI, "isbn", volumeGbId);
        Intent intent = new Intent(context, FetchReviewsService.class);
        intent.putExtra("EXTRA_VOLUME_ISBN", isbn);
        intent.putExtra("EXTRA_VOLUME_GB_ID", volumeGbId);
        context.startService(intent);
    }
}
