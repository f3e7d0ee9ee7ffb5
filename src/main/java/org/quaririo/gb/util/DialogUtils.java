/*
 * Builds and shows an about dialog titled with the app name and a version line read from the
 * package manager.
 */
package org.quaririo.gb.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import org.quaririo.gb.R;

public class DialogUtils {

    /**
     * Shows the app's name and version.
     */
    public static void showAboutDialog(Activity activity) {
        String version = "";
        try {
            // On NameNotFoundException the version stays empty, and the message reads "Version "
            // with nothing after it.
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage("Version " + version)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
