/*
 * Adapts FetchShelvesService to BooksTask, so that ShelfUtils.runTask can hand fetchShelves a
 * signed-in Books client; an IOException passes through to runTask.
 */
package org.quaririo.gb.service;

import com.google.api.services.books.Books;

import java.io.IOException;

import org.quaririo.gb.util.BooksTask;
import org.quaririo.gb.util.FetchResult;

class FetchShelvesTask implements BooksTask {
    private final FetchShelvesService service;

    FetchShelvesTask(FetchShelvesService service) {
        this.service = service;
    }

    @Override
    public FetchResult run(Books books) throws IOException {
        return service.fetchShelves(books);
    }
}
