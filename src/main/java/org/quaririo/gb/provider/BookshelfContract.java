package org.quaririo.gb.provider;

import android.net.Uri;

public class BookshelfContract {
    public static final Uri CONTENT_URI = Uri.parse("content://org.quaririo.gb.provider/bookshelves");
    public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://org.quaririo.gb.provider/bookshelves/");
    /**
     * Append a volume id for the shelves with a flag telling whether that volume is on each.
     */
    public static final Uri CONTENT_URI_VOLUME_SHELVES = Uri.parse("content://org.quaririo.gb.provider/bookshelves/volume");
}
