/*
 * Checks how SearchQueryBuilder turns form fields into a SearchQuery. Filled fields become
 * prefixed terms joined by spaces, empty fields drop out, and the library restriction appears only
 * when it is asked for.
 */
package org.quaririo.gb.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchQueryBuilderTest {

    @Test
    public void filledFieldsBecomeTermsAndRestrictionTheLibrary() {
        SearchQueryBuilder form = new SearchQueryBuilder();
        form.setQuery("whale");
        form.setTitle("Moby Dick");
        form.setAuthor("");
        form.setFilter("full");
        form.setRestrictToMyLibrary(true);
        SearchQuery query = form.build();
        // The empty author adds no inauthor: term, and the free text comes before intitle:.
        assertEquals("whale intitle:Moby Dick", query.getQuery());
        assertEquals("my-library", query.getLibraryRestrict());
        assertEquals("full", query.getFilter());

        SearchQueryBuilder scan = new SearchQueryBuilder();
        scan.setEan("9780000000011");
        scan.setAuthor("Dickens");
        // The EAN becomes an isbn: term, placed after the author term.
        assertEquals("inauthor:Dickens isbn:9780000000011", scan.build().getQuery());
        assertNull(scan.build().getLibraryRestrict());
    }
}
