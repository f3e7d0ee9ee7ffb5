/*
 * Entry screen that gates the app on Google Play Services and a chosen Google account. onCreate
 * records the app's version code, then either shows a Play Services error dialog (request 112) or
 * checks for a stored account name. With no name the account picker is launched (request 111), and
 * its result saves the name and starts an AccountTokenTask. Request 1001 results open
 * HomeActivity, or clear the name and close. openHome finishes this activity so it is not left on
 * the back stack.
 */
package org.quaririo.gb.ui;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.common.collect.Maps;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Map;

import org.quaririo.gb.AppPreferences;
import org.quaririo.gb.R;
import org.quaririo.gb.util.Logger;
import org.quaririo.gb.util.UiUtils;

public class StartupActivity extends Activity {


    /**
     * An empty or missing name, including the null written at logout, opens the account picker
     * limited to "com.google" accounts; a stored name goes straight to the home screen.
     */
    private void checkAccountName() {
        String accountName = AppPreferences.get(this).getString("org.quaririo.gb.ACC_ACCOUNT_NAME", null);
        Logger.debug("StartupActivity", "Got PREF acc name: " + accountName);
        if (TextUtils.isEmpty(accountName)) {
            startActivityForResult(
                    AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null),
                    111);
        } else {
            openHome();
        }
    }

    private void saveAccountName(String name) {
        Logger.debug("StartupActivity", "@@@ setAccountName: " + name);

        SharedPreferences.Editor editor = AppPreferences.get(this).edit();
        editor.putString("org.quaririo.gb.ACC_ACCOUNT_NAME", name);
        // commit writes before returning, so the name is saved before the caller goes on to start
        // the token task.
        editor.commit();
    }

    final void openHome() {
        // Go to main UI
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK for this request clears the stored name, so the next
        // start asks for an account again.
        if (requestCode == 1001) {
            Map<String, String> statusHash = Maps.newHashMap();
            statusHash.put("resultCode", String.valueOf(resultCode));
            if (resultCode == Activity.RESULT_OK) {
                openHome();
            } else {
                // Authorization canceled.
                saveAccountName(null);

                UiUtils.showToast(this, getString(R.string.toast_failed_to_connect_to_google));
                finish();
            }
            return;
        }

        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {

                // data is read only on RESULT_OK, where the picker returns the chosen account
                // name.
                String mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                Map<String, String> analyticsProps = Maps.newHashMap();
                analyticsProps.put("gotToken", "true");
                if (!TextUtils.isEmpty(mEmail)) {
                    saveAccountName(mEmail);
                    // Get the token in the background
                    AccountTokenTask accountTokenTask = new AccountTokenTask(this, mEmail, analyticsProps);
                    accountTokenTask.execute();
                } else {
                    UiUtils.showToast(this, getString(R.string.toast_failed_to_get_account));

                    finish();
                }
                analyticsProps.put("resultCode", String.valueOf(resultCode));
            } else {
                UiUtils.showToast(this, getString(R.string.toast_failed_to_get_account));

                finish();
            }
            return;
        }

        // Request 112 comes back from the Play Services error dialog; success goes on to the
        // account check, just as onCreate would have.
        if (requestCode == 112) {
            if (resultCode == Activity.RESULT_OK) {

                checkAccountName();
            } else {
                finish();
            }
            return;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);

        SharedPreferences preferences = AppPreferences.get(this);

        try {
            // If the package lookup fails, the version code in preferences is left as it was.
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            preferences.edit().putInt("PREF_VERSION_CODE", versionCode).apply();
        } catch (PackageManager.NameNotFoundException e) {
        }

        int googlePlayState = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        Map<String, String> analyticsProps = Maps.newHashMap();

        analyticsProps.put("isGooglePlayServicesAvailable", String.valueOf(googlePlayState));

        // Any state other than SUCCESS stops startup here. A recoverable error shows the platform
        // dialog, whose result returns as request 112; anything else closes the activity with a
        // toast.
        if (googlePlayState != ConnectionResult.SUCCESS) {

            if (GooglePlayServicesUtil.isUserRecoverableError(googlePlayState)) {
                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
                        googlePlayState, this,
                        112);
                errorDialog.show();
            } else {
                Logger.error("StartupActivity", "Can not launch application. Google Play Services error code: " + googlePlayState);
                UiUtils.showToast(this, R.string.toast_failed_to_connect_to_google_play_services);

                finish();
            }
            return;
        }

        checkAccountName();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
