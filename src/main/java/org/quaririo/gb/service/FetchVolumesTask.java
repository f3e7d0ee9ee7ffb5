/*
 * Adapts FetchVolumesService to BooksTask for one shelf: the shelf id is fixed at construction and
 * passed to fetchVolumes along with the signed-in Books client that ShelfUtils.runTask supplies.
 */
package org.quaririo.gb.service;

import com.google.api.services.books.Books;

import java.io.IOException;

import org.quaririo.gb.util.BooksTask;
import org.quaririo.gb.util.FetchResult;

class FetchVolumesTask implements BooksTask {
    private final FetchVolumesService service;
    private final String shelfId;

    FetchVolumesTask(FetchVolumesService service, String shelfId) {
        this.service = service;
        this.shelfId = shelfId;
    }

    @Override
    public FetchResult run(Books books) throws IOException {
        return service.fetchVolumes(books, shelfId);
    }
}
