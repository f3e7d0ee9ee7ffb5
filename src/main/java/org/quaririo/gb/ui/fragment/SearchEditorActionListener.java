/*
 * Listens for keyboard editor actions on a search form field and hands the search to
 * SearchFragment.performSearch.
 */
package org.quaririo.gb.ui.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's search or done action on the last field runs the search.
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {
    private final SearchFragment fragment;

    SearchEditorActionListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            fragment.performSearch();
            // Returning true marks the action as handled. Other actions return false, so the
            // field's default handling, such as moving to the next field, still applies.
            return true;
        }
        return false;
    }
}
