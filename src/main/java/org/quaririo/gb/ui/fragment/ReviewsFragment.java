package org.quaririo.gb.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.a.q;
import android.support.v4.app.aq;
import android.support.v4.app.au;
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

/**
 * Lists the reviews for the volume named by the EXTRA_VOLUME_GB_ID intent extra. Broadcasts switch
 * the android.R.id.empty flipper between progress and empty info.
 */
public class ReviewsFragment extends aq implements au<Cursor> {
	String volumeId;
	private ReviewCursorAdapter reviewsAdapter;
	private BroadcastReceiver receiver;
	private static final String[] projection = { "_id", "volumeId", "body",
			"dateInserted", "userName", "url", "rating", };

	/**
	 * Does nothing when the view or the flipper is absent. The flipper children may be in either
	 * order, so the index is 0 or 1.
	 */
	final void showProgress() {
		if (j() != null) {
			ViewFlipper flipper = (ViewFlipper) j().findViewById(android.R.id.empty);

			if (flipper != null) {
				int index = R.id.layout_progress == flipper.getChildAt(0).getId() ? 0 : 1;
				flipper.setDisplayedChild(index);
			}
		}
	}

	final void showEmptyInfo() {
		if (j() != null) {
			ViewFlipper flipper = (ViewFlipper) j().findViewById(android.R.id.empty);

			if (flipper != null) {
				int index = R.id.layout_empty_info == flipper.getChildAt(0).getId() ? 0 : 1;
				flipper.setDisplayedChild(index);
			}
		}
	}

	@Override
	public android.support.v4.a.n<Cursor> a(int id, Bundle args) {
		String selectionArgs[] = null;

		// volumeId is bound as the selection argument. e() sets it before requesting id 1.
		selectionArgs = new String[] { volumeId };
		Uri baseUri = ReviewContract.CONTENT_URI;

		return new android.support.v4.a.g(this.c(), baseUri, projection, "reviews.volumeId=?", selectionArgs, "_id ASC");
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_reviews, container, false);
		((ViewGroup) rootView).setClipChildren(false);
		return rootView;
	}

	@Override
	public void a(android.support.v4.a.n<Cursor> loader) {
		reviewsAdapter.b(null);
	}

	@Override
	public void a(android.support.v4.a.n<Cursor> loader, Cursor data) {

		if (data != null && data.getCount() > 0) {
			showEmptyInfo();
		}

		reviewsAdapter.b(data);
	}

	@Override
	public void a(View view, Bundle savedInstanceState) {
		super.a(view, savedInstanceState);
		((ViewGroup) view).setClipChildren(false);
	}

	@Override
	public void d(Bundle savedInstanceState) {
		super.d(savedInstanceState);
	}

	@Override
	public void e(Bundle savedInstanceState) {
		super.e(savedInstanceState);

		Intent intent = c().getIntent();

		if (intent != null) {
			volumeId = intent.getStringExtra("EXTRA_VOLUME_GB_ID");
		}

		// Without a volume id, no fetch starts and the activity finishes. The rest of e() still
		// runs.
		if (!TextUtils.isEmpty(volumeId)) {
			ReviewFetcher.getInstance(c()).fetchReviews(volumeId);
		} else {
			Logger.error("ReviewsFragment", "Can not resolve a volume - volumeId is null");
			c().finish();
		}

		// Progress shows at once. Later RESTART and ENDED broadcasts switch the flipper.
		showProgress();

		reviewsAdapter = new ReviewCursorAdapter(c(), null, 0);
		a(reviewsAdapter);

		// This uses id 1; the cursor factory ignores the id.
		i().a(1, null, this);
	}

	@Override
	public void k() {
		IntentFilter reviewsIntentFilter = new IntentFilter("ACTION_REVIEWS_FETCHING_ENDED");
		reviewsIntentFilter.addAction("ACTION_REVIEWS_FETCHING_RESTART");

		// A new receiver is built on every call to k(). m() removes the current one, so k() and
		// m() must stay paired.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if ("ACTION_REVIEWS_FETCHING_RESTART".equals(action)) {
					showProgress();
				}

				if ("ACTION_REVIEWS_FETCHING_ENDED".equals(action)) {
					showEmptyInfo();
				}
			}
		};

		q.a(c()).a(receiver, reviewsIntentFilter);

		super.k();
	}

	@Override
	public void l() {
		super.l();
	}

	@Override
	public void m() {
		q.a(c()).a(receiver);
		super.m();
	}

	@Override
	public void p() {
		super.p();
	}

}
