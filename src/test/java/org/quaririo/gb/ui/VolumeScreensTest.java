/*
 * Drives the three screens of one volume under Robolectric; each test opens its screen for the
 * volume "tale" through open and then checks what it shows. The volume screen's tab strip and
 * pager are checked before and after a tab click. The reviews list is checked once it holds three
 * rows. The add-to-shelves list is checked for its titles and check marks, then a row is clicked
 * and the result is checked both in the list and in the shelf data that books returns.
 */
package org.quaririo.gb.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.quaririo.gb.AppHost;
import org.quaririo.gb.R;
import org.robolectric.Robolectric;

public class VolumeScreensTest extends AppHost {

    /** Opens the screen for a volume that the default shelf's fetch has stored. */
    private <T extends Activity> T open(Class<T> screen, String volumeGbId) throws Exception {
        openHome();
        // The extra key is the literal the screens read. setup() takes the activity through
        // create, start and resume before the services run.
        T activity = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("EXTRA_VOLUME_GB_ID", volumeGbId))
                .setup().get();
        runServices();
        return activity;
    }

    @Test
    public void volumeScreenOpensOnReviewsWithBothTabs() throws Exception {
        VolumeActivity volume = open(VolumeActivity.class, "tale");
        ViewGroup strip = (ViewGroup) ((ViewGroup) volume.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals("Shelves", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("Reviews", ((TextView) strip.getChildAt(1)).getText().toString());
        // The pager starts on page 1, Reviews, rather than on the first tab, and the strip's
        // selected child has to follow it.
        assertEquals(1, ((ViewPager) volume.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(true, strip.getChildAt(1).isSelected());

        // A click on a tab view must move both the pager and the strip's selection back to page 0.
        strip.getChildAt(0).performClick();
        assertEquals(0, ((ViewPager) volume.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(true, strip.getChildAt(0).isSelected());
    }

    @Test
    public void reviewsScreenListsTheGoodreadsReviews() throws Exception {
        ReviewsActivity reviews = open(ReviewsActivity.class, "tale");
        ListView list = reviews.findViewById(android.R.id.list);
        // The rows arrive asynchronously, so the test waits for the adapter count before reading
        // any row.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("Ada - 5/5 |  It was the best of times , and the best of books.", rows(list).get(0));
    }

    @Test
    public void addToShelvesListsWritableShelvesAndAddsTheVolume() throws Exception {
        AddToShelvesActivity shelves = open(AddToShelvesActivity.class, "tale");
        ListView list = shelves.findViewById(android.R.id.list);
        waitUntil(() -> list.getAdapter().getCount() == 6);
        assertEquals(Arrays.asList("Favorites", "To read", "Reading now", "Have read", "Classics", "Science fiction"), rows(list));
        assertEquals(Arrays.asList(true, false, false, false, false, false), checks(list));

        // Row 1, To read, should become checked and store "tale" in shelf "2". The check state
        // changes only after that work, hence the wait.
        list.getAdapter().getView(1, null, list).performClick();
        waitUntil(() -> checks(list).get(1));
        assertEquals(true, books.shelf("2").getAsJsonArray("volumes").toString().contains("tale"));
    }

    /**
     * Reads each row's check state by asking the adapter for a fresh view with a null convertView,
     * so it sees what the adapter binds. Every row view must implement Checkable or the cast
     * fails.
     */
    private static java.util.List<Boolean> checks(ListView list) {
        java.util.List<Boolean> checks = new java.util.ArrayList<Boolean>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            checks.add(((android.widget.Checkable) list.getAdapter().getView(i, null, list)).isChecked());
        }
        return checks;
    }
}
