/*
 * Drives one full launch through AppHost's stubbed host. The launch intent's component names the
 * first activity, and the account picker that activity asks for is answered with the test account.
 * The HomeActivity intent it then starts is built into a live activity, the started services are
 * run, and the drawer and shelf rows are printed once both lists have filled.
 */
package org.quaririo.gb;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import org.junit.Test;
import org.quaririo.gb.ui.HomeActivity;
import org.robolectric.Robolectric;

/**
 * The start command: boots the app from the manifest's launcher activity, answers the account
 * picker, runs the services the app starts, and prints what HomeActivity shows.
 */
public class StartApp extends AppHost {

    @Test
    public void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity startup = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Drains one queued started-activity entry so that the entry read later is the activity
        // started after the account comes back.
        shadowOf(startup).getNextStartedActivity();
        // Returns the picker's own intent with RESULT_OK and the account name, as the account
        // chooser would.
        shadowOf(startup).receiveResult(shadowOf(startup).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
        // The next activity is not queued at once, so the looper is idled until one shows up.
        waitUntil(() -> shadowOf(startup).peekNextStartedActivity() != null);

        // Builds HomeActivity from the intent StartupActivity produced, so the extras it set reach
        // the activity.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(startup).getNextStartedActivity())
                .setup().get();
        runServices();
        ListView drawer = home.findViewById(R.id.navigation_drawer).findViewById(android.R.id.list);
        ListView shelf = home.findViewById(R.id.container).findViewById(android.R.id.list);
        // The shelf adapter can still be null before loading ends, hence the null check before
        // counting its rows.
        waitUntil(() -> rows(drawer).size() > 6 && shelf.getAdapter() != null && shelf.getAdapter().getCount() > 0);

        System.out.println("== " + home.getClass().getSimpleName() + ": " + ((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
        System.out.println("-- drawer:");
        for (String row : rows(drawer)) {
            System.out.println("   " + row);
        }
        System.out.println("-- opened shelf:");
        for (String row : rows(shelf)) {
            System.out.println("   " + row);
        }
    }
}
