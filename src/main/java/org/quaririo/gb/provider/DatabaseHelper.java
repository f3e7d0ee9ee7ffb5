/*
 * Creates the SQLite file gb.db at schema version 1, with four tables made on first open:
 * bookshelves, volumes, the group_volume_shelf link table and reviews. Every table has an
 * autoincrement _id, but rows are matched to the Books API by gbId. The link table and reviews
 * refer to a volume by its gbId stored as TEXT.
 */
package org.quaririo.gb.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The cache behind GbProvider: shelves, volumes, which volume is on which shelf, and reviews.
 */
class DatabaseHelper extends SQLiteOpenHelper {

    DatabaseHelper(Context context) {
        // Version 1 is the schema onCreate builds; raising it makes SQLiteOpenHelper call
        // onUpgrade on existing databases.
        super(context, "gb.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE bookshelves (_id INTEGER PRIMARY KEY AUTOINCREMENT, gbId INTEGER, title TEXT, "
                + "description TEXT, access TEXT, selfLink TEXT, created INTEGER, updated INTEGER, "
                + "volumesLastUpdated INTEGER, volumeCount INTEGER, isDeleteAfterRefreshFlag INTEGER DEFAULT 0, "
                + "lastBooksRefetched INTEGER)");
        db.execSQL("CREATE TABLE volumes (_id INTEGER PRIMARY KEY AUTOINCREMENT, gbId TEXT, title TEXT, authors TEXT, "
                + "avarageRating REAL, smallThumbnail TEXT, thumbnail TEXT, isbn TEXT)");
        // The UNIQUE pair means the same shelf and volume can be linked by only one row.
        db.execSQL("CREATE TABLE group_volume_shelf (_id INTEGER PRIMARY KEY AUTOINCREMENT, shelfId INTEGER, "
                + "volumeId TEXT, UNIQUE (shelfId, volumeId))");
        db.execSQL("CREATE TABLE reviews (_id INTEGER PRIMARY KEY AUTOINCREMENT, gbId INTEGER, volumeId TEXT, "
                + "userName TEXT, userUrl TEXT, url TEXT, body TEXT, rating INTEGER, votes INTEGER, "
                + "spoilerFlag INTEGER, dateInserted INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
