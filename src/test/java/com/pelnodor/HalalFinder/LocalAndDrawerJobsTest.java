/*
 * Robolectric tests of the local-products screen and the navigation drawer. The local-products
 * tests open LocalProduct from drawer entry 2. They then compare tab titles that carry a count for
 * each status, the rows of the state and store lists, paging in the first tab, and reloads after a
 * search or a list choice. Tab titles and list rows are flattened with Arrays.toString, so a whole
 * screen compares as one string. A further test removes the network and expects the try-again
 * layout instead of the pager. The drawer test moves from scan to restaurants, to local products
 * and back to scan, then checks that back must be pressed twice to exit.
 */
package com.pelnodor.HalalFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.pelnodor.HalalFinder.ui.LocalProduct;
import com.pelnodor.HalalFinder.ui.MainActivity;
import com.pelnodor.HalalFinder.ui.Restaurants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Local products and the navigation drawer (J10, J11). */
public class LocalAndDrawerJobsTest extends AppTestBase {

    /**
     * Reads each tab's text in tab order and joins the texts, for example "[halal: 23, haram: 2,
     * other: 2]". String.valueOf turns a tab with no text into "null" rather than throwing.
     */
    private static String titles(LocalProduct screen) {
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.tabs);
        String[] titles = new String[tabs.getTabCount()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = String.valueOf(tabs.getTabAt(i).getText());
        return Arrays.toString(titles);
    }

    /**
     * Besides matching titles, the wait needs the states list to have an adapter with more than
     * one row. Titles that match before the state list has loaded therefore do not end the wait.
     */
    private static void waitForTitles(LocalProduct screen, String expected) throws Exception {
        ListView states = (ListView) screen.findViewById(R.id.listView_states);
        waitFor(() -> expected.equals(titles(screen)) && states.getAdapter() != null && states.getAdapter().getCount() > 1);
    }

    /**
     * Each row is the String.valueOf of its adapter item, so the comparison depends on the items'
     * toString giving the shown name.
     */
    private static String rows(ListView list) {
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++)
            rows[i] = String.valueOf(list.getAdapter().getItem(i));
        return Arrays.toString(rows);
    }

    @Test
    public void localProductsListEachStatusWithItsCount() throws Exception {
        LocalProduct screen = openFromDrawer(2, -1);
        // These are the counts with every state and store chosen, which are the starting choices.
        waitForTitles(screen, "[halal: 23, haram: 2, other: 2]");
        ListView states = (ListView) screen.findViewById(R.id.listView_states);
        assertEquals("[All, NSW, VIC, QLD]", rows(states));
        assertEquals("[All, FreshMart, Corner Grocer, Bay Market, Harbour Foods]", rows((ListView) screen.findViewById(R.id.listView_stores)));

        // "android:switcher:<pager id>:0" is the tag that the support FragmentPagerAdapter gives
        // its first page, here the halal tab.
        RecyclerView halal = (RecyclerView) screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView().findViewById(R.id.products);
        waitFor(() -> halal.getChildCount() > 0);
        // Only 20 of the 23 halal products arrive at first, so the rest must come from a further
        // page.
        assertEquals(20, halal.getAdapter().getItemCount());
        // With the server stopped, scrolling to the end asks for the next page, and the failure
        // must show the server-error toast.
        stopServer();
        halal.scrollBy(0, 100000);
        waitFor(() -> SERVER_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        startServer();
        // A small scroll up and then down again gives a fresh scroll to the end, which must retry
        // the failed page and reach all 23 items.
        halal.scrollBy(0, -10);
        halal.scrollBy(0, 100000);
        waitFor(() -> halal.getAdapter().getItemCount() == 23);

        search("lamb");
        waitForTitles(screen, "[halal: 1, haram: 0, other: 0]");

        // The screen is torn down, and a new one is built from an ACTION_SEARCH intent. This
        // checks that a search arriving by intent gives the same counts as one typed into the
        // screen.
        launched.pause().stop().destroy();
        Intent searchIntent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "lamb");
        waitForTitles(Robolectric.buildActivity(LocalProduct.class, searchIntent).setup().get(), "[halal: 1, haram: 0, other: 0]");
    }

    @Test
    public void stateThenStoreChoiceReloadsTheTabs() throws Exception {
        LocalProduct screen = openFromDrawer(2, -1);
        waitForTitles(screen, "[halal: 23, haram: 2, other: 2]");
        ListView states = (ListView) screen.findViewById(R.id.listView_states);
        ListView stores = (ListView) screen.findViewById(R.id.listView_stores);
        // Position 1 is NSW, using the rows checked in the previous test. Choosing it narrows the
        // stores to the two in NSW.
        states.performItemClick(null, 1, 1);
        assertEquals("[All, FreshMart, Corner Grocer]", rows(stores));
        waitForTitles(screen, "[halal: 3, haram: 2, other: 2]");
        states.performItemClick(null, 3, 3);
        waitForTitles(screen, "[halal: 21, haram: 1, other: 0]");
        // The test expects ifAllSelected to be true after only a state has been chosen, and false
        // once a store is chosen.
        assertTrue(screen.ifAllSelected());

        states.performItemClick(null, 1, 1);
        waitForTitles(screen, "[halal: 3, haram: 2, other: 2]");
        stores.performItemClick(null, 1, 1);
        waitForTitles(screen, "[halal: 2, haram: 1, other: 1]");
        assertFalse(screen.ifAllSelected());
    }

    @Test
    public void offlineLocalProductsOfferTryAgain() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network before the screen opens makes the app take the offline path
        // at start.
        shadowOf(cm).setActiveNetworkInfo(null);
        LocalProduct screen = openFromDrawer(2, -1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tryagainLayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pager).getVisibility());
    }

    @Test
    public void drawerOpensItsScreensAndBackTwiceExits() {
        signIn();
        MainActivity scan = startMain();
        // Tapping the entry for the screen already shown starts nothing.
        assertNull(tapDrawer(scan, 0, -1));
        Restaurants restaurants = tapDrawer(scan, 1, -1);
        // Moving to another screen from the drawer finishes the one left behind.
        assertTrue(scan.isFinishing());
        LocalProduct local = tapDrawer(restaurants, 2, -1);
        MainActivity again = tapDrawer(local, 0, -1);

        // The first back only warns with a toast and keeps the screen. The second back finishes
        // it.
        again.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
