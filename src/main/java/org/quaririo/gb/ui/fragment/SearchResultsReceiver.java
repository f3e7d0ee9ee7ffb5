/*
 * Keeps SearchFragment's searching flag and screen in step with search broadcasts, switching
 * between progress and the results.
 */
package org.quaririo.gb.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows SearchVolumeService. FetchVolumesService sends the same actions with EXTRA_SHELF_ID;
 * those are not a search and are ignored.
 */
class SearchResultsReceiver extends BroadcastReceiver {
    private final SearchFragment fragment;

    SearchResultsReceiver(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checked first, since a shelf fetch's broadcast with the same action would otherwise
        // toggle the search's progress.
        if (intent.hasExtra("EXTRA_SHELF_ID")) {
            return;
        }
        // The restarted action marks the search as running; the finished action clears the flag
        // and opens the results. Any other action is ignored.
        if ("ACTION_SEARCH_VOLUMES_RESTARTED".equals(intent.getAction())) {
            fragment.searching = true;
            fragment.showProgress();
        } else if ("ACTION_SEARCH_VOLUMES_FINISHED".equals(intent.getAction())) {
            fragment.searching = false;
            fragment.openSearchResults();
        }
    }
}
