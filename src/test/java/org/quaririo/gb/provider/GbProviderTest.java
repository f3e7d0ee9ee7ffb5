/*
 * Exercises the app's content provider through the application's ContentResolver. It covers
 * insert, query, update, delete and MIME type on each collection URI and its row URI, bulk inserts
 * keyed on gbId, the shelf membership view, and the errors for unknown routes and duplicate
 * memberships. The read helper flattens one column of a query into a comma-joined string, so each
 * expectation is a plain string compare, and no rows reads as "".
 */
package org.quaririo.gb.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GbProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Expects an even count of alternating key and value arguments and stores each value as its
     * String.valueOf text, so 7 is stored as "7".
     */
    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    private String read(Uri uri, String column, String selection, String... args) {
        // An empty args array becomes null selection args, and try-with-resources closes the
        // cursor.
        try (Cursor cursor = resolver.query(uri, null, selection, args.length == 0 ? null : args, null)) {
            StringBuilder all = new StringBuilder();
            while (cursor.moveToNext()) {
                all.append(all.length() > 0 ? "," : "").append(cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
            return all.toString();
        }
    }

    @Test
    public void everyRouteInsertsQueriesUpdatesAndDeletes() {
        Uri[] collections = {BookshelfContract.CONTENT_URI, VolumeContract.CONTENT_URI, VolumeShelfContract.CONTENT_URI};
        String[] types = {"item", "volume", "volumeshelf"};
        for (int i = 0; i < collections.length; i++) {
            // BookshelfContract and VolumeContract rows take gbId and title, while
            // VolumeShelfContract rows take shelfId and volumeId; insert returns the new row's
            // URI.
            Uri row = resolver.insert(collections[i], i < 2 ? values("gbId", 7, "title", "t") : values("shelfId", 7, "volumeId", "v"));
            assertEquals("7", read(row, i < 2 ? "gbId" : "shelfId", null));
            assertEquals(1, resolver.update(row, values(i < 2 ? "title" : "volumeId", "changed"), null, null));
            assertEquals("changed", read(collections[i], i < 2 ? "title" : "volumeId", null));
            // Collections answer with the dir prefix and row URIs with the item prefix, suffixed
            // from types[i]; for i = 1 the row type is
            // vnd.android.cursor.item/vnd.org.zezi.volume.
            assertEquals("vnd.android.cursor.dir/vnd.org.zezi." + types[i], resolver.getType(collections[i]));
            assertEquals("vnd.android.cursor.item/vnd.org.zezi." + types[i], resolver.getType(row));
            assertEquals(1, resolver.delete(row, null, null));
            // An empty string means no rows remain, so each table is empty before the next route
            // is tried.
            assertEquals("", read(collections[i], "_id", null));
        }

        resolver.bulkInsert(ReviewContract.CONTENT_URI, new ContentValues[]{values("gbId", 1, "volumeId", "v"), values("gbId", 2, "volumeId", "v")});
        assertEquals("1,2", read(ReviewContract.CONTENT_URI, "gbId", "volumeId=?", "v"));
        // An update on the collection URI with no selection changes every row, here both reviews.
        assertEquals(2, resolver.update(ReviewContract.CONTENT_URI, values("votes", 3), null, null));
        // Looks up the _id of the gbId 1 review to build its row URI from CONTENT_ID_URI_BASE.
        Uri first = Uri.withAppendedPath(ReviewContract.CONTENT_ID_URI_BASE, read(ReviewContract.CONTENT_URI, "_id", "gbId=1"));
        assertEquals("3", read(first, "votes", null));
        assertEquals("vnd.android.cursor.dir/vnd.org.zezi.review", resolver.getType(ReviewContract.CONTENT_URI));
        assertEquals(1, resolver.delete(first, null, null));
        // Deleting through the collection URI removes the one review left.
        assertEquals(1, resolver.delete(ReviewContract.CONTENT_URI, null, null));
    }

    @Test
    public void bulkInsertUpdatesTheRowWithTheSameGbId() {
        resolver.bulkInsert(BookshelfContract.CONTENT_URI, new ContentValues[]{values("gbId", 2, "title", "Old"), values("gbId", 3, "title", "Other")});
        // The second bulk insert reuses gbId 2, so it replaces that row's title instead of adding
        // a row, and two rows remain.
        resolver.bulkInsert(BookshelfContract.CONTENT_URI, new ContentValues[]{values("gbId", 2, "title", "New")});
        assertEquals("New,Other", read(BookshelfContract.CONTENT_URI, "title", null));
    }

    @Test
    public void membershipRouteFlagsOnlyTheWritableShelvesHoldingTheVolume() {
        for (int id : new int[]{0, 1, 2, 1001}) {
            resolver.insert(BookshelfContract.CONTENT_URI, values("gbId", id, "title", "s" + id));
        }
        // Only shelf 2 holds tale; shelf 1001 holds a different volume.
        resolver.insert(VolumeShelfContract.CONTENT_URI, values("shelfId", 2, "volumeId", "tale"));
        resolver.insert(VolumeShelfContract.CONTENT_URI, values("shelfId", 1001, "volumeId", "moby"));
        Uri tale = Uri.withAppendedPath(BookshelfContract.CONTENT_URI_VOLUME_SHELVES, "tale");
        // Shelf 1 is left out of the membership query for tale, and of the shelves returned,
        // hasVolumeIn is 1 only for shelf 2.
        assertEquals("0,2,1001", read(tale, "gbId", null));
        assertEquals("0,1,0", read(tale, "hasVolumeIn", null));
    }

    @Test
    public void unknownUrisAndAnExistingMembershipThrow() {
        Uri unknown = Uri.parse("content://org.quaririo.gb.provider/authors");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
        // A single insert on the review collection is rejected, although bulkInsert on the same
        // URI succeeds in the first test.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(ReviewContract.CONTENT_URI, values("gbId", 1)));
        resolver.insert(VolumeShelfContract.CONTENT_URI, values("shelfId", 2, "volumeId", "tale"));
        // Inserting the same shelfId and volumeId pair a second time fails with SQLException.
        assertThrows(SQLException.class, () -> resolver.insert(VolumeShelfContract.CONTENT_URI, values("shelfId", 2, "volumeId", "tale")));
    }
}
