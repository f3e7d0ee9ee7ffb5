/*
 * Declares one Retrofit GET call that looks up a book by ISBN, passed as the isbn query parameter,
 * and parses the JSON reply into GoodreadsBook.
 */
package org.quaririo.gb.http;

import org.quaririo.gb.http.entity.GoodreadsBook;

import retrofit.http.GET;
import retrofit.http.Query;

public interface GoodreadsService {
    @GET("/book/isbn?format=json&text_only=true&key=YOUR_GOODREADS_API_KEY")
    public GoodreadsBook listReviews(@Query("isbn") String id);
}
