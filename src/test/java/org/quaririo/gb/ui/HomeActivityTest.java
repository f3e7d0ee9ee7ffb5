/*
 * UI tests of HomeActivity against AppHost's stubbed host. openHome returns a signed-in activity
 * with the navigation drawer and the opened shelf filled. Each test then clicks a drawer row, a
 * view or a menu item and checks the list rows, preferences, started intents or dialogs that
 * follow. Rows are compared as AppHost.rows text, so a counted row reads like "To read | 3" and a
 * row with no visible text reads as "".
 */
package org.quaririo.gb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.quaririo.gb.AppHost;
import org.quaririo.gb.AppPreferences;
import org.quaririo.gb.R;
import org.quaririo.gb.ui.fragment.NavigationDrawerFragment;
import org.quaririo.gb.ui.fragment.SearchFragment;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeActivityTest extends AppHost {

    /**
     * Looks up the drawer fragment by its container id, to ask whether the drawer is open.
     */
    private NavigationDrawerFragment drawerFragment(HomeActivity home) {
        return (NavigationDrawerFragment) home.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
    }

    @Test
    public void drawerHoldsTheThreeSectionsAndOpensUntilLearned() throws Exception {
        HomeActivity home = openHome();
        // Three headed sections with counts, the "Create shelf" row and blank rows between
        // sections make 18 rows, more than the 14 that openHome waits for.
        assertEquals(Arrays.asList("My shelves", "Favorites | 3", "To read | 3", "Reading now | 0", "Have read | 2", "",
                "Custom shelves", "Classics | 3", "Science fiction | 2", "Create shelf", "",
                "Google shelves", "Purchased | 1", "Reviewed | 1", "Recently viewed | 2", "My eBooks | 1",
                "Books for you | 2", "Browsing history | 1"), rows(drawer(home)));
        // On the first launch the drawer starts open.
        assertTrue(drawerFragment(home).isDrawerOpen());
        DrawerLayout layout = home.findViewById(R.id.drawer_layout);
        // The drawer is closed and reopened by hand before a second HomeActivity is built, and
        // that second one starts with the drawer closed.
        layout.closeDrawer(GravityCompat.START, false);
        layout.openDrawer(GravityCompat.START, false);

        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertFalse(drawerFragment(again).isDrawerOpen());
    }

    @Test
    public void shelfClickShowsItsBooksAndIsRemembered() throws Exception {
        HomeActivity home = openHome();
        click(drawer(home), "To read");
        // Clicking a shelf starts a service, which has to run before the shelf's three rows can
        // appear.
        runServices();
        waitUntil(() -> rows(shelf(home)).size() == 3);
        assertEquals(Arrays.asList("Moby-Dick | Herman Melville (3.5)", "Emma | Jane Austen (3.5)",
                "The Hobbit | J. R. R. Tolkien (4.5)"), rows(shelf(home)));
        // The clicked shelf's id is stored as the last opened shelf, and a new HomeActivity takes
        // its title, "To read", from it.
        assertEquals("2", AppPreferences.get(app).getString("org.quaririo.gb.LAST_OPENED_SHELF_ID", null));

        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("To read", again.getTitle());
    }

    @Test
    public void emptyShelfShowsTheAddABookPanel() throws Exception {
        HomeActivity home = openHome();
        // Reading now has 0 books, so the list is hidden and the empty panel with the scan link is
        // shown instead.
        click(drawer(home), "Reading now");
        runServices();
        View panel = home.findViewById(R.id.layout_empty_info);
        waitUntil(() -> panel.isShown());
        assertEquals(View.GONE, shelf(home).getVisibility());
        assertTrue(home.findViewById(R.id.fragment_books_empty_link_scan).isShown());

        home.findViewById(R.id.fragment_books_empty_link_scan).performClick();
        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), scan.getComponent().getClassName());
        // The scan intent carries the Reading now shelf's id, "3", as a string extra.
        assertEquals("3", scan.getStringExtra("org.quaririo.gb.EXTRA_SCAN_EAN_FOR_SHELF"));
    }

    @Test
    public void createShelfRowOpensTheDialogToTheBooksSite() throws Exception {
        HomeActivity home = openHome();
        click(drawer(home), "Create shelf");
        // Pressing the dialog's positive button starts a VIEW intent for the Books site; idling
        // lets that click's work finish first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent site = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://books.google.com", site.getDataString());
    }

    @Test
    public void searchItemAndFirstRowOpenTheSearch() throws Exception {
        HomeActivity home = openHome();
        home.findViewById(R.id.navdrawer_item_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        ListView drawer = drawer(home);
        // Clicking row 0, the "My shelves" row, puts a SearchFragment in the container.
        drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SearchFragment);
    }

    @Test
    public void logoutClearsTheAccountAndAboutShowsTheVersion() throws Exception {
        HomeActivity home = openHome();
        // Menu items go straight to onOptionsItemSelected as RoboMenuItem, without inflating a
        // menu.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Version 1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_logout));
        // Logging out removes the stored account name and finishes the activity.
        assertEquals(null, AppPreferences.get(app).getString("org.quaririo.gb.ACC_ACCOUNT_NAME", null));
        assertTrue(home.isFinishing());
    }
}
