/*
 * Lists the reviews of one volume, whose id comes from the "EXTRA_VOLUME_GB_ID" extra on the
 * hosting activity's intent. onActivityCreated() asks ReviewFetcher to fetch reviews for that id,
 * shows the progress child of the empty-view flipper and starts loader 1. That loader queries the
 * reviews provider for rows matching the volume, and its results feed a ReviewCursorAdapter. Local
 * broadcasts saying that fetching restarted or ended switch the flipper between progress and empty
 * info.
 */
package org.quaririo.gb.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import org.quaririo.gb.R;
import org.quaririo.gb.provider.ReviewContract;
import org.quaririo.gb.provider.ReviewFetcher;
import org.quaririo.gb.ui.adapter.ReviewCursorAdapter;
import org.quaririo.gb.util.Logger;

public class ReviewsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	String volumeId;
	private ReviewCursorAdapter reviewsAdapter;
	private BroadcastReceiver receiver;
	/**
	 * Passed to the loader, so only these columns reach ReviewCursorAdapter.
	 */
	private static final String[] projection = { "_id", "volumeId", "body",
			"dateInserted", "userName", "url", "rating", };

	final void showProgress() {
		// getView() is null before onCreateView() and after the view is destroyed. The receiver
		// lives longer than the view, so broadcasts arriving then change nothing.
		if (getView() != null) {
			ViewFlipper flipper = (ViewFlipper) getView().findViewById(android.R.id.empty);

			if (flipper != null) {
				// The child order is not assumed: child 0 is shown if it is the progress layout,
				// otherwise child 1.
				int index = R.id.layout_progress == flipper.getChildAt(0).getId() ? 0 : 1;
				flipper.setDisplayedChild(index);
			}
		}
	}

	final void showEmptyInfo() {
		if (getView() != null) {
			ViewFlipper flipper = (ViewFlipper) getView().findViewById(android.R.id.empty);

			if (flipper != null) {
				int index = R.id.layout_empty_info == flipper.getChildAt(0).getId() ? 0 : 1;
				flipper.setDisplayedChild(index);
			}
		}
	}

	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String selectionArgs[] = null;

		// volumeId is bound as the selection argument. onActivityCreated() sets it before requesting id 1.
		selectionArgs = new String[] { volumeId };
		Uri baseUri = ReviewContract.CONTENT_URI;

		// Rows are filtered by reviews.volumeId and sorted by _id ascending. The id parameter is
		// not checked, so every loader id gets this same query.
		return new android.support.v4.content.CursorLoader(this.getActivity(), baseUri, projection, "reviews.volumeId=?", selectionArgs, "_id ASC");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_reviews, container, false);
		((ViewGroup) rootView).setClipChildren(false);
		return rootView;
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
		// Drops the adapter's reference to the cursor the loader is about to close.
		reviewsAdapter.swapCursor(null);
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {

		if (data != null && data.getCount() > 0) {
			showEmptyInfo();
		}

		reviewsAdapter.swapCursor(data);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((ViewGroup) view).setClipChildren(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both actions go to one receiver, which tells them apart by getAction().
		IntentFilter reviewsIntentFilter = new IntentFilter("ACTION_REVIEWS_FETCHING_ENDED");
		reviewsIntentFilter.addAction("ACTION_REVIEWS_FETCHING_RESTART");

		// The receiver is built in onCreate() and removed in onDestroy(), so the two must stay paired.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				// The two checks are independent, but an intent carries a single action, so at
				// most one of them runs.
				if ("ACTION_REVIEWS_FETCHING_RESTART".equals(action)) {
					showProgress();
				}

				if ("ACTION_REVIEWS_FETCHING_ENDED".equals(action)) {
					showEmptyInfo();
				}
			}
		};

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, reviewsIntentFilter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Intent intent = getActivity().getIntent();

		if (intent != null) {
			volumeId = intent.getStringExtra("EXTRA_VOLUME_GB_ID");
		}

		// Without a volume id, no fetch starts and the activity finishes. The rest of onActivityCreated() still
		// runs.
		if (!TextUtils.isEmpty(volumeId)) {
			ReviewFetcher.getInstance(getActivity()).fetchReviews(volumeId);
		} else {
			Logger.error("ReviewsFragment", "Can not resolve a volume - volumeId is null");
			getActivity().finish();
		}

		// This runs even on the finish() path above, because finish() only asks for the activity
		// to end and does not stop this method.
		showProgress();

		// The adapter starts with no cursor, and rows appear when loader 1 finishes.
		reviewsAdapter = new ReviewCursorAdapter(getActivity(), null, 0);
		setListAdapter(reviewsAdapter);

		getLoaderManager().initLoader(1, null, this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onDestroy();
	}

}
