/*
 * Replacement for the Google Books API (v1): the user's library is stubs/data/books-library.json,
 * held in memory. It answers the calls the app makes, computed from that data and the request:
 * the shelves, a shelf's volumes, a volume search and adding a volume to a shelf. The mylibrary
 * calls need the bearer token it was given.
 */
package org.quaririo.gb.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BooksServer extends LoopbackServer {
    private static final Pattern SHELF = Pattern.compile("/books/v1/mylibrary/bookshelves/(\\d+)/(volumes|addVolume)");
    /**
     * Every shelf reports this single fixed timestamp for created, updated and volumesLastUpdated,
     * where the real API gives each shelf its own times.
     */
    private static final String DATE = "2015-03-01T10:00:00.000Z";

    private final String token;
    /** Shelves (id, title, access, volumes: ids) and volumes (id, title, authors, averageRating, isbn, viewability, saleability). */
    public final JsonObject library = load("books-library.json").getAsJsonObject();

    public BooksServer(String token) throws IOException {
        this.token = token;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = query(exchange);
        boolean myLibrary = path.startsWith("/books/v1/mylibrary/") || "my-library".equals(params.get("libraryRestrict"));
        if (myLibrary && !("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, null);
            return;
        }
        Matcher shelfCall = SHELF.matcher(path);
        if ("/books/v1/mylibrary/bookshelves".equals(path)) {
            JsonArray items = new JsonArray();
            for (JsonElement shelf : library.getAsJsonArray("shelves")) {
                items.add(bookshelf(shelf.getAsJsonObject()));
            }
            send(exchange, 200, list("books#bookshelves", items));
        } else if (shelfCall.matches()) {
            JsonObject shelf = shelf(shelfCall.group(1));
            if (shelf == null) {
                send(exchange, 404, null);
            } else if ("volumes".equals(shelfCall.group(2))) {
                JsonArray items = new JsonArray();
                for (JsonElement id : shelf.getAsJsonArray("volumes")) {
                    items.add(volume(find(id.getAsString())));
                }
                send(exchange, 200, list("books#volumes", limit(items, params)));
            } else {
                JsonObject volume = find(params.get("volumeId"));
                if (volume == null || !"POST".equals(exchange.getRequestMethod())) {
                    send(exchange, 404, null);
                    return;
                }
                JsonPrimitive id = new JsonPrimitive(volume.get("id").getAsString());
                if (!shelf.getAsJsonArray("volumes").contains(id)) {
                    shelf.getAsJsonArray("volumes").add(id);
                }
                send(exchange, 204, null);
            }
        } else if ("/books/v1/volumes".equals(path) && params.containsKey("q")) {
            JsonArray items = new JsonArray();
            for (JsonElement candidate : library.getAsJsonArray("volumes")) {
                JsonObject volume = candidate.getAsJsonObject();
                if (matches(volume, params.get("q")) && passes(volume, params.get("filter"))
                        && (!myLibrary || onAnyShelf(volume.get("id")))) {
                    items.add(volume(volume));
                }
            }
            send(exchange, 200, list("books#volumes", limit(items, params)));
        } else {
            send(exchange, 404, null);
        }
    }

    public JsonObject shelf(String id) {
        for (JsonElement shelf : library.getAsJsonArray("shelves")) {
            if (shelf.getAsJsonObject().get("id").getAsString().equals(id)) {
                return shelf.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject find(String volumeId) {
        for (JsonElement volume : library.getAsJsonArray("volumes")) {
            if (volume.getAsJsonObject().get("id").getAsString().equals(volumeId)) {
                return volume.getAsJsonObject();
            }
        }
        return null;
    }

    private boolean onAnyShelf(JsonElement volumeId) {
        for (JsonElement shelf : library.getAsJsonArray("shelves")) {
            if (shelf.getAsJsonObject().getAsJsonArray("volumes").contains(volumeId)) {
                return true;
            }
        }
        return false;
    }

    /** Every term must match: intitle:, inauthor: and isbn: their field, a free word the title or an author. */
    private static boolean matches(JsonObject volume, String q) {
        String title = volume.get("title").getAsString().toLowerCase(Locale.ROOT);
        String authors = volume.get("authors").toString().toLowerCase(Locale.ROOT);
        // These are plain case-insensitive substring tests, not the real service's ranked
        // full-text search. Results come back in the data file's order.
        for (String term : q.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            boolean match;
            if (term.startsWith("intitle:")) {
                match = title.contains(term.substring(8));
            } else if (term.startsWith("inauthor:")) {
                match = authors.contains(term.substring(9));
            } else if (term.startsWith("isbn:")) {
                match = volume.get("isbn").getAsString().equals(term.substring(5));
            } else {
                match = title.contains(term) || authors.contains(term);
            }
            if (!match) {
                return false;
            }
        }
        return true;
    }

    private static boolean passes(JsonObject volume, String filter) {
        String viewability = volume.get("viewability").getAsString();
        String saleability = volume.get("saleability").getAsString();
        if (filter == null) {
            return true;
        }
        switch (filter) {
            case "full":
                return viewability.equals("ALL_PAGES");
            case "partial":
                return !viewability.equals("NO_PAGES");
            case "free-ebooks":
                return saleability.equals("FREE");
            case "paid-ebooks":
                return saleability.equals("FOR_SALE");
            case "ebooks":
                return !saleability.equals("NOT_FOR_SALE");
            default:
                return false;
        }
    }

    private static JsonArray limit(JsonArray items, Map<String, String> params) {
        // There is no startIndex paging here and no upper bound on maxResults, which the real API
        // caps at 40.
        int max = params.containsKey("maxResults") ? Integer.parseInt(params.get("maxResults")) : 10;
        JsonArray limited = new JsonArray();
        for (int i = 0; i < Math.min(max, items.size()); i++) {
            limited.add(items.get(i));
        }
        return limited;
    }

    /** The API leaves "items" out when there are none. */
    private static JsonObject list(String kind, JsonArray items) {
        JsonObject list = new JsonObject();
        list.addProperty("kind", kind);
        list.addProperty("totalItems", items.size());
        if (items.size() > 0) {
            list.add("items", items);
        }
        return list;
    }

    private JsonObject bookshelf(JsonObject shelf) {
        JsonObject json = new JsonObject();
        json.addProperty("kind", "books#bookshelf");
        json.add("id", shelf.get("id"));
        json.add("title", shelf.get("title"));
        json.add("access", shelf.get("access"));
        json.addProperty("selfLink", url() + "/books/v1/mylibrary/bookshelves/" + shelf.get("id"));
        json.addProperty("created", DATE);
        json.addProperty("updated", DATE);
        json.addProperty("volumesLastUpdated", DATE);
        json.addProperty("volumeCount", shelf.getAsJsonArray("volumes").size());
        return json;
    }

    /**
     * Only the title, authors, averageRating and one ISBN_13 identifier are sent. The real volume
     * resource carries many more fields, such as saleInfo and accessInfo.
     */
    private static JsonObject volume(JsonObject volume) {
        JsonObject info = new JsonObject();
        info.add("title", volume.get("title"));
        info.add("authors", volume.get("authors"));
        info.add("averageRating", volume.get("averageRating"));
        JsonObject isbn = new JsonObject();
        isbn.addProperty("type", "ISBN_13");
        isbn.add("identifier", volume.get("isbn"));
        JsonArray identifiers = new JsonArray();
        identifiers.add(isbn);
        info.add("industryIdentifiers", identifiers);
        JsonObject json = new JsonObject();
        json.addProperty("kind", "books#volume");
        json.add("id", volume.get("id"));
        json.add("volumeInfo", info);
        return json;
    }
}
