/*
 * Adapts SearchVolumeService to BooksTask. It keeps the SearchQuery built by SearchQueryBuilder
 * and, when ShelfUtils.runTask supplies a signed-in Books client, passes both to searchVolumes;
 * any IOException reaches runTask.
 */
package org.quaririo.gb.service;

import com.google.api.services.books.Books;

import java.io.IOException;

import org.quaririo.gb.entity.SearchQuery;
import org.quaririo.gb.util.BooksTask;
import org.quaririo.gb.util.FetchResult;

class SearchVolumesTask implements BooksTask {
    private final SearchVolumeService service;
    private final SearchQuery searchQuery;

    SearchVolumesTask(SearchVolumeService service, SearchQuery searchQuery) {
        this.service = service;
        this.searchQuery = searchQuery;
    }

    @Override
    public FetchResult run(Books books) throws IOException {
        return service.searchVolumes(books, searchQuery);
    }
}
