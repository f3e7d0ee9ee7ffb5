/*
 * Runs the navigation drawer, a single-choice list built from a MergeAdapter that stacks three
 * shelf sections. Each section is a header plus a ShelfCursorAdapter fed by its own loader (0, 1
 * and 2), with dividers and a "Create shelf" row between them. The hosting activity must call
 * setUp() with the drawer layout and toolbar; that wires the ActionBarDrawerToggle and, for a user
 * who has not learned the drawer and has no saved state, opens it. Clicking a shelf row posts a
 * ShelfSelectedEvent on the shared bus and stores the shelf id and checked position in
 * AppPreferences. setupDrawerList() reads that position to pre-check a row on a fresh start, and
 * onActivityCreated() also starts FetchShelvesService.
 */
package org.quaririo.gb.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.quaririo.gb.AppPreferences;
import org.quaririo.gb.BusProvider;
import org.quaririo.gb.R;
import org.quaririo.gb.event.AllBooksSelectedEvent;
import org.quaririo.gb.event.ShelfSelectedEvent;
import org.quaririo.gb.provider.BookshelfContract;
import org.quaririo.gb.service.FetchShelvesService;
import org.quaririo.gb.ui.SearchActivity;
import org.quaririo.gb.ui.adapter.ShelfCursorAdapter;
import org.quaririo.gb.util.Logger;

/**
 * Fragment used for managing interactions for and presentation of a navigation
 * drawer.
 */
public class NavigationDrawerFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Read from the default shared preferences in onCreate(). While it is false and there is no saved
	 * state, setUp opens the drawer.
	 */
	boolean userLearnedDrawer;
	/**
	 * Shared by all three loaders; onListItemClick reads gbId and title from the clicked row.
	 */
	private static final String[] projection = { "_id", "gbId", "title", "volumeCount", };

	private ShelfCursorAdapter baseShelvesAdapter;
	private ShelfCursorAdapter customShelvesAdapter;
	private ShelfCursorAdapter googleShelvesAdapter;

	/**
	 * Saved under "selected_navigation_drawer_position" and restored in onCreate(). A missing key gives
	 * 0.
	 */
	private int selectedPosition = 0;
	/**
	 * Created in setupDrawerList(). Its positions count headers, dividers and the create row as
	 * well as shelf rows, so a list position is not a cursor position.
	 */
	private com.commonsware.cwac.merge.MergeAdapter sectionAdapter = null;

	/**
	 * The drawer is shown on launch until the user manually expands it. This
	 * shared preference tracks this.
	 */
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

	/**
	 * Helper component that ties the action bar to the navigation drawer.
	 */
	android.support.v7.app.ActionBarDrawerToggle drawerToggle;

	/**
	 * drawerLayout and drawerView stay null until setUp() is called, which is why selectItem() and
	 * isDrawerOpen() check for null.
	 */
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private View drawerView;

	/**
	 * Set when onCreate() receives a bundle. It keeps setUp from opening the drawer again on a recreated
	 * screen.
	 */
	private boolean hasSavedState;

	private void setupSearchItem() {
		// This relies on getView(), so it can run only after onCreateView(); onActivityCreated()
		// calls it once the drawer list is set up.
		final View searchItem = getView().findViewById(R.id.navdrawer_item_search);
		searchItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				getActivity().startActivity(intent);
			}
		});

		ImageView item_ico = (ImageView) searchItem.findViewById(R.id.item_bookshelf_ico);
		TextView item_title = (TextView) searchItem.findViewById(R.id.item_bookshelf_title);
		item_ico.setImageResource(R.drawable.ic_search_grey600_24dp);
		item_title.setText("Search Books");
	}

	/**
	 * The dialog only explains and offers a link out; its positive button starts an ACTION_VIEW
	 * intent for a web page, and no shelf is created here.
	 */
	final void showCreateShelfDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(
				"Unfortunately, My Library has limited access to the Google's library services. Currently, the only way to create a shelf is to visit My Library web application.");
		builder.setPositiveButton("Go to books.google.com", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://books.google.com"));
				getActivity().startActivity(intent);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * onCreate() calls this before setupDrawerList runs in onActivityCreated(). At that point drawerList is still null
	 * and only selectedPosition changes.
	 */
	private void selectItem(int position) {
		selectedPosition = position;

		if (drawerList != null) {
			drawerList.setItemChecked(position, true);
		}

		if (drawerLayout != null) {
			// Every selection closes the drawer once setUp() has run. The call from onCreate()
			// comes earlier, so it skips this.
			drawerLayout.closeDrawer(drawerView);
		}

	}

	private void setupDrawerList(Bundle savedInstanceState) {

		// The drawer list is the ListFragment's own list view, found by the framework id
		// android.R.id.list.
		drawerList = (ListView) getView().findViewById(android.R.id.list);
		drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// -1 means there is no saved checked row, which sends the code below to the stored
		// last-opened position.
		int checkedPosition = -1;

		if (savedInstanceState != null) {
			checkedPosition = savedInstanceState.getInt("org.quaririo.gb.STATE_CHECKED", -1);
		}

		sectionAdapter = new com.commonsware.cwac.merge.MergeAdapter();

		baseShelvesAdapter = new ShelfCursorAdapter(getActivity(), null, 0);
		customShelvesAdapter = new ShelfCursorAdapter(getActivity(), null, 0);
		googleShelvesAdapter = new ShelfCursorAdapter(getActivity(), null, 0);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View baseShelvesHeader = inflater.inflate(R.layout.item_category_header, null);
		View customShelvesHeader = inflater.inflate(R.layout.item_category_header, null);
		View googleShelvesHeader = inflater.inflate(R.layout.item_category_header, null);
		TextView baseShelvesLabel = (TextView) baseShelvesHeader.findViewById(R.id.lbl_category_header);
		TextView customShelvesLabel = (TextView) customShelvesHeader.findViewById(R.id.lbl_category_header);
		TextView googleShelvesLabel = (TextView) googleShelvesHeader.findViewById(R.id.lbl_category_header);
		baseShelvesLabel.setText(R.string.lbl_shelves_base_shelves);
		customShelvesLabel.setText(R.string.lbl_shelves_custom_shelves);
		googleShelvesLabel.setText(R.string.lbl_shelves_google_shelves);

		View addShelfItem = inflater.inflate(R.layout.item_base, null);
		addShelfItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCreateShelfDialog();
			}
		});
		addShelfItem.setId(R.id.navdrawer_item_add_custom_shelf);
		ImageView item_ico = (ImageView) addShelfItem.findViewById(R.id.item_ico);
		item_ico.setImageResource(R.drawable.ic_my_library_add_grey600_24dp);
		TextView item_title = (TextView) addShelfItem.findViewById(R.id.item_title);
		item_title.setText("Create shelf");

		// The order of these addView and addAdapter calls fixes the list positions: base header,
		// base shelves, divider, custom header, custom shelves, create row, divider, third header,
		// then its shelves.
		sectionAdapter.addView(baseShelvesHeader);
		sectionAdapter.addAdapter(baseShelvesAdapter);
		sectionAdapter.addView(inflater.inflate(R.layout.item_navdrawer_divider, null));
		sectionAdapter.addView(customShelvesHeader);
		sectionAdapter.addAdapter(customShelvesAdapter);
		sectionAdapter.addView(addShelfItem);
		sectionAdapter.addView(inflater.inflate(R.layout.item_navdrawer_divider, null));
		sectionAdapter.addView(googleShelvesHeader);
		sectionAdapter.addAdapter(googleShelvesAdapter);

		drawerList.setAdapter(sectionAdapter);

		// All three loaders share this fragment as their callback. onCreateLoader() and the finish
		// and reset callbacks switch on the id to pair each loader with its adapter.
		getLoaderManager().initLoader(0, null, this);
		getLoaderManager().initLoader(1, null, this);
		getLoaderManager().initLoader(2, null, this);

		// A saved checked row takes priority over the stored preference. When neither exists, the
		// preference default makes position 2 the checked row.
		if (checkedPosition > -1) {
			drawerList.setItemChecked(checkedPosition, true);
		} else {
			int position = AppPreferences.get(getActivity()).getInt("org.quaririo.gb.LAST_OPENED_SHELF_POSITION", 2);
			drawerList.setItemChecked(position, true);
		}

	}

	public boolean isDrawerOpen() {
		return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
	}

	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String selectionArgs[] = null;
		Uri baseUri = BookshelfContract.CONTENT_URI;

		switch (id) {
		case 0:
			// The four ids are bound in order to the four placeholders, one per gbid comparison,
			// so adding an id also needs another placeholder.
			selectionArgs = new String[] { "0", "2", "3", "4" };
			return new android.support.v4.content.CursorLoader(this.getActivity(), baseUri, projection,
					"gbid = ? OR gbid = ? OR gbid = ? OR gbid = ?", selectionArgs, null);
		case 1:
			// Loader 1 takes every row with gbId above 1000 and binds no arguments.
			return new android.support.v4.content.CursorLoader(this.getActivity(), baseUri, projection, "gbId > 1000", null, null);
		case 2:
			selectionArgs = new String[] { "1", "9", "5", "6", "7", "8" };
			return new android.support.v4.content.CursorLoader(this.getActivity(), baseUri, projection,
					"gbid = ? OR gbid = ? OR gbid = ? OR gbid = ? OR gbid = ? OR gbid = ?", selectionArgs, null);
		}

		// Ids outside 0 to 2 return null.
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_shelves, container, false);
	}

	public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
		// drawerView is found in the activity by fragmentId. It is the view passed to openDrawer,
		// closeDrawer and isDrawerOpen.
		drawerView = getActivity().findViewById(fragmentId);
		this.drawerLayout = drawerLayout;

		// set a custom shadow that overlays the main content when the drawer opens
		this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the navigation drawer and the action bar app icon.
		drawerToggle = new ShelvesDrawerToggle(this, getActivity(), this.drawerLayout, toolbar, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);

		// If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
		if (!userLearnedDrawer && !hasSavedState) {
			this.drawerLayout.openDrawer(drawerView);
		}

		// Posting defers syncState() until the drawer layout runs its queued messages, which is
		// after the openDrawer() call above.
		this.drawerLayout.post(new Runnable() {
			@Override
			public void run() {
				drawerToggle.syncState();
			}
		});

		// The toggle becomes the drawer listener, so open and close events reach it.
		this.drawerLayout.setDrawerListener(drawerToggle);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
		switch (loader.getId()) {
		case 0:
			baseShelvesAdapter.swapCursor(null);
		case 2:
			googleShelvesAdapter.swapCursor(null);
			break;
		case 1:
			customShelvesAdapter.swapCursor(null);
			break;
		}
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {

		switch (loader.getId()) {
		case 0:
			baseShelvesAdapter.swapCursor(data);
			break;
		case 1:
			customShelvesAdapter.swapCursor(data);
			break;
		case 2:
			googleShelvesAdapter.swapCursor(data);
			break;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (drawerLayout != null && isDrawerOpen()) {
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// selectItem() runs for every click, including the create row, so the recorded position
		// and the closed drawer hold whichever branch follows.
		selectItem(position);

		// The create row is recognised by the id set on it in setupDrawerList(), not by its
		// position.
		if (v.getId() == R.id.navdrawer_item_add_custom_shelf) {
			showCreateShelfDialog();
		} else {
			if (position == 0) {
				BusProvider.getInstance().post(new AllBooksSelectedEvent());
			} else {
				// MergeAdapter hands back the section adapter's item, and for a cursor section
				// that is the cursor moved to the clicked row.
				Cursor navShelfCur = (Cursor) l.getItemAtPosition(position);
				String shelfId = navShelfCur.getString(navShelfCur.getColumnIndexOrThrow("gbId"));
				String shelfName = navShelfCur.getString(navShelfCur.getColumnIndexOrThrow("title"));
				Logger.debug("NavigationDrawerFragment", "Click on shelf: " + shelfId + " - " + shelfName);

				BusProvider.getInstance().post(new ShelfSelectedEvent(shelfId));

				SharedPreferences.Editor prefEditor = AppPreferences.get(getActivity()).edit();
				prefEditor.putString("org.quaririo.gb.LAST_OPENED_SHELF_ID", shelfId);
				// The list's checked position is stored rather than the cursor row, because
				// setupDrawerList() re-checks the list by this same position.
				prefEditor.putInt("org.quaririo.gb.LAST_OPENED_SHELF_POSITION", getListView().getCheckedItemPosition());
				// apply() writes in the background, so the click handler does not wait for the
				// preferences to be saved.
				prefEditor.apply();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle gets the first chance at each item, and the superclass handles it only when
		// the toggle declines. drawerToggle must already have been set by setUp().
		return drawerToggle.onOptionsItemSelected(item) ? true : super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context ctx = getActivity();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Read from the default shared preferences, whereas the last-opened shelf is kept in
		// AppPreferences.
		userLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

		if (savedInstanceState != null) {
			selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
			hasSavedState = true;
		}

		// Select either the default item (0) or the last selected item.
		selectItem(selectedPosition);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This is needed for the framework to route menu callbacks to this fragment, and through
		// onOptionsItemSelected to drawerToggle.
		setHasOptionsMenu(true);

		// Both setup calls need the view from onCreateView(), and onSaveInstanceState() later
		// depends on the drawerList assigned here.
		setupDrawerList(savedInstanceState);
		setupSearchItem();

		// The shelves service is started on every call to onActivityCreated().
		Intent intent = new Intent(getActivity(), FetchShelvesService.class);
		getActivity().startService(intent);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Two values are saved: the logical selection, which onCreate() restores, and the list's
		// checked row, which setupDrawerList() re-applies.
		outState.putInt("selected_navigation_drawer_position", selectedPosition);
		// drawerList is assigned in setupDrawerList, so this relies on onActivityCreated() having run first.
		outState.putInt("org.quaririo.gb.STATE_CHECKED", drawerList.getCheckedItemPosition());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// This relies on setUp() having assigned drawerToggle before any configuration change
		// arrives.
		super.onConfigurationChanged(newConfig);
		// Forward the new configuration the drawer toggle component.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
}
