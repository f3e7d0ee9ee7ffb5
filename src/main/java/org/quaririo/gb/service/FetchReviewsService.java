/*
 * Keeps a per-volume cache of Goodreads reviews in the review content provider, fetching them
 * again when the stored rows are older than a week or absent. Each intent carries an ISBN and a
 * volume id, and the volume id is kept in a field so every broadcast can carry it. The handler
 * checks the cached rows and deletes stale ones. It then fetches the reviews, turns each into
 * ContentValues, bulk-inserts them and announces the end with a local broadcast.
 */
package org.quaririo.gb.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.List;

import org.quaririo.gb.AppPreferences;
import org.quaririo.gb.util.Logger;
import org.quaririo.gb.util.ShelfUtils;
import org.quaririo.gb.http.GoodreadsService;
import org.quaririo.gb.http.entity.GoodreadsBook;
import org.quaririo.gb.http.entity.Review;
import org.quaririo.gb.provider.ReviewContract;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public class FetchReviewsService extends IntentService {

    /**
     * Both fields are overwritten at the start of each handled intent. IntentService handles
     * intents one at a time on its worker thread, so broadcasts sent during handling carry the
     * current intent's volume id.
     */
    private String isbn;
    private String volumeGbId;

    public FetchReviewsService() {
        super("FetchReviesService");
    }

    /**
     * Sends a local broadcast with the given action and the current volumeGbId as
     * EXTRA_VOLUME_GB_ID, so receivers can tell which volume's reviews changed; setAction repeats
     * the action the constructor already set.
     */
    public void broadcastAction(String acton) {

        Intent broadcastIntent = new Intent(acton);

        broadcastIntent.putExtra("EXTRA_VOLUME_GB_ID", volumeGbId);

        broadcastIntent.setAction(acton);

        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(broadcastIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        isbn = intent.getStringExtra("EXTRA_VOLUME_ISBN");
        volumeGbId = intent.getStringExtra("EXTRA_VOLUME_GB_ID");

        // Both extras are required: the ISBN is sent to Goodreads and the volume id keys the
        // stored rows. Missing either ends handling with no broadcast.
        if (Strings.isNullOrEmpty(isbn) || Strings.isNullOrEmpty(volumeGbId)) {
            return;
        }

        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = null;
        // Starts true so that a volume with no stored rows, or a null cursor, goes straight to
        // fetching.
        boolean refreshReviews = true;
        try {
            cursor = contentResolver.query(ReviewContract.CONTENT_URI, null, "volumeId=?", new String[]{volumeGbId}, null);
            if (cursor != null && cursor.moveToFirst()) {

                // Only the first matching row's insert time is checked; the rows of one fetch get
                // times taken within the same loop, so the first row stands for the batch.
                long dateInserted = cursor.getLong(cursor.getColumnIndexOrThrow("dateInserted"));

                // Cached reviews stay valid for one week
                if (dateInserted + 604800000L <= System.currentTimeMillis()) {
                    refreshReviews = true;
                    Logger.debug("FetchReviesService", "Reviews are outdated -> clearing reviews..");
                    // Stale rows are removed before the fetch so the new bulk insert does not sit
                    // beside them, and the restart broadcast lets listeners drop what they show.
                    contentResolver.delete(ReviewContract.CONTENT_URI, "volumeId=?", new String[]{volumeGbId});

                    broadcastAction("ACTION_REVIEWS_FETCHING_RESTART");
                } else {
                    refreshReviews = false;

                    Logger.debug("FetchReviesService", "Reviews are cached and valid -> do not refresh");
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // A valid cache ends handling here, without the ended broadcast.
        if (!refreshReviews) {
            return;
        }

        Logger.debug("FetchReviesService", "Fetching reviews for isbn: " + isbn);

        // The endpoint comes from app preferences and falls back to the public Goodreads host when
        // none is stored.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(AppPreferences.get(this).getString("org.quaririo.gb.GOODREADS_ENDPOINT", "https://www.goodreads.com"))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .build();

        GoodreadsService goodreadsService = restAdapter.create(GoodreadsService.class);

        try {
            GoodreadsBook goodreadsBook = goodreadsService.listReviews(isbn);
            if (goodreadsBook != null && goodreadsBook.getReviews() != null) {
                List<Review> reviews = goodreadsBook.getReviews();

                // One ContentValues is reused and cleared for each review, then copied into the
                // list; the clear keeps a previous review's userName and userUrl out of a row
                // whose user is null.
                ContentValues reviewValues = new ContentValues();

                List<ContentValues> values = Lists.newArrayList();
                for (Review review : reviews) {

                    // For example "<p>Great&nbsp;read</p>" becomes " Great read ": the first
                    // replace turns both tags into spaces, the third finds no '>' left, and the
                    // non-breaking space entity becomes a plain space.
                    String body = review.getBody();
                    if (!Strings.isNullOrEmpty(body)) {
                        // Dot does not match newlines, so a tag split across lines is removed in
                        // steps. "<b\n" goes in the second replace, and the third drops everything
                        // up to the first leftover '>'. Both "&amp;" and "&nbsp;" become a space.
                        // A null or empty body is stored as is.
                        body = body
                                .replaceAll("<(.*?)>", " ")
                                .replaceAll("<(.*?)\n", " ")
                                .replaceFirst("(.*?)>", " ")
                                .replaceAll("&nbsp;", " ")
                                .replaceAll("&amp;", " ");
                    }
                    reviewValues.clear();
                    reviewValues.put("gbId", review.getGrId());
                    reviewValues.put("rating", review.getRating());
                    reviewValues.put("url", review.getUrl());
                    reviewValues.put("body", body);
                    // Every row gets its own insert time; the next intent for this volume compares
                    // the first row's time with the one-week limit.
                    reviewValues.put("dateInserted", System.currentTimeMillis());
                    reviewValues.put("spoilerFlag", ShelfUtils.toInt(review.isSpoilerFlag()));
                    reviewValues.put("volumeId", volumeGbId);
                    if (review.getUser() != null) {
                        reviewValues.put("userName", review.getUser().getName());
                        reviewValues.put("userUrl", review.getUser().getUrl());
                    }
                    reviewValues.put("votes", review.getVotes());
                    values.add(new ContentValues(reviewValues));
                }

                ContentValues[] reviewContentValues = values.toArray(new ContentValues[values.size()]);

                contentResolver.bulkInsert(ReviewContract.CONTENT_URI, reviewContentValues);

            }
        } catch (RetrofitError e) {
            // A request failure is only logged, and handling still reaches the ended broadcast.
            // Nothing is stored, so the next intent for this volume fetches again.
            Logger.error("FetchReviesService", "Failed to fetch reviews: " + e.getMessage());
        }

        broadcastAction("ACTION_REVIEWS_FETCHING_ENDED");

    }
}
