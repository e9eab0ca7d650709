package com.pelnodor.HalalFinder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ExpandableListView;

import com.pelnodor.HalalFinder.ui.HalalFinder;
import com.pelnodor.HalalFinder.ui.MainActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import backend.Backend;

/**
 * Starts the backend replacement for a test class and resets the app's shared state per test.
 * Conscrypt is off: as a security provider it breaks the JDK's TLS, which the app's https and the
 * backend replacement use here.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {

    protected static Backend backend;

    protected static final String SERVER_ERROR = "Unable to connect to server, Please try again!!!";

    @BeforeClass
    public static void startServer() throws Exception {
        backend = Backend.start("stubs/backend/data.tsv", "stubs/api-example.p12");
    }

    /** Stops the backend replacement, so that requests fail as with a server out of reach. */
    @AfterClass
    public static void stopServer() {
        if (backend != null)
            backend.stop();
        backend = null;
    }

    @Before
    public void resetAppState() throws Exception {
        if (backend == null)
            startServer();
        AppData.fragment_is = "scan";
        AppData.scanData = "";
        AppData.serverString = "";
        AppData.productList.clear();
        AppData.storeList.clear();
        AppData.restaurantList.clear();
        AppData.restaurantProducts.clear();
        AppData.localProductmap.clear();
        AppData.totallocalProductmap.clear();
        AppData.setGroupPosition(0);
        AppData.setChildPosition(-1);
    }

    protected static void signIn() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(HalalFinder.HALAL_NAME_PREFERENCE, "Amina")
                .putString(HalalFinder.HALAL_USERID_PREFERENCE, "1").commit();
    }

    protected ActivityController<MainActivity> main;

    protected MainActivity startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    /** Brings MainActivity back after the activity it started for a result has finished, as Android would. */
    protected void returnToMain(Activity child) {
        main.pause().stop();
        shadowOf(main.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        main.restart().resume();
    }

    /** Runs the main looper until the condition holds: Volley delivers its answers through it. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Taps a drawer entry (child -1 for a group) of a signed-in MainActivity and launches what it opens. */
    protected <T extends Activity> T openFromDrawer(int group, int child) {
        signIn();
        return tapDrawer(startMain(), group, child);
    }

    protected static <T extends Activity> T tapDrawer(Activity screen, int group, int child) {
        ExpandableListView drawer = (ExpandableListView) screen.findViewById(R.id.lvExp);
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group) : ExpandableListView.getPackedPositionForChild(group, child);
        drawer.performItemClick(null, drawer.getFlatListPosition(packed), 0);
        return launchNext(screen);
    }

    /** True when the activity started last is of the given class. */
    protected static boolean started(Class<? extends Activity> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName());
    }

    /** The controller of the activity launched last by launchNext. */
    protected static ActivityController<? extends Activity> launched;

    /** Delivers a search as Android does to a singleTop activity: a new ACTION_SEARCH intent. */
    protected static void search(String query) {
        launched.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
    }

    /** Launches the next activity of this app that the given one started, as Android would; null if none. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launchNext(Activity from) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
            if (next == null)
                return null;
        } while (next.getComponent() == null);
        try {
            Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
            launched = Robolectric.buildActivity(type, next).setup();
            return (T) launched.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
