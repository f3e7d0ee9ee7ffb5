/*
 * Main screen, with a toolbar, a navigation drawer and a container that shows either one shelf's
 * books or the search screen. On first creation it opens the shelf id last stored in preferences.
 * While resumed it listens on the Otto bus, where shelf and all-books selection events swap the
 * container's fragment. Its menu offers logout and an about dialog.
 */
package org.quaririo.gb.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.squareup.otto.Subscribe;

import org.quaririo.gb.AppPreferences;
import org.quaririo.gb.BusProvider;
import org.quaririo.gb.R;
import org.quaririo.gb.event.AllBooksSelectedEvent;
import org.quaririo.gb.event.ShelfSelectedEvent;
import org.quaririo.gb.util.DialogUtils;
import org.quaririo.gb.util.ShelfUtils;
import org.quaririo.gb.ui.fragment.BooksFragment;
import org.quaririo.gb.ui.fragment.NavigationDrawerFragment;
import org.quaririo.gb.ui.fragment.SearchFragment;

public class HomeActivity extends AppCompatActivity {

    private NavigationDrawerFragment navigationDrawerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The return-transition overlap setting exists only on Lollipop and later.
        if (ShelfUtils.isLollipop) {
            getWindow().setAllowReturnTransitionOverlap(true);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.status_bar_test));

        // The drawer fragment must be declared in the layout; it is found by id and then wired to
        // the drawer layout and the toolbar.
        navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Set up the drawer.
        navigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                drawerLayout,
                toolbar);

        // After recreation the fragment manager restores the container's fragment itself, so the
        // stored shelf is opened only on first creation, with "0" when no shelf was stored.
        // Without this check a new BooksFragment would replace the restored one.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            SharedPreferences preferences = AppPreferences.get(this);
            String shelfId = preferences.getString("org.quaririo.gb.LAST_OPENED_SHELF_ID", "0");
            showShelf(shelfId);
        }
    }

    /**
     * replace drops whatever fragment the container holds, so switching shelves never stacks
     * fragments; the change is not added to the back stack.
     */
    private void showShelf(String shelfId) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager
                .beginTransaction()
                .replace(R.id.container, BooksFragment.newInstance(shelfId))
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.activity_home, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Clearing the stored account name makes StartupActivity show the account picker on
            // its next start; this activity then closes.
            case R.id.menu_logout:
                SharedPreferences.Editor editor = AppPreferences.get(this).edit();
                editor.putString("org.quaririo.gb.ACC_ACCOUNT_NAME", null);
                editor.apply();
                finish();
                break;
            case R.id.menu_about:
                DialogUtils.showAboutDialog(this);
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Registration is limited to the resumed period, so bus events posted while paused do not
        // change fragments.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    /**
     * An AllBooksSelectedEvent puts the search screen in the container in place of the current
     * shelf.
     */
    @Subscribe public void onSearchMenuSelected(AllBooksSelectedEvent ev) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager
                .beginTransaction()
                .replace(R.id.container, SearchFragment.newInstance())
                .commit();
    }

    @Subscribe public void onShelfMenuSelected(ShelfSelectedEvent ev) {
        showShelf(ev.getShelfId());
    }
}
