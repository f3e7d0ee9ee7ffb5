/*
 * Tests StartupActivity's sign-in gate on AppHost's stubbed device. pick builds the activity,
 * checks that it asked for the account picker with request code 111, and returns the chosen
 * account with a result code. The tests then check what follows: HomeActivity starting with the
 * account saved, a consent screen as request 1001 when the Books token is missing, a toast and
 * finish after a cancelled or empty pick, and a Play Services dialog leading to request 112 when
 * that package is absent.
 */
package org.quaririo.gb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.quaririo.gb.AppHost;
import org.quaririo.gb.AppPreferences;
import org.quaririo.gb.R;
import org.quaririo.gb.util.ShelfUtils;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartupActivityTest extends AppHost {

    /**
     * Returns the activity once the picker result has been delivered; work the result sets off may
     * still be pending, so callers wait for its effects.
     */
    private Activity pick(String accountName, int resultCode) {
        Activity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(startup).getNextStartedActivityForResult();
        assertEquals(111, picker.requestCode);
        // Drains one queued started-activity entry, so a later peek sees only activities started
        // after the result.
        shadowOf(startup).getNextStartedActivity();
        shadowOf(startup).receiveResult(picker.intent, resultCode,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName));
        return startup;
    }

    @Test
    public void pickedAccountWithTokenReachesHome() throws Exception {
        Activity startup = pick(ACCOUNT, Activity.RESULT_OK);
        waitUntil(() -> shadowOf(startup).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(startup).getNextStartedActivity().getComponent().getClassName());
        // Once HomeActivity has been started, the startup activity finishes itself.
        assertTrue(startup.isFinishing());
        assertEquals(ACCOUNT, AppPreferences.get(app).getString("org.quaririo.gb.ACC_ACCOUNT_NAME", null));
    }

    @Test
    public void accountWithoutTokenAsksForConsentAsRequest1001() throws Exception {
        // Removes the stored Books token for the account, so the activity has to ask for consent.
        AccountManager.get(app).setAuthToken(new Account(ACCOUNT, "com.google"), ShelfUtils.BOOKS_SCOPE, null);
        Activity startup = pick(ACCOUNT, Activity.RESULT_OK);
        waitUntil(() -> shadowOf(startup).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult consent = shadowOf(startup).getNextStartedActivityForResult();
        assertEquals(1001, consent.requestCode);
        // Cancelling consent shows the failed-to-connect toast and finishes the activity.
        shadowOf(startup).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.toast_failed_to_connect_to_google), ShadowToast.getTextOfLatestToast());
        assertTrue(startup.isFinishing());
    }

    @Test
    public void cancelledPickerOrEmptyAccountToastsAndCloses() {
        // A RESULT_CANCELED pick and a RESULT_OK pick with an empty account name both finish the
        // activity without starting another.
        for (Activity startup : new Activity[]{pick(ACCOUNT, Activity.RESULT_CANCELED), pick("", Activity.RESULT_OK)}) {
            assertTrue(startup.isFinishing());
            assertEquals(null, shadowOf(startup).peekNextStartedActivity());
        }
        // Each of the two cases shows one toast, and the last one is the failed-to-get-account
        // text.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.toast_failed_to_get_account), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingPlayServicesShowsTheDialog() {
        // Removing the Play Services package that AppHost installed makes setup show the Play
        // Services dialog.
        shadowOf(app.getPackageManager()).deletePackage("com.google.android.gms");
        Activity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog's positive button starts an activity for result with request code 112.
        assertEquals(112, shadowOf(startup).getNextStartedActivityForResult().requestCode);
    }
}
