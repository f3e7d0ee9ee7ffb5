/*
 * Runs SearchFragment.performSearch when the view it is set on is clicked, whichever view that is.
 */
package org.quaririo.gb.ui.fragment;

import android.view.View;

class SearchClickListener implements View.OnClickListener {
    private final SearchFragment fragment;

    SearchClickListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.performSearch();
    }
}
