/*
 * Shows the volumes of one shelf as a list. When the cursor is empty, a flipper takes the list's
 * place and switches between a progress view and an "Add a book" panel with search and, where
 * ShelfUtils allows, scan links. The shelf id comes from the "SHELF_ID" argument and is defaulted
 * in onActivityCreated(). That id drives the loader selection, the menu's scan item, the activity
 * title and a FetchVolumesService request. isSearching is set when that service starts, toggled by
 * local broadcasts saying a search finished or restarted, and saved across recreation.
 * updateFlipperState() reads it to pick the flipper child, and loader 0 is restarted on every
 * resume.
 */
package org.quaririo.gb.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.quaririo.gb.AppPreferences;
import org.quaririo.gb.R;
import org.quaririo.gb.provider.ProviderQueries;
import org.quaririo.gb.provider.VolumeContract;
import org.quaririo.gb.service.FetchVolumesService;
import org.quaririo.gb.ui.SearchActivity;
import org.quaririo.gb.ui.VolumeActivity;
import org.quaririo.gb.ui.adapter.BookCursorAdapter;
import org.quaririo.gb.util.Logger;
import org.quaririo.gb.util.ShelfUtils;

public class BooksFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private SharedPreferences preferences;
	private BookCursorAdapter bookAdapter;
	String shelfId = null;
	/**
	 * True while a volume fetch is treated as running; it makes the flipper show progress instead
	 * of the empty-info panel.
	 */
	boolean isSearching = false;
	private View searchLink;
	private View scanLink;
	private View shareHeader;
	private ViewFlipper emptyFlipper;

	/**
	 * Passed as the projection to loader 0, so the cursor handed to BookCursorAdapter holds only
	 * these columns. onListItemClick reads gbId and title from it.
	 */
	private static final String[] projection = { "_id", "gbId", "title", "avarageRating",
			"authors", "smallThumbnail", "thumbnail" };

	private BroadcastReceiver searchReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The old value is kept so the flipper is updated only when the flag really changes. A
			// repeat of the same broadcast, or an unrelated action, leaves the view alone.
			boolean wasSearching = isSearching;
			String action = intent.getAction();

			if ("ACTION_SEARCH_VOLUMES_FINISHED".equals(action)) {
				isSearching = false;
			}

			if ("ACTION_SEARCH_VOLUMES_RESTARTED".equals(action)) {
				isSearching = true;
			}

			if (wasSearching != isSearching) {
				updateFlipperState();
			}
		}
	};

	final void updateFlipperState() {

		if (isSearching) {
			showProgress();
		} else {
			showEmptyInfo();
		}
	}

	/**
	 * emptyFlipper is null until onCreateView() has bound the views. The receiver is registered
	 * earlier, in onCreate(), so a broadcast arriving before then is ignored here.
	 */
	private void showProgress() {
		if (emptyFlipper != null) {
			// The flipper's child order is not assumed. If child 0 is the progress layout it is
			// shown; otherwise child 1 is taken to be it.
			int index = R.id.layout_progress == emptyFlipper.getChildAt(0).getId() ? 0 : 1;
			emptyFlipper.setDisplayedChild(index);
		}
	}

	private void showEmptyInfo() {
		if (emptyFlipper != null) {
			int index = R.id.layout_empty_info == emptyFlipper.getChildAt(0).getId() ? 0 : 1;
			emptyFlipper.setDisplayedChild(index);
		}
	}

	/**
	 * shelfId travels in the arguments under "SHELF_ID" and is read back in onCreate().
	 */
	public static BooksFragment newInstance(String shelfId) {
		BooksFragment booksFragment = new BooksFragment();
		Bundle args = new Bundle();
		args.putString("SHELF_ID", shelfId);
		booksFragment.setArguments(args);
		return booksFragment;
	}

	private void bindViews(View view) {
		shareHeader = getActivity().findViewById(R.id.layout_share_header);
		emptyFlipper = (ViewFlipper) view.findViewById(R.id.flipper_empty_list);

		// Returning true consumes each touch on the empty-info layout before that view's own touch
		// handling runs.
		view.findViewById(R.id.layout_empty_info).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		View headerView = view.findViewById(R.id.fragment_books_empty_header);
		TextView header_lbl = (TextView) headerView.findViewById(R.id.lbl_category_header);
		header_lbl.setText("Add a book");

		scanLink = view.findViewById(R.id.fragment_books_empty_link_scan);
		searchLink = view.findViewById(R.id.fragment_books_empty_link_search);

		// shelfId is still the raw argument here, possibly null. bindViews runs from
		// onCreateView(), before onActivityCreated() applies the "0" default.
		if (ShelfUtils.isScanAvailable(shelfId)) {
			scanLink.setVisibility(View.VISIBLE);
			TextView item_title = (TextView) scanLink.findViewById(R.id.item_title);
			ImageView item_ico = (ImageView) scanLink.findViewById(R.id.item_ico);
			item_ico.setImageResource(R.drawable.ic_camera_grey600_24dp);
			item_title.setText(getActivity().getResources().getString(R.string.lbl_link_scan_book));
			scanLink.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ShelfUtils.startScan(getActivity(), shelfId);
				}
			});
		} else {
			scanLink.setVisibility(View.GONE);
		}

		TextView item_title = (TextView) searchLink.findViewById(R.id.item_title);
		item_title.setText(getActivity().getResources().getString(R.string.lbl_link_search_books));
		ImageView item_ico = (ImageView) searchLink.findViewById(R.id.item_ico);
		item_ico.setImageResource(R.drawable.ic_search_grey600_24dp);
		searchLink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);

				// Scene transition options are passed only when transitions are reported as
				// supported; otherwise a plain start is used.
				if (ShelfUtils.SUPPORTS_ACTIVITY_TRANSITIONS) {
					ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity());
					getActivity().startActivity(intent, activityOptions.toBundle());
				} else {
					getActivity().startActivity(intent);
				}
			}
		});
	}

	/**
	 * val is true when the query returned no rows: the flipper then replaces the list and shows
	 * progress or empty info according to isSearching.
	 */
	private void setEmptyState(boolean val) {
		emptyFlipper.setVisibility(val ? View.VISIBLE : View.GONE);
		getListView().setVisibility(val ? View.GONE : View.VISIBLE);
		updateFlipperState();
	}

	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The selection built from shelfId is bound with shelfId as its only argument, so it is
		// expected to hold one placeholder. Rows come back ordered by _id ascending.
		String where = ProviderQueries.buildSelection(shelfId);
		Uri baseUri = VolumeContract.CONTENT_URI;
		return new android.support.v4.content.CursorLoader(this.getActivity(), baseUri, projection, where, new String[]{shelfId}, "_id ASC");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_books, container, false);
		bindViews(rootView);
		return rootView;
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
		bookAdapter.swapCursor(null);
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
		// A null cursor and an empty one both count as no data; for example, getCount() of 0 makes
		// hasData false and shows the empty state.
		boolean hasData = data != null && data.getCount() > 0;
		setEmptyState(!hasData);
		// The empty state is set before the swap, so the list is hidden or shown before it
		// receives the new rows.
		bookAdapter.swapCursor(data);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.books_fragment, menu);

		// The scan item uses the same ShelfUtils.isScanAvailable check as the scan link in the
		// empty view.
		menu.findItem(R.id.menu_scan).setVisible(ShelfUtils.isScanAvailable(shelfId));

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// For a CursorAdapter, the item at a position is the shared cursor moved to that row, so
		// the columns read below belong to the clicked volume.
		Cursor cursor = (Cursor) l.getItemAtPosition(position);
		String gbId = cursor.getString(cursor.getColumnIndexOrThrow("gbId"));
		String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
		String volumeGbId = cursor.getString(cursor.getColumnIndexOrThrow("gbId"));
		Logger.debug("BooksFragment", "Click on a volume: " + gbId + " - " + title);

		Intent intent = new Intent(getActivity(), VolumeActivity.class);
		intent.putExtra("EXTRA_VOLUME_GB_ID", volumeGbId);
		ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity());

		if (ShelfUtils.SUPPORTS_ACTIVITY_TRANSITIONS) {
			getActivity().startActivity(intent, activityOptions.toBundle());
		} else {
			getActivity().startActivity(intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case R.id.menu_scan:
			ShelfUtils.startScan(getActivity(), shelfId);
			break;

		default:
			// Unmatched items fall through to the superclass, and its result decides whether the
			// event counts as handled.
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// shelfId may stay null here. onActivityCreated() replaces a null or empty id with "0".
		Bundle args = getArguments();

		if (args != null) {
			shelfId = args.getString("SHELF_ID", null);
		}

		// This is needed for the framework to call onCreateOptionsMenu() and
		// onOptionsItemSelected() on this fragment.
		setHasOptionsMenu(true);

		IntentFilter searchIntentFilter = new IntentFilter();
		searchIntentFilter.addAction("ACTION_SEARCH_VOLUMES_FINISHED");
		searchIntentFilter.addAction("ACTION_SEARCH_VOLUMES_RESTARTED");

		// The same searchReceiver instance is passed here and in onDestroy(). Keep the two calls paired.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(searchReceiver, searchIntentFilter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			// Restores the flag saved in onSaveInstanceState(); the service start further down may
			// set it to true again.
			isSearching = savedInstanceState.getBoolean("BUNDLE_KEY_IS_SEARCHING");
		}

		if (TextUtils.isEmpty(shelfId)) {
			Logger.warn("BooksFragment", "No shelf id was set -> setting default (favorites) shelf");
			shelfId = "0";
		}

		// After the default above, this check always passes. The activity title changes only when
		// the provider returns a non-empty shelf title.
		if (!TextUtils.isEmpty(shelfId)) {
			String title = ProviderQueries.getShelfTitle(getActivity(), shelfId);

			if (!TextUtils.isEmpty(title)) {
				Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
				getActivity().setTitle(title);
			}
		}

		// The adapter receives this fragment and starts with no cursor until loader 0 delivers
		// one.
		bookAdapter = new BookCursorAdapter(getActivity(), null, 0, this);
		setListAdapter(bookAdapter);

		getLoaderManager().initLoader(0, null, this);

		// Shelf "-100" skips the fetch, which leaves isSearching as it was restored or
		// initialised.
		if (!"-100".equalsIgnoreCase(shelfId)) {
			Intent intent = new Intent(getActivity(), FetchVolumesService.class);
			intent.putExtra("EXTRA_SHELF_ID", shelfId);
			getActivity().startService(intent);
			// The flag is set without calling updateFlipperState(). The flipper is refreshed
			// through setEmptyState() when the first load finishes.
			isSearching = true;
		}

		preferences = AppPreferences.get(getActivity());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Read back in onActivityCreated(), so a recreated fragment still shows progress while a
		// fetch is treated as running.
		outState.putBoolean("BUNDLE_KEY_IS_SEARCHING", isSearching);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// initLoader() in onActivityCreated() has already started loader 0. Restarting here drops
		// its current result and queries again on every resume, including the first.
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onDestroy() {
		// Removes the receiver registered in onCreate(), so later search broadcasts no longer
		// reach this fragment.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(searchReceiver);
		super.onDestroy();
	}
}
