/*
 * Holds the app's Books API plumbing and shared helpers. runTask signs a Books client in with the
 * stored account's OAuth token and runs a BooksTask on it synchronously, so it must be called off
 * the main thread, as addToShelf does with an AsyncTask. saveVolumes replaces a shelf's local
 * membership with a fetched list and stores each volume's fields. addToShelf mirrors one remote
 * add in the local link table. The rest are small helpers for platform checks, shelf ids, scanning
 * and navigation.
 */
package org.quaririo.gb.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NavUtils;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.books.Books;
import com.google.api.services.books.BooksScopes;
import com.google.api.services.books.model.Volume;
import com.google.common.base.Joiner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.quaririo.gb.AppPreferences;
import org.quaririo.gb.provider.VolumeContract;
import org.quaririo.gb.provider.VolumeShelfContract;
import org.quaririo.gb.ui.SearchActivity;

/**
 * Books API access, the local copy of the volumes on each shelf, and the helpers the screens share.
 */
public class ShelfUtils {

    /**
     * Set once at class load from the device's API level. The next two flags derive from it, one
     * equal to it and one its inverse.
     */
    public static final boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    public static final boolean SUPPORTS_ACTIVITY_TRANSITIONS = isLollipop;
    public static final boolean needsRootRelayout = !isLollipop;

    /**
     * The Books API fields that saveVolumes reads.
     */
    public static final String VOLUME_FIELDS =
            "totalItems,items(id,volumeInfo(title,authors,averageRating,industryIdentifiers,imageLinks))";

    /**
     * The OAuth scope of the Books token, as the account holds it.
     */
    public static final String BOOKS_SCOPE = "oauth2:" + BooksScopes.BOOKS;

    /**
     * Runs the task with a Books client signed in as the stored account. A failure is logged.
     */
    public static void runTask(Context context, BooksTask task) {
        // Read on every call, so a newly saved account name takes effect with the next task.
        String accountName = AppPreferences.get(context).getString("org.quaririo.gb.ACC_ACCOUNT_NAME", null);
        try {
            // Blocks for network I/O. A GoogleAuthException, including the user-recoverable kind
            // that needs consent, is only logged by the catch below.
            final String token = GoogleAuthUtil.getToken(context, accountName, BOOKS_SCOPE);
            // The root URL comes from preferences when one is stored, otherwise the library's
            // default, so a stored value sends every call to that endpoint.
            Books books = new Books.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), new HttpRequestInitializer() {
                @Override
                public void initialize(HttpRequest request) {
                    // The initializer runs for every request this client makes, so each one
                    // carries the token as a Bearer Authorization header.
                    request.getHeaders().setAuthorization("Bearer " + token);
                }
            }).setApplicationName("org.quaririo.gb")
                    .setRootUrl(AppPreferences.get(context).getString("org.quaririo.gb.BOOKS_ROOT_URL", Books.DEFAULT_ROOT_URL))
                    .build();
            // The task's FetchResult is not used; callers see only what the task itself stored.
            task.run(books);
        } catch (IOException | GoogleAuthException e) {
            Logger.error("ShelfUtils", "Books API task failed: " + e);
        }
    }

    /**
     * Stores the volumes and makes them exactly the ones on the shelf. A null list saves none.
     */
    public static void saveVolumes(Context context, List<Volume> volumes, String shelfId) {
        ContentResolver contentResolver = context.getContentResolver();
        // Runs first, even when volumes is null, so a fetch that returns no items leaves the shelf
        // empty locally.
        clearVolumes(context, shelfId);
        if (volumes != null) {
            List<ContentValues> volumeValues = new ArrayList<ContentValues>();
            List<ContentValues> shelfValues = new ArrayList<ContentValues>();
            for (Volume volume : volumes) {
                Volume.VolumeInfo info = volume.getVolumeInfo();
                ContentValues values = new ContentValues();
                // gbId is stored even when volumeInfo is missing, so such a volume still gets a
                // row holding only its id.
                values.put("gbId", volume.getId());
                if (info != null) {
                    values.put("title", info.getTitle());
                    // Authors are joined into one string; ["A. Writer", "B. Writer"] becomes "A.
                    // Writer, B. Writer", and a missing list stores NULL.
                    values.put("authors", info.getAuthors() == null ? null : Joiner.on(", ").join(info.getAuthors()));
                    // Stored under the table's avarageRating column name, which BookCursorAdapter
                    // reads back.
                    values.put("avarageRating", info.getAverageRating());
                    if (info.getImageLinks() != null) {
                        values.put("smallThumbnail", info.getImageLinks().getSmallThumbnail());
                        values.put("thumbnail", info.getImageLinks().getThumbnail());
                    }
                    if (info.getIndustryIdentifiers() != null && !info.getIndustryIdentifiers().isEmpty()) {
                        // Only the first industry identifier is kept, whatever its type;
                        // ReviewFetcher later reads this column as the ISBN.
                        values.put("isbn", info.getIndustryIdentifiers().get(0).getIdentifier());
                    }
                }
                volumeValues.add(values);
                // One link row per volume ties it to this shelf, keyed by the volume's gbId.
                ContentValues member = new ContentValues();
                member.put("shelfId", shelfId);
                member.put("volumeId", volume.getId());
                shelfValues.add(member);
            }
            // Volumes go in before their links, with one bulkInsert call per table.
            contentResolver.bulkInsert(VolumeContract.CONTENT_URI, volumeValues.toArray(new ContentValues[0]));
            contentResolver.bulkInsert(VolumeShelfContract.CONTENT_URI, shelfValues.toArray(new ContentValues[0]));
        }
        // Observers of the volumes URI are notified even when nothing was inserted, so a cleared
        // shelf also refreshes.
        contentResolver.notifyChange(VolumeContract.CONTENT_URI, null);
    }

    /**
     * Takes every volume off the shelf locally.
     */
    public static void clearVolumes(Context context, String shelfId) {
        // Deletes only link rows; the volume rows themselves stay in the volumes table.
        context.getContentResolver().delete(VolumeShelfContract.CONTENT_URI, "shelfId=?", new String[]{shelfId});
    }

    /**
     * Adds the volume to the shelf on the Books API, off the main thread, and records it locally.
     */
    public static void addToShelf(Context context, final String shelfId, final String volumeId) {
        // The application context is captured instead of the caller's, so the background work does
        // not keep an activity.
        final Context appContext = context.getApplicationContext();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                runTask(appContext, new BooksTask() {
                    @Override
                    public FetchResult run(Books books) throws IOException {
                        // If this remote call throws, the local link below is not written, and
                        // runTask logs the error.
                        books.mylibrary().bookshelves().addVolume(shelfId, volumeId).execute();
                        ContentValues member = new ContentValues();
                        member.put("shelfId", shelfId);
                        member.put("volumeId", volumeId);
                        appContext.getContentResolver().bulkInsert(VolumeShelfContract.CONTENT_URI, new ContentValues[]{member});
                        // Observers of the link URI are told once the local row is in place.
                        appContext.getContentResolver().notifyChange(VolumeShelfContract.CONTENT_URI, null);
                        return new FetchResult();
                    }
                });
                return null;
            }
        }.execute();
    }

    /**
     * Maps true to 1 and false to 0, the form that INTEGER flag columns hold.
     */
    public static int toInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * The shelves a user can add books to: 0, 2, 3, 4 and the custom ones above 1000.
     */
    public static boolean isScanAvailable(String shelfId) {
        try {
            int id = Integer.parseInt(shelfId);
            // For example, "3" and "1001" give true, while "1" and "1000" give false; null or a
            // non-numeric id such as "abc" throws NumberFormatException and gives false.
            return id == 0 || (id >= 2 && id <= 4) || id > 1000;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Opens the search screen in scan mode; the book found is added to the given shelf.
     */
    public static void startScan(Activity activity, String shelfId) {
        // The shelf id is passed as given; callers can test it first with isScanAvailable.
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("org.quaririo.gb.EXTRA_SCAN_EAN", true);
        intent.putExtra("org.quaririo.gb.EXTRA_SCAN_EAN_FOR_SHELF", shelfId);
        activity.startActivity(intent);
    }

    public static void navigateUp(Activity activity) {
        // Goes to the parent activity declared in the manifest within the current task, finishing
        // this one.
        NavUtils.navigateUpFromSameTask(activity);
    }
}
