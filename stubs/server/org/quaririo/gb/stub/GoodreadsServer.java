/*
 * Replacement for the Goodreads reviews service: GET /book/isbn?isbn=X answers the reviews that
 * stubs/data/goodreads-reviews.json holds for that ISBN, and 404 for an ISBN it does not know.
 */
package org.quaririo.gb.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class GoodreadsServer extends LoopbackServer {
    private final JsonObject reviewsByIsbn = load("goodreads-reviews.json").getAsJsonObject();

    public GoodreadsServer() throws IOException {
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String isbn = query(exchange).get("isbn");
        if (!"/book/isbn".equals(exchange.getRequestURI().getPath()) || isbn == null || !reviewsByIsbn.has(isbn)) {
            send(exchange, 404, null);
            return;
        }
        JsonObject book = new JsonObject();
        book.add("reviews", reviewsByIsbn.get(isbn));
        send(exchange, 200, book);
    }
}
