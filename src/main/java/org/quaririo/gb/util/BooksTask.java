package org.quaririo.gb.util;

import com.google.api.services.books.Books;

import java.io.IOException;

/**
 * A piece of work that ShelfUtils.runTask runs with a signed-in Books client.
 */
public interface BooksTask {
    FetchResult run(Books books) throws IOException;
}
