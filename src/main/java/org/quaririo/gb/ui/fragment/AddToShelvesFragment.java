/*
 * Lists the shelves returned for one volume. The volume is identified by the "EXTRA_VOLUME_GB_ID"
 * string extra on the hosting activity's intent. onActivityCreated() reads that id, builds a
 * VolumeCursorAdapter with it and starts loader 0. onCreateLoader() turns the id into a content
 * URI under the volume-shelves path, and the finish and reset callbacks swap the adapter's cursor
 * in and out. A checked list position saved under "org.quaririo.gb.STATE_CHECKED" is re-checked
 * when the fragment is recreated.
 */
package org.quaririo.gb.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.quaririo.gb.R;
import org.quaririo.gb.provider.BookshelfContract;
import org.quaririo.gb.ui.adapter.VolumeCursorAdapter;

public class AddToShelvesFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private String volumeGbId;
	private VolumeCursorAdapter volumeAdapter;

	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Any loader id other than 0 leaves this null, and null is what the loader framework then
		// receives.
		android.support.v4.content.Loader<Cursor> loader = null;
		// volumeGbId is appended as a path segment. onActivityCreated() assigns it before requesting id 0, so keep
		// that order.
		Uri baseUri = Uri.withAppendedPath(BookshelfContract.CONTENT_URI_VOLUME_SHELVES, volumeGbId);

		switch (id) {
		case 0:
			loader = new android.support.v4.content.CursorLoader(this.getActivity(), baseUri, null, null,
					null, null);
			break;
		}

		return loader;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_add_to_shelves, container,
				false);
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
		switch (loader.getId()) {
		case 0:
			// Passing null drops the adapter's reference to the old cursor before the loader
			// closes it.
			volumeAdapter.swapCursor(null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader,
			Cursor data) {
		switch (loader.getId()) {
		case 0:
			// swapCursor does not close the previous cursor, because the loader owns it and closes
			// it itself.
			volumeAdapter.swapCursor(data);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			int checkedPosition = savedInstanceState.getInt("org.quaririo.gb.STATE_CHECKED", -1);

			// -1 is the default when the key is absent, so only a saved non-negative position is
			// checked again.
			if (checkedPosition > -1) {
				getListView().setItemChecked(checkedPosition, true);
			}
		}

		Intent intent = getActivity().getIntent();

		if (intent != null) {
			volumeGbId = intent.getStringExtra("EXTRA_VOLUME_GB_ID");
		}

		// The adapter is built with a null cursor, and rows arrive only when loader 0 finishes.
		// volumeGbId is still null here if the intent lacks the extra.
		volumeAdapter = new VolumeCursorAdapter(getActivity(), null, 0, volumeGbId);
		setListAdapter(volumeAdapter);

		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
