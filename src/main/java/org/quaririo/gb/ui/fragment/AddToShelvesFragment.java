package org.quaririo.gb.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.aq;
import android.support.v4.app.au;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.quaririo.gb.R;
import org.quaririo.gb.provider.BookshelfContract;
import org.quaririo.gb.ui.adapter.VolumeCursorAdapter;

/**
 * Lists the shelves for one volume. The volume id comes from the hosting intent, and a single
 * cursor source with id 0 feeds volumeAdapter.
 */
public class AddToShelvesFragment extends aq implements au<Cursor> {
	private String volumeGbId;
	private VolumeCursorAdapter volumeAdapter;

	@Override
	public android.support.v4.a.n<Cursor> a(int id, Bundle args) {
		android.support.v4.a.n<Cursor> loader = null;
		// volumeGbId is appended as a path segment. e() assigns it before requesting id 0, so keep
		// that order.
		Uri baseUri = Uri.withAppendedPath(BookshelfContract.CONTENT_URI_VOLUME_SHELVES, volumeGbId);

		switch (id) {
		case 0:
			loader = new android.support.v4.a.g(this.c(), baseUri, null, null,
					null, null);
			break;
		}

		// Any id other than 0 returns null.
		return loader;
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_add_to_shelves, container,
				false);
	}

	@Override
	public void a(android.support.v4.a.n<Cursor> loader) {
		switch (loader.k()) {
		case 0:
			volumeAdapter.b(null);
			break;
		default:
			break;
		}
	}

	@Override
	public void a(android.support.v4.a.n<Cursor> loader,
			Cursor data) {
		switch (loader.k()) {
		case 0:
			volumeAdapter.b(data);
			break;
		default:
			break;
		}
	}

	@Override
	public void e(Bundle savedInstanceState) {

		super.e(savedInstanceState);

		// A checked position is stored only when there is a bundle. The default of -1 means
		// nothing was saved, so no row is checked.
		if (savedInstanceState != null) {
			int checkedPosition = savedInstanceState.getInt("org.quaririo.gb.STATE_CHECKED", -1);

			if (checkedPosition > -1) {
				K().setItemChecked(checkedPosition, true);
			}
		}

		Intent intent = c().getIntent();

		if (intent != null) {
			volumeGbId = intent.getStringExtra("EXTRA_VOLUME_GB_ID");
		}

		// The adapter starts with no cursor. Rows arrive through the id-0 callback.
		volumeAdapter = new VolumeCursorAdapter(c(), null, 0, volumeGbId);
		a(volumeAdapter);

		i().a(0, null, this);
	}

	@Override
	public void l() {
		super.l();
	}

	@Override
	public void p() {
		super.p();
	}

}
