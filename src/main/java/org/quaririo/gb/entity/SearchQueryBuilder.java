/*
 * Collects the search form's fields through setters and turns them into a SearchQuery in build.
 * The fields stay set, so build can be called again after more setters.
 */
package org.quaririo.gb.entity;

import android.text.TextUtils;

/**
 * Joins the search form's fields into a Books API query: the free text, then intitle:, inauthor:
 * and isbn: terms for the fields that are filled.
 */
public class SearchQueryBuilder {
    private String query;
    private String title;
    private String author;
    private String ean;
    private String filter;
    private boolean restrictToMyLibrary;

    public void setQuery(String query) {
        this.query = query;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setRestrictToMyLibrary(boolean restrictToMyLibrary) {
        this.restrictToMyLibrary = restrictToMyLibrary;
    }

    public SearchQuery build() {
        StringBuilder q = new StringBuilder();
        append(q, "", query);
        append(q, "intitle:", title);
        append(q, "inauthor:", author);
        append(q, "isbn:", ean);
        // download is always null here. restrictToMyLibrary picks the libraryRestrict value
        // "my-library" or null, and the filter passes through as set.
        return new SearchQuery(q.toString(), null, restrictToMyLibrary ? "my-library" : null, filter);
    }

    /**
     * Skips null or empty values and trims the rest. A space goes before every term but the first,
     * so title " Dune " and author "Herbert" with no free text give "intitle:Dune
     * inauthor:Herbert". A value of only spaces is not empty, so it still adds its prefix.
     */
    private static void append(StringBuilder q, String prefix, String value) {
        if (!TextUtils.isEmpty(value)) {
            if (q.length() > 0) {
                q.append(' ');
            }
            q.append(prefix).append(value.trim());
        }
    }
}
