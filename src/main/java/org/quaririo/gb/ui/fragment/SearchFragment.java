/*
 * Builds a SearchQuery either from the typed query, title, author, filter and library fields or
 * from a scanned barcode, hands it to SearchVolumeService, and shows a progress child in the
 * ViewFlipper while the search runs. openSearchResults then reads the found rows from the content
 * provider: one row opens VolumeActivity directly, several open SearchResultActivity, and none
 * shows a toast and returns to the form. The searching, searchingForEan and scannedEan fields
 * survive recreation through the saved-state bundle. Service broadcasts are only received between
 * onResume and onPause, and onResume also handles a search that finished while no receiver was
 * registered.
 */
package org.quaririo.gb.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import org.quaririo.gb.R;
import org.quaririo.gb.entity.SearchQuery;
import org.quaririo.gb.entity.SearchQueryBuilder;
import org.quaririo.gb.provider.ProviderQueries;
import org.quaririo.gb.provider.VolumeContract;
import org.quaririo.gb.service.SearchVolumeService;
import org.quaririo.gb.ui.SearchResultActivity;
import org.quaririo.gb.ui.VolumeActivity;
import org.quaririo.gb.util.Logger;
import org.quaririo.gb.util.ShelfUtils;
import org.quaririo.gb.util.UiUtils;

public class SearchFragment extends Fragment {

    private static final String LOG_TAG = "SearchFragment";

    // BUNDLE Extras
    private static final String BUNDLE_KEY_IS_SEARCHING = "BUNDLE_KEY_IS_SEARCHING";
    private static final String EXTRA_SCANNED_EAN = "EXTRA_SCANNED_EAN";
    private static final String EXTRA_IS_SEARCHING_FOR_EAN = "EXTRA_IS_SEARCHING_FOR_EAN";

    /**
     * Contents of the last barcode scan. It names the ISBN in the no-results toast and is cleared
     * at the end of every openSearchResults call.
     */
    private String scannedEan;
    /**
     * Shelf code taken from the host intent. When it is set and exactly one volume is found, that
     * volume is added to this shelf.
     */
    private String shelfEan;
    /**
     * Set once a scan is started from the host intent. It makes a return from the result screens
     * finish the host activity instead of showing the form again.
     */
    private boolean searchingForEan = false;
    private boolean showExampleSearch = false;

    /**
     * Restored from saved state and used to pick the flipper child. It is package-visible, so
     * other classes in this package can read and change it.
     */
    boolean searching = false;

    private EditText queryEdit;
    private EditText authorEdit;
    private EditText titleEdit;
    private CheckBox restrictCheckBox;
    private ViewFlipper viewFlipper;
    private Spinner filterSpinner;

    /**
     * Registered in onResume and unregistered in onPause, so it gets no broadcasts while the
     * fragment is paused.
     */
    private BroadcastReceiver searchFinishedReceiver = new SearchResultsReceiver(this);

    public static Fragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        return fragment;
    }

    /**
     * Reads the three text fields and refuses to search only when all of them have zero length;
     * whitespace counts as input. The filter value and the restrict checkbox are then added to the
     * query.
     */
    final void performSearch() {
        String query = queryEdit.getText().toString();
        String author = authorEdit.getText().toString();
        String title = titleEdit.getText().toString();

        // we didn't enter anything...
        if (TextUtils.isEmpty(query) && TextUtils.isEmpty(author) && TextUtils.isEmpty(title)) {
            UiUtils.showToast(getActivity(), R.string.toast_fill_in_some_fields);
            return;
        }

        showProgress();

        // Dismiss keyboard
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Every view in the window shares one window token, so the author field's token is enough
        // to hide the keyboard.
        imm.hideSoftInputFromWindow(authorEdit.getWindowToken(), 0);

        CharSequence[] filterValues = getActivity().getResources().getTextArray(
                R.array.filter_search_results_values);

        // Position 0 means no filter. Any other position indexes the values array at the same
        // slot; for example, position 2 sends filterValues[2].
        int filterPosition = filterSpinner.getSelectedItemPosition();

        String filter = null;

        if (filterPosition > 0) {
            filter = filterValues[filterPosition].toString();
        }

        boolean restrictToMyLibrary = restrictCheckBox.isChecked();

        SearchQueryBuilder builder = new SearchQueryBuilder();
        builder.setAuthor(author);
        builder.setTitle(title);
        builder.setQuery(query);
        builder.setFilter(filter);
        builder.setRestrictToMyLibrary(restrictToMyLibrary);

        SearchQuery searchQuery = builder.build();

        startVolumeSearch(searchQuery);
    }

    final void showProgress() {
        UiUtils.showFlipperChild(R.id.fragment_search_layout_progress, viewFlipper);
    }

    private void showSearchForm() {
        UiUtils.showFlipperChild(R.id.fragment_search_layout_search_form, viewFlipper);
    }

    /**
     * Applies the searching flag to the flipper: progress while true, the form otherwise.
     */
    private void updateViewState() {
        if (searching) {
            showProgress();
        } else {
            showSearchForm();
        }
    }

    /**
     * Must run before any method that touches the view fields. onCreateView calls it, which is
     * before onActivityCreated and onResume.
     */
    private void setupViews(View view) {
        view.findViewById(R.id.btn_search).setOnClickListener(new SearchClickListener(this));

        View rootView = view.findViewById(R.id.root);
        rootView.setOnTouchListener(new RootTouchListener(this));

        queryEdit = (EditText) view.findViewById(R.id.fragment_search_edit_query);
        titleEdit = (EditText) view.findViewById(R.id.fragment_search_edit_title);
        authorEdit = (EditText) view.findViewById(R.id.fragment_search_edit_author);
        authorEdit.setOnEditorActionListener(new SearchEditorActionListener(this));

        restrictCheckBox = (CheckBox) view.findViewById(R.id.fragment_search_chb_my_library_restrict);

        filterSpinner = (Spinner) view.findViewById(R.id.fragment_search_spinner_filter);

        viewFlipper = (ViewFlipper) view.findViewById(R.id.fragment_search_view_flipper_main);
    }

    private void startVolumeSearch(SearchQuery searchQuery) {
        Intent intent = new Intent(getActivity(), SearchVolumeService.class);
        // The query travels as an intent extra, so SearchQuery has to fit one of the putExtra
        // overloads (Parcelable or Serializable).
        intent.putExtra("EXTRA_SEARCH_QUERY", searchQuery);
        getActivity().startService(intent);
        showProgress();
    }


    public void openSearchResults() {
        Context context = getActivity();
        ContentResolver cr = context.getContentResolver();
        // The same value is used to build the selection and is bound as its only argument.
        String selection = ProviderQueries.buildSelection("-100");

        boolean success = false;

        Cursor cur = cr.query(VolumeContract.CONTENT_URI, null, selection, new String[]{"-100"}, null);

        try {
            // moveToFirst returns false on an empty cursor, so success stays false and the
            // no-results branch runs below.
            if (cur != null && cur.moveToFirst()) {

                success = true;

                int count = cur.getCount();

                // With exactly one match the result list is skipped and the volume opens directly,
                // looked up by its gbId column; getColumnIndexOrThrow throws if that column is
                // absent.
                if (count == 1) {
                    String gbid = cur.getString(cur
                            .getColumnIndexOrThrow("gbId"));

                    Intent intent = new Intent(context, VolumeActivity.class);
                    intent.putExtra("EXTRA_VOLUME_GB_ID", gbid);
                    // Request code 100 brings control back to the case 100 branch of
                    // onActivityResult.
                    startActivityForResult(intent, 100);

                    if (!TextUtils.isEmpty(shelfEan)) {
                        ShelfUtils.addToShelf(getActivity(), shelfEan, gbid);
                    }
                } else {
                    Intent searchIntent = new Intent(context,
                            SearchResultActivity.class);
                    startActivityForResult(searchIntent, 100);
                }
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        if (!success) {
            if (!TextUtils.isEmpty(scannedEan)) {
                UiUtils.showToast(context, context.getResources().getString(
                        R.string.toast_no_books_were_found_for_isbn, scannedEan));
            } else {
                UiUtils.showToast(context, context.getString(R.string.toast_no_books_were_found));
            }

            showSearchForm();

        }

        // Cleared so that a later manual search does not name an old barcode in its toast.
        scannedEan = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        setupViews(view);

        return view;
    }

    /**
     * Handles the barcode scanner result and the return from the volume or result screens, which
     * both use request code 100.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // barcode scanner request
            case com.google.zxing.integration.android.IntentIntegrator.REQUEST_CODE:
                com.google.zxing.integration.android.IntentResult scanResult = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                // A non-OK result code, such as a cancelled scan, finishes the host activity. An
                // OK result with empty contents shows a toast and returns to the form.
                if (resultCode == Activity.RESULT_OK) {
                    if (scanResult != null && !TextUtils.isEmpty(scanResult.getContents())) {
                        scannedEan = scanResult.getContents();

                        Logger.info(LOG_TAG, "Scanner result: " + scanResult.getFormatName()
                                + " - " + scannedEan);

                        SearchQueryBuilder builder = new SearchQueryBuilder();
                        builder.setEan(scannedEan);

                        startVolumeSearch(builder.build());
                    } else {
                        Logger.info(LOG_TAG, "No Scanner result");
                        UiUtils.showToast(getActivity(), getResources()
                                .getString(R.string.toast_failed_to_scan_isbn));
                        showSearchForm();
                    }
                } else {
                    getActivity().finish();
                }

                break;
            case 100:
                // In the barcode flow there is no form to go back to, so the host activity
                // finishes.
                if (searchingForEan) {
                    getActivity().finish();
                } else {
                    showSearchForm();
                }

                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Restores searching first so updateViewState shows the right child, then reads the host
     * intent's extras. When no scan is requested the form is shown; onResume reapplies
     * updateViewState afterward.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            this.searching = savedInstanceState.getBoolean(BUNDLE_KEY_IS_SEARCHING);
        }

        updateViewState();

        boolean scanForEan = false;

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            scanForEan = intent.getBooleanExtra("org.quaririo.gb.EXTRA_SCAN_EAN", false);
            shelfEan = intent.getStringExtra("org.quaririo.gb.EXTRA_SCAN_EAN_FOR_SHELF");
            showExampleSearch = intent.getBooleanExtra(
                    "org.quaririo.gb.EXTRA_SCAN_EXAMPLE", false);
            // The scan and example flags in the intent are reset to false, so recreating the
            // fragment does not start the scanner again or refill the example. shelfEan is left in
            // place.
            intent.putExtra("org.quaririo.gb.EXTRA_SCAN_EAN", false);
            intent.putExtra("org.quaririo.gb.EXTRA_SCAN_EXAMPLE", false);
        }

        if (showExampleSearch) {
            authorEdit.setText("Dickens");
            titleEdit.setText("Tale of two cities");
            // Selects the third filter entry for the example search.
            filterSpinner.setSelection(2);

        }

        if (savedInstanceState != null) {
            searchingForEan = savedInstanceState.getBoolean(EXTRA_IS_SEARCHING_FOR_EAN,
                    false);
            scannedEan = savedInstanceState.getString(EXTRA_SCANNED_EAN);
        }

        if (scanForEan) {
            searchingForEan = true;
            Logger.info(LOG_TAG, "EAN Search -> executing barcode scanner");
            // The integrator is built with this fragment, so the scan result comes back to this
            // fragment's onActivityResult under IntentIntegrator.REQUEST_CODE.
            com.google.zxing.integration.android.IntentIntegratorSupportV4 scanner = new com.google.zxing.integration.android.IntentIntegratorSupportV4(this);
            scanner.initiateScan(com.google.zxing.integration.android.IntentIntegrator.PRODUCT_CODE_TYPES);
        } else {
            showSearchForm();
        }
    }

    /**
     * Stores the three fields that onActivityCreated reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(BUNDLE_KEY_IS_SEARCHING, searching);
        outState.putBoolean(EXTRA_IS_SEARCHING_FOR_EAN, searchingForEan);
        outState.putString(EXTRA_SCANNED_EAN, scannedEan);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Register to receive the search service broadcasts.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SEARCH_VOLUMES_FINISHED");
        intentFilter.addAction("ACTION_SEARCH_VOLUMES_RESTARTED");

        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(searchFinishedReceiver, intentFilter);

        updateViewState();

        // Edge condition where the service ran while we were destroyed and
        // since then
        // the task has completed
        if (searching && !SearchVolumeService.isSearching()) {
            searching = false;
            openSearchResults();
        }

    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(searchFinishedReceiver);
        super.onPause();
    }
}
