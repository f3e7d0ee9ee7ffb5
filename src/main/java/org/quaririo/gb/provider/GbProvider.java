/*
 * Exposes the bookshelves, volumes, group_volume_shelf and reviews SQLite tables through a
 * ContentProvider. A static UriMatcher turns each URI into an integer code, and query, insert,
 * update, delete, bulkInsert and getType switch on that code to pick a table and, for single-row
 * codes, an _id filter read from the path. onCreate creates the DatabaseHelper through which the
 * other methods open the database, so they depend on it having run first. Writes call notifyChange
 * on a URI and query registers each cursor on a URI, which is how readers learn of changes.
 */
package org.quaririo.gb.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

import org.quaririo.gb.util.Logger;

/**
 * Content provider for the authority "org.quaririo.gb.provider". Each URI is routed by the integer
 * code it is registered with below.
 */
public class GbProvider extends ContentProvider {
    /**
     * Public list of bookshelves column names for callers; query does not read it, because its own
     * parameter named projection hides this field.
     */
    public static final String[] projection = new String[]{
            "_id",
            "gbId",
            "description",
            "title",
            "isDeleteAfterRefreshFlag",
            "created",
            "updated",
            "volumesLastUpdated",
            "isDeleteAfterRefreshFlag",
            "access",
            "selfLink",
            "lastBooksRefetched",
            "volumeCount"
    };
    /**
     * URIs that match no pattern give UriMatcher.NO_MATCH, which every method below rejects with
     * IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // In these patterns # matches a segment of digits only and * matches any one segment, so
        // bookshelves/12 gives code 2 and bookshelves/volume/abc gives code 8; since a # segment
        // is always digits, the methods below concatenate it into SQL as a number.
        uriMatcher.addURI("org.quaririo.gb.provider", "bookshelves", 1);
        uriMatcher.addURI("org.quaririo.gb.provider", "bookshelves/#", 2);
        uriMatcher.addURI("org.quaririo.gb.provider", "bookshelves/volume/*", 8);
        uriMatcher.addURI("org.quaririo.gb.provider", "volumes", 4);
        uriMatcher.addURI("org.quaririo.gb.provider", "volumes/#", 5);
        uriMatcher.addURI("org.quaririo.gb.provider", "volumeshelf", 6);
        uriMatcher.addURI("org.quaririo.gb.provider", "volumeshelf/#", 7);
        uriMatcher.addURI("org.quaririo.gb.provider", "reviews", 9);
        uriMatcher.addURI("org.quaririo.gb.provider", "reviews/#", 10);
    }

    /**
     * SQLiteQueryBuilder translates each requested column through the map it is given; with a map
     * set, a null projection selects every mapped column and a column missing from the map makes
     * the query throw.
     */
    private static HashMap<String, String> bookshelfProjectionMap;
    private static HashMap<String, String> shelfVolumeProjectionMap;

    static {
        bookshelfProjectionMap = new HashMap<String, String>();
        bookshelfProjectionMap.put("_id", "_id");
        bookshelfProjectionMap.put("gbId", "gbId");
        bookshelfProjectionMap.put("access", "access");
        bookshelfProjectionMap.put("created", "created");
        bookshelfProjectionMap.put("description", "description");
        bookshelfProjectionMap.put("isDeleteAfterRefreshFlag", "isDeleteAfterRefreshFlag");
        bookshelfProjectionMap.put("selfLink", "selfLink");
        bookshelfProjectionMap.put("title", "title");
        bookshelfProjectionMap.put("updated", "updated");
        bookshelfProjectionMap.put("volumeCount", "volumeCount");
        bookshelfProjectionMap.put("lastBooksRefetched", "lastBooksRefetched");
        bookshelfProjectionMap.put("volumesLastUpdated", "volumesLastUpdated");
        shelfVolumeProjectionMap = new HashMap<String, String>();
        // _id is qualified with its table because group_volume_shelf also has an _id column, so a
        // bare _id would be ambiguous in a join of the two.
        shelfVolumeProjectionMap.put("_id", "bookshelves._id");
        shelfVolumeProjectionMap.put("gbId", "gbId");
        shelfVolumeProjectionMap.put("access", "access");
        shelfVolumeProjectionMap.put("created", "created");
        shelfVolumeProjectionMap.put("title", "title");
        shelfVolumeProjectionMap.put("volumeCount", "volumeCount");
        shelfVolumeProjectionMap.put("shelfId", "shelfId");
        shelfVolumeProjectionMap.put("volumeId", "volumeId");
    }

    /**
     * Set once in onCreate and shared by every request; it is null before onCreate runs.
     */
    private DatabaseHelper dbHelper;

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Each input row adds at most one to this count, even when its update touches several
        // existing rows.
        int rowsAffected = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (uriMatcher.match(uri)) {
            case 1:
                Logger.debug("GbProvider", "Bookshelves bulk insert. Values size: " + values.length);
                // The whole batch shares one transaction: if any statement throws, endTransaction
                // runs without setTransactionSuccessful, every row of the batch is rolled back and
                // the exception reaches the caller.
                db.beginTransaction();
                try {
                    for (ContentValues row : values) {
                        // Upsert keyed on gbId: rows already holding that gbId are updated, and an
                        // insert happens only when none matched. E.g. three rows of which one gbId
                        // is stored already give one update plus two inserts and a result of 3. A
                        // row with no gbId binds the text null as the argument.
                        int cnt = db.update("bookshelves", row, "gbId = ?", new String[]{String.valueOf(row.get("gbId"))});
                        // db.insert returns -1 on failure, which leaves the count unchanged; its
                        // second argument names the column SQLite sets to NULL if a row has no
                        // values at all.
                        if (cnt > 0 || db.insert("bookshelves", "gbId", row) != -1) rowsAffected++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case 4:
                Logger.debug("GbProvider", "Volumes bulk insert. Values size: " + values.length);
                db.beginTransaction();
                try {
                    for (ContentValues row : values) {
                        int cnt = db.update("volumes", row, "gbId = ?", new String[]{String.valueOf(row.get("gbId"))});
                        if (cnt > 0 || db.insert("volumes", "gbId", row) != -1) rowsAffected++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case 6:
                Logger.debug("GbProvider", "VolumeShelf bulk insert. Values size: " + values.length);
                db.beginTransaction();
                try {
                    for (ContentValues row : values) {
                        // Link rows have no single key, so the pair of shelfId and volumeId picks
                        // out an existing link to update.
                        int cnt = db.update("group_volume_shelf", row, "shelfId = ? AND volumeId = ?", new String[]{row.getAsString("shelfId"), row.getAsString("volumeId")});
                        if (cnt > 0 || db.insert("group_volume_shelf", "shelfId", row) != -1) rowsAffected++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case 9:
                Logger.debug("GbProvider", "Reviews bulk insert. Values size: " + values.length);
                db.beginTransaction();
                try {
                    for (ContentValues row : values) {
                        int cnt = db.update("reviews", row, "gbId = ?", new String[]{String.valueOf(row.get("gbId"))});
                        if (cnt > 0 || db.insert("reviews", "gbId", row) != -1) rowsAffected++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Of the bulk routes, only reviews notify observers, and they do so once the
                // transaction has committed.
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                // Codes without a bulk route, including every single-row code, throw here before
                // any write, though the writable database has already been opened.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return rowsAffected;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int cnt = 0;
        switch (uriMatcher.match(uri)) {
            case 1:
                // SQLiteDatabase.delete with a null selection removes every row of the table and
                // returns how many it removed.
                cnt = db.delete("bookshelves", selection, selectionArgs);
                break;
            case 2:
                // The _id test comes first and the caller's selection follows after AND, so
                // placeholders in selection still line up with selectionArgs; e.g. bookshelves/7
                // with selection "title = ?" deletes where "_id = 7 AND title = ?".
                String where = "_id = " + uri.getPathSegments().get(1);
                if (selection != null) where = where + " AND " + selection;
                cnt = db.delete("bookshelves", where, selectionArgs);
                break;
            case 4:
                cnt = db.delete("volumes", selection, selectionArgs);
                break;
            case 5:
                String where2 = "_id = " + uri.getPathSegments().get(1);
                if (selection != null) where2 = where2 + " AND " + selection;
                cnt = db.delete("volumes", where2, selectionArgs);
                break;
            case 6:
                cnt = db.delete("group_volume_shelf", selection, selectionArgs);
                break;
            case 7:
                String where3 = "_id = " + uri.getPathSegments().get(1);
                if (selection != null) where3 += " AND " + selection;
                cnt = db.delete("group_volume_shelf", where3, selectionArgs);
                break;
            case 9:
                cnt = db.delete("reviews", selection, selectionArgs);
                break;
            case 10:
                String where4 = "_id = " + uri.getPathSegments().get(1);
                if (selection != null) where4 += " AND " + selection;
                cnt = db.delete("reviews", where4, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers of the request URI are notified after any matched route, even when no row was
        // deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return cnt;
    }

    @Override
    public String getType(Uri uri) {
        // Collection codes get a vnd.android.cursor.dir type and single-row codes a
        // vnd.android.cursor.item type; code 8 has no entry here and so throws like an unknown
        // URI.
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.org.zezi.item";
            case 2:
                return "vnd.android.cursor.item/vnd.org.zezi.item";
            case 4:
                return "vnd.android.cursor.dir/vnd.org.zezi.volume";
            case 5:
                return "vnd.android.cursor.item/vnd.org.zezi.volume";
            case 6:
                return "vnd.android.cursor.dir/vnd.org.zezi.volumeshelf";
            case 7:
                return "vnd.android.cursor.item/vnd.org.zezi.volumeshelf";
            case 9:
                return "vnd.android.cursor.dir/vnd.org.zezi.review";
            case 10:
                return "vnd.android.cursor.item/vnd.org.zezi.review";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Only the collection codes for bookshelves, volumes and volumeshelf pass this check;
        // single-row and unmatched URIs throw before the values or the database are touched.
        if (uriMatcher.match(uri) != 1 && uriMatcher.match(uri) != 4 && uriMatcher.match(uri) != 6)
            throw new IllegalArgumentException("Unknown URI " + uri);

        if (initialValues == null) throw new NullPointerException("ContentValues can not be null");

        ContentValues values = new ContentValues(initialValues);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = 0;
        Uri result = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                rowId = db.insert("bookshelves", "gbId", values);
                // The result URI is the contract's id base with the new rowid appended as the last
                // segment, e.g. rowid 15 adds /15.
                result = ContentUris.withAppendedId(BookshelfContract.CONTENT_ID_URI_BASE, rowId);
                break;
            case 4:
                rowId = db.insert("volumes", "gbId", values);
                result = ContentUris.withAppendedId(VolumeContract.CONTENT_ID_URI_BASE, rowId);
                break;
            case 6:
                // A row that would break a uniqueness constraint is skipped instead of raising an
                // error, and the rowId that comes back is then judged by the check below.
                rowId = db.insertWithOnConflict("group_volume_shelf", "shelfId", values, SQLiteDatabase.CONFLICT_IGNORE);
                result = ContentUris.withAppendedId(VolumeShelfContract.CONTENT_ID_URI_BASE, rowId);
                break;
            case 9:
                rowId = db.insert("reviews", "gbId", values);
                result = ContentUris.withAppendedId(ReviewContract.CONTENT_ID_URI_BASE, rowId);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // db.insert reports failure as -1, so any rowId not above zero skips the notification and
        // ends in SQLException; on success the new row's URI, not the request URI, is notified and
        // returned.
        if (rowId > 0) {
            getContext().getContentResolver().notifyChange(result, null);
            return result;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public boolean onCreate() {
        // Creates the helper through which every other method opens the database; returning true
        // reports that the provider started.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Each branch chooses the table, a default order and, for single-row codes, an _id
        // condition from path segment 1; code 8 instead builds raw SQL that is run separately
        // below.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String defaultOrderBy = null;
        String query = null;
        String[] queryArgs = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                defaultOrderBy = "gbId ASC";
                qb.setTables("bookshelves");
                // Only the bookshelves routes install a projection map, so their requested columns
                // must be mapped, while volumes, volumeshelf and reviews pass column names to SQL
                // as given.
                qb.setProjectionMap(bookshelfProjectionMap);
                break;
            case 2:
                qb.setTables("bookshelves");
                qb.setProjectionMap(bookshelfProjectionMap);
                // appendWhere keeps the _id test apart from the caller's selection, and the
                // builder ANDs the two when it builds the query; e.g. bookshelves/3 with selection
                // "title = ?" filters on both _id = 3 and title = ?.
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                defaultOrderBy = "gbId ASC";
                break;
            case 4:
                defaultOrderBy = "_id ASC";
                qb.setTables("volumes");
                break;
            case 5:
                qb.setTables("volumes");
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                defaultOrderBy = "_id ASC";
                break;
            case 6:
                defaultOrderBy = "volumeId ASC";
                qb.setTables("group_volume_shelf");
                break;
            case 7:
                qb.setTables("group_volume_shelf");
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                defaultOrderBy = "volumeId ASC";
                break;
            case 8:
                // Shelves with a flag telling whether the given volume is on each of them
                qb.setProjectionMap(shelfVolumeProjectionMap);
                // For bookshelves/volume/<id>, path segment 2 is the volume id, bound below to
                // both placeholders.
                String volumeId = uri.getPathSegments().get(2);
                // The subquery keeps only this volume's links and the LEFT JOIN keeps every
                // selected shelf, so an unmatched shelf has a NULL volumeId that fails the CASE
                // test and gets '0', while a shelf holding the volume gets '1'. Shelves are
                // limited to gbId above 1000 or equal to 0, 2, 3 or 4. The caller's projection,
                // selection, selectionArgs and sortOrder play no part in this route.
                query = "SELECT bookshelves._id, bookshelves.title, bookshelves.gbId, bookshelves.access, group_volume_shelf.volumeId, " +
                        "CASE WHEN group_volume_shelf.volumeId = ? THEN '1' ELSE '0' END as hasVolumeIn FROM bookshelves " +
                        "LEFT JOIN (SELECT * FROM group_volume_shelf WHERE group_volume_shelf.volumeId = ?) " +
                        "AS 'group_volume_shelf' ON bookshelves.gbId=group_volume_shelf.shelfId WHERE bookshelves.gbId > 1000 OR bookshelves.gbId=0 OR bookshelves.gbId=2 OR bookshelves.gbId=3 OR bookshelves.gbId=4";
                queryArgs = new String[]{volumeId, volumeId};
                break;
            case 9:
                defaultOrderBy = "_id ASC";
                qb.setTables("reviews");
                break;
            case 10:
                qb.setTables("reviews");
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                defaultOrderBy = "_id ASC";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // A null or empty sortOrder falls back to the route's default, e.g. gbId ASC for
        // bookshelves.
        String orderBy = TextUtils.isEmpty(sortOrder) ? defaultOrderBy : sortOrder;
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor c;
        // Route 8 cursors watch VolumeShelfContract.CONTENT_URI instead of the request URI, so a
        // change notified there refreshes the shelf flags.
        if (uriMatcher.match(uri) == 8) {
            c = db.rawQuery(query, queryArgs);
            c.setNotificationUri(getContext().getContentResolver(), VolumeShelfContract.CONTENT_URI);
        } else {
            c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
            // Other cursors watch the request URI itself, so a notifyChange for that URI reaches
            // them.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Mirrors delete: collection codes pass the selection through, single-row codes put an _id
        // test from the path before it, and the result is the number of rows changed.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int cnt = 0;
        switch (uriMatcher.match(uri)) {
            case 1:
                // A null selection updates every row of the table.
                cnt = db.update("bookshelves", values, selection, selectionArgs);
                break;
            case 2:
                String where = "_id = " + uri.getPathSegments().get(1);
                if (selection != null) where = where + " AND " + selection;
                cnt = db.update("bookshelves", values, where, selectionArgs);
                break;
            case 4:
                cnt = db.update("volumes", values, selection, selectionArgs);
                break;
            case 5:
                String where2 = "_id = " + uri.getPathSegments().get(1);
                if (selection != null) where2 = where2 + " AND " + selection;
                cnt = db.update("volumes", values, where2, selectionArgs);
                break;
            case 6:
                cnt = db.update("group_volume_shelf", values, selection, selectionArgs);
                break;
            case 7:
                String where3 = "_id = " + uri.getPathSegments().get(1);
                if (selection != null) where3 = where3 + " AND " + selection;
                cnt = db.update("group_volume_shelf", values, where3, selectionArgs);
                break;
            case 9:
                cnt = db.update("reviews", values, selection, selectionArgs);
                break;
            case 10:
                String where5 = "_id = " + uri.getPathSegments().get(1);
                if (selection != null) where5 = where5 + " AND " + selection;
                cnt = db.update("reviews", values, where5, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers are notified even when no row matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return cnt;
    }

}
