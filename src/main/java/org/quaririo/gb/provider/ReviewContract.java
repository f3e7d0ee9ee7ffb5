/*
 * URIs for the provider's reviews table: the whole collection, and a base to which a row id is
 * appended.
 */
package org.quaririo.gb.provider;

import android.net.Uri;

public class ReviewContract {
    public static final Uri CONTENT_URI = Uri.parse("content://org.quaririo.gb.provider/reviews");
    public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://org.quaririo.gb.provider/reviews/");
}
