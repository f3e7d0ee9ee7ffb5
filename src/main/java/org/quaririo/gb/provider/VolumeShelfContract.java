/*
 * URIs for the shelf-to-volume link rows, which ShelfUtils.saveVolumes and addToShelf insert into:
 * the collection, and a base for one row id.
 */
package org.quaririo.gb.provider;

import android.net.Uri;

public class VolumeShelfContract {
    public static final Uri CONTENT_URI = Uri.parse("content://org.quaririo.gb.provider/volumeshelf");
    public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://org.quaririo.gb.provider/volumeshelf/");
}
