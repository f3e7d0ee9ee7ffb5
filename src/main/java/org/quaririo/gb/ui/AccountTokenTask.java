/*
 * Runs GoogleAuthUtil.getToken off the main thread, then branches on the outcome on the main
 * thread. Success opens home; a consent-needed error starts the consent intent; any other error is
 * logged, shown as a toast, and closes StartupActivity. The shared props map records in every case
 * whether a token was got.
 */
package org.quaririo.gb.ui;

import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.util.Map;

import org.quaririo.gb.R;
import org.quaririo.gb.util.Logger;
import org.quaririo.gb.util.ShelfUtils;
import org.quaririo.gb.util.UiUtils;

/**
 * Gets the account's Books token in the background, then opens the home screen. A consent screen
 * comes back to StartupActivity as request 1001.
 */
class AccountTokenTask extends AsyncTask<Void, Void, Exception> {
    private final StartupActivity activity;
    private final String accountName;
    private final Map<String, String> props;

    AccountTokenTask(StartupActivity activity, String accountName, Map<String, String> props) {
        this.activity = activity;
        this.accountName = accountName;
        this.props = props;
    }

    @Override
    protected Exception doInBackground(Void... params) {
        try {
            // The returned token is not kept; only whether the call succeeds matters here, and
            // ShelfUtils.runTask asks for a token again when it needs one.
            GoogleAuthUtil.getToken(activity, accountName, ShelfUtils.BOOKS_SCOPE);
            return null;
        } catch (Exception e) {
            // Every exception is returned rather than thrown, so onPostExecute can choose its
            // branch on the main thread.
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception e) {
        // Written before branching, so "gotToken" holds "true" or "false" in every outcome.
        props.put("gotToken", String.valueOf(e == null));
        if (e == null) {
            activity.openHome();
        } else if (e instanceof UserRecoverableAuthException) {
            activity.startActivityForResult(((UserRecoverableAuthException) e).getIntent(), 1001);
        } else {
            Logger.error("AccountTokenTask", "Failed to get a token: " + e);
            UiUtils.showToast(activity, R.string.toast_failed_to_connect_to_google);
            activity.finish();
        }
    }
}
