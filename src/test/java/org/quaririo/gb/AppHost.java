package org.quaririo.gb;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.quaririo.gb.stub.BooksServer;
import org.quaririo.gb.stub.GoodreadsServer;
import org.quaririo.gb.ui.HomeActivity;
import org.quaririo.gb.util.ShelfUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host's part: the stubs/ servers on loopback with the app's endpoint settings pointed at
 * them, a Google account with a Books token on the device, Play Services installed, and each
 * service the app starts run as the OS would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    protected static final String ACCOUNT = "reader@example.com";
    protected static final String TOKEN = "stub-token";
    protected Application app;
    protected BooksServer books;
    protected GoodreadsServer goodreads;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        books = new BooksServer(TOKEN);
        goodreads = new GoodreadsServer();
        AppPreferences.get(app).edit()
                .putString("org.quaririo.gb.BOOKS_ROOT_URL", books.url() + "/")
                .putString("org.quaririo.gb.GOODREADS_ENDPOINT", goodreads.url())
                .commit();
        Account account = new Account(ACCOUNT, "com.google");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, ShelfUtils.BOOKS_SCOPE, TOKEN);
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        shadowOf(app.getPackageManager()).installPackage(gms);
    }

    @After
    public void stopHost() {
        books.stop();
        goodreads.stop();
    }

    protected void signIn() {
        AppPreferences.get(app).edit().putString("org.quaririo.gb.ACC_ACCOUNT_NAME", ACCOUNT).commit();
    }

    /** A signed-in HomeActivity once the drawer and the opened shelf have filled. */
    protected HomeActivity openHome() throws Exception {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        runServices();
        waitUntil(() -> drawer(home).getCount() > 14 && shelf(home).getCount() > 0);
        return home;
    }

    protected static ListView drawer(Activity home) {
        return home.findViewById(R.id.navigation_drawer).findViewById(android.R.id.list);
    }

    /** The list of the fragment in the activity's container. */
    protected static ListView shelf(Activity activity) {
        return activity.findViewById(R.id.container).findViewById(android.R.id.list);
    }

    /** Clicks the list row whose text starts with the given text. */
    protected static void click(ListView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError(text + " is not in " + rows);
    }

    /** Runs each service the app has started, in order, until none is left. */
    @SuppressWarnings("unchecked")
    protected void runServices() throws Exception {
        idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends IntentService> service =
                    (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
            idle();
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the background loaders work until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            idle();
            Thread.sleep(10);
        }
    }

    /** The texts of each row of the list, the row's text views joined by " | ". */
    protected static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            StringBuilder text = new StringBuilder();
            collect(adapter.getView(i, null, list), text);
            rows.add(text.toString());
        }
        return rows;
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            text.append(text.length() > 0 ? " | " : "").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
