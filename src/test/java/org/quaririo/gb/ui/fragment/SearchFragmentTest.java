/*
 * Exercises the search form of SearchActivity under Robolectric. open signs in and builds the
 * activity. search fills the query, title and author fields, presses the button and returns the
 * screen that was started, or null. scan plays a zxing barcode round trip from a shelf screen. The
 * tests cover where a search leads (a results list, one volume, or a toast), how the filter
 * spinner and the library checkbox change the outcome, the example prefill, a scanned ISBN that is
 * opened and added to shelf 1001, failed and cancelled scans, and which local broadcasts the
 * results receiver acts on.
 */
package org.quaririo.gb.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Test;
import org.quaririo.gb.AppHost;
import org.quaririo.gb.R;
import org.quaririo.gb.provider.VolumeShelfContract;
import org.quaririo.gb.ui.SearchActivity;
import org.quaririo.gb.ui.SearchResultActivity;
import org.quaririo.gb.ui.VolumeActivity;
import org.quaririo.gb.util.ShelfUtils;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchFragmentTest extends AppHost {

    private SearchActivity open(Intent intent) {
        // Sign-in happens before the build, so the activity already has it when it is created.
        signIn();
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /** Fills the form's query, title and author, runs the search and returns the screen it opened. */
    private Intent search(SearchActivity activity, String query, String title, String author) throws Exception {
        ((EditText) activity.findViewById(R.id.fragment_search_edit_query)).setText(query);
        ((EditText) activity.findViewById(R.id.fragment_search_edit_title)).setText(title);
        ((EditText) activity.findViewById(R.id.fragment_search_edit_author)).setText(author);
        activity.findViewById(R.id.btn_search).performClick();
        runServices();
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call sees
        // only what this search opened, or null when it opened nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void searchOpensResultsOrTheVolumeOrToasts() throws Exception {
        SearchActivity activity = open(null);
        // An author alone that matches two volumes leads to the results screen rather than to a
        // volume.
        Intent several = search(activity, "", "", "Dickens");
        assertEquals(SearchResultActivity.class.getName(), several.getComponent().getClassName());
        // Robolectric only records the started intent, so the test builds the results activity
        // from it itself.
        Activity results = Robolectric.buildActivity(SearchResultActivity.class, several).setup().get();
        waitUntil(() -> rows(shelf(results)).size() == 2);
        assertEquals(Arrays.asList("A Tale of Two Cities | Charles Dickens (4.0)",
                "Great Expectations | Charles Dickens (4.5)"), rows(shelf(results)));

        // A single match skips the results list and opens the volume directly, with its id in
        // EXTRA_VOLUME_GB_ID.
        Intent one = search(activity, "", "Moby", "");
        assertEquals(VolumeActivity.class.getName(), one.getComponent().getClassName());
        assertEquals("moby", one.getStringExtra("EXTRA_VOLUME_GB_ID"));

        // When nothing matches, no screen opens and a toast says so.
        assertNull(search(activity, "nothing like this", "", ""));
        assertEquals(app.getString(R.string.toast_no_books_were_found), ShadowToast.getTextOfLatestToast());

        // With every field empty the form toasts and searches nothing; the check on started
        // services below proves that no request went out.
        assertNull(search(activity, "", "", ""));
        assertEquals(app.getString(R.string.toast_fill_in_some_fields), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void filterAndLibraryRestrictionGoIntoTheQuery() throws Exception {
        SearchActivity activity = open(null);
        ((Spinner) activity.findViewById(R.id.fragment_search_spinner_filter)).setSelection(2);
        assertEquals("frank", search(activity, "Frank", "", "").getStringExtra("EXTRA_VOLUME_GB_ID"));

        ((Spinner) activity.findViewById(R.id.fragment_search_spinner_filter)).setSelection(0);
        assertEquals("neuromancer", search(activity, "Gibson", "", "").getStringExtra("EXTRA_VOLUME_GB_ID"));
        ((CheckBox) activity.findViewById(R.id.fragment_search_chb_my_library_restrict)).setChecked(true);
        assertNull(search(activity, "Gibson", "", ""));
    }

    @Test
    public void exampleSearchPrefillsTheForm() {
        // The scan-example extra fills in the author, the title and filter position 2 instead of
        // leaving the form empty.
        SearchActivity activity = open(new Intent(app, SearchActivity.class).putExtra("org.quaririo.gb.EXTRA_SCAN_EXAMPLE", true));
        assertEquals("Dickens", ((EditText) activity.findViewById(R.id.fragment_search_edit_author)).getText().toString());
        assertEquals("Tale of two cities", ((EditText) activity.findViewById(R.id.fragment_search_edit_title)).getText().toString());
        assertEquals(2, ((Spinner) activity.findViewById(R.id.fragment_search_spinner_filter)).getSelectedItemPosition());
    }

    /**
     * Registers a fake scanner, starts a scan from a bare activity for shelf "1001", and opens
     * SearchActivity from the intent that call started. It then feeds the scan result back with
     * the given result code and EAN.
     */
    private SearchActivity scan(int resultCode, String ean) {
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new android.content.pm.ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        // With a resolver for the SCAN action in the default category, the scanner counts as
        // installed, so the scan intent gets launched.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
        Activity shelfScreen = Robolectric.buildActivity(Activity.class).setup().get();
        ShelfUtils.startScan(shelfScreen, "1001");
        SearchActivity activity = open(shadowOf(shelfScreen).getNextStartedActivity());
        // Opened this way, SearchActivity starts the scanner for a result by itself.
        Intent scanIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scanIntent.getAction());
        // The scan intent also sits in the plain started-activity queue, so it is drained here;
        // the next getNextStartedActivity then returns what the scan result opens.
        shadowOf(activity).getNextStartedActivity();
        // receiveResult routes the result to the request that started scanIntent. A null EAN
        // stands for a scan that gave no ISBN.
        shadowOf(activity).receiveResult(scanIntent, resultCode,
                new Intent().putExtra("SCAN_RESULT", ean).putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        return activity;
    }

    @Test
    public void scannedIsbnOpensTheBookAndAddsItToTheShelf() throws Exception {
        // A good scan should open the matching volume and add it to the shelf the scan began from,
        // both in the shelf data and in the local VolumeShelfContract table.
        SearchActivity activity = scan(Activity.RESULT_OK, "9780000000025");
        runServices();
        assertEquals("pride", shadowOf(activity).getNextStartedActivity().getStringExtra("EXTRA_VOLUME_GB_ID"));
        waitUntil(() -> books.shelf("1001").toString().contains("pride"));
        waitUntil(() -> {
            // Expects exactly one membership row for the pair, so a duplicate insert also fails
            // the check. The cursor is closed on every poll.
            Cursor member = app.getContentResolver().query(VolumeShelfContract.CONTENT_URI, null,
                    "shelfId=? AND volumeId=?", new String[]{"1001", "pride"}, null);
            boolean added = member.getCount() == 1;
            member.close();
            return added;
        });
    }

    @Test
    public void failedScanToastsAndCancelledScanCloses() {
        // A null SCAN_RESULT with RESULT_OK shows a toast, while RESULT_CANCELED finishes the
        // search screen instead.
        scan(Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.toast_failed_to_scan_isbn), ShadowToast.getTextOfLatestToast());
        assertTrue(scan(Activity.RESULT_CANCELED, null).isFinishing());
    }

    @Test
    public void resultsReceiverIgnoresShelfFetchBroadcasts() {
        SearchActivity activity = open(null);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        // Both broadcasts carry EXTRA_SHELF_ID, which marks them as shelf fetches, so the form
        // must stay visible and no toast may appear.
        broadcasts.sendBroadcast(new Intent("ACTION_SEARCH_VOLUMES_RESTARTED").putExtra("EXTRA_SHELF_ID", "2"));
        broadcasts.sendBroadcast(new Intent("ACTION_SEARCH_VOLUMES_FINISHED").putExtra("EXTRA_SHELF_ID", "2"));
        // LocalBroadcastManager delivers through the main looper, so idle has to run before the
        // checks.
        idle();
        assertTrue(activity.findViewById(R.id.fragment_search_layout_search_form).isShown());
        assertNull(ShadowToast.getTextOfLatestToast());

        // The same finish action without a shelf id counts as the end of a search, and with no
        // results it shows the no-books toast.
        broadcasts.sendBroadcast(new Intent("ACTION_SEARCH_VOLUMES_FINISHED"));
        idle();
        assertEquals(app.getString(R.string.toast_no_books_were_found), ShadowToast.getTextOfLatestToast());
    }
}
