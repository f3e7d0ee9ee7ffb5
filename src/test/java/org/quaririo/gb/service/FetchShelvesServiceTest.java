/*
 * Checks how FetchShelvesService keeps the shelf table in step with the stub Books server's
 * library JSON over repeated runs. A shelf dropped from the response is deleted locally, while an
 * empty shelves array leaves the table as it is. The helper starts the service, runs it through
 * AppHost and returns the number of rows in the shelf table.
 */
package org.quaririo.gb.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.quaririo.gb.AppHost;
import org.quaririo.gb.provider.BookshelfContract;

public class FetchShelvesServiceTest extends AppHost {

    private int fetchShelves() throws Exception {
        app.startService(new Intent(app, FetchShelvesService.class));
        runServices();
        try (Cursor shelves = app.getContentResolver().query(BookshelfContract.CONTENT_URI, null, null, null, null)) {
            return shelves.getCount();
        }
    }

    @Test
    public void shelfGoneFromTheServerIsDeletedButNoItemsDeleteNothing() throws Exception {
        signIn();
        // The stub library starts with twelve shelves.
        assertEquals(12, fetchShelves());
        JsonArray shelves = books.library.getAsJsonArray("shelves");
        JsonElement gone = shelves.remove(shelves.size() - 1);
        assertEquals(11, fetchShelves());
        try (Cursor left = app.getContentResolver().query(BookshelfContract.CONTENT_URI, null, "gbId=?",
                new String[]{gone.getAsJsonObject().get("id").getAsString()}, null)) {
            assertEquals(0, left.getCount());
        }

        // Gson's add replaces the existing shelves member with an empty array, so the fetch
        // returns no shelves and the count stays at 11.
        books.library.add("shelves", new JsonArray());
        assertEquals(11, fetchShelves());
    }
}
