/*
 * Drives the catalogue screens against the backend replacement. Each test opens a screen from the
 * drawer of a signed-in MainActivity, then runs the main looper with waitFor until Volley's
 * answers change the lists. The expected counts come from the backend data: first pages of 20, 3,
 * 3, 3 and 4 items, 24 food products in all, two restaurants, and one restaurant with 22 products.
 * The tests cover paging on scroll, search, offline retry, and a restaurant choice kept across
 * reopening.
 */
package com.pelnodor.HalalFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnodor.HalalFinder.ui.CareProducts;
import com.pelnodor.HalalFinder.ui.CosmeticProducts;
import com.pelnodor.HalalFinder.ui.Details;
import com.pelnodor.HalalFinder.ui.EnumberProducts;
import com.pelnodor.HalalFinder.ui.FoodProducts;
import com.pelnodor.HalalFinder.ui.MainActivity;
import com.pelnodor.HalalFinder.ui.MedProducts;
import com.pelnodor.HalalFinder.ui.Product;
import com.pelnodor.HalalFinder.ui.Restaurants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Product categories, search and restaurants (J7-J9). */
public class CatalogueJobsTest extends AppTestBase {

    private static RecyclerView list(Activity screen, int id) {
        return (RecyclerView) screen.findViewById(id);
    }

    private static void scrollToEnd(RecyclerView list) throws Exception {
        // Rows must exist before scrolling, or scrollBy has nothing to move. 100000 px overshoots
        // any first page, so the list stops at its last row.
        waitFor(() -> list.getChildCount() > 0);
        list.scrollBy(0, 100000);
    }

    @Test
    public void eachCategoryListsItsFirstPage() throws Exception {
        Class<?>[] screens = {FoodProducts.class, MedProducts.class, CosmeticProducts.class, CareProducts.class, EnumberProducts.class};
        // The first-page sizes are listed in the same order as the screens array and as the
        // children of drawer group 3.
        int[] firstPages = {20, 3, 3, 3, 4};
        for (int i = 0; i < screens.length; i++) {
            // Child i of drawer group 3 must open screens[i], which the next assertion checks.
            Product screen = openFromDrawer(3, i);
            assertEquals(screens[i], screen.getClass());
            RecyclerView products = list(screen, R.id.listView);
            // The value is copied into an effectively final local, because the lambda cannot read
            // the loop counter i.
            int expected = firstPages[i];
            waitFor(() -> products.getAdapter().getItemCount() == expected);
        }
    }

    @Test
    public void foodPagesOnScrollAndOpensDetails() throws Exception {
        FoodProducts screen = openFromDrawer(3, 0);
        RecyclerView products = list(screen, R.id.listView);
        waitFor(() -> products.getAdapter().getItemCount() == 20);
        scrollToEnd(products);
        // Reaching the end loads the next page: 20 plus 4 more gives 24.
        waitFor(() -> products.getAdapter().getItemCount() == 24);

        products.scrollToPosition(0);
        waitFor(() -> products.findViewHolderForAdapterPosition(0) != null);
        Robolectric.buildActivity(Restaurants.class).setup();
        products.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(Details.class.getName(), details.getComponent().getClassName());
        // The intent carries the tapped product's name, with "product" as the caller extra.
        assertEquals("Chicken Nuggets", details.getStringExtra("name"));
        assertEquals("product", details.getStringExtra("caller"));
    }

    @Test
    public void searchListsMatchesOrSaysNoneMatch() throws Exception {
        FoodProducts screen = openFromDrawer(3, 0);
        RecyclerView products = list(screen, R.id.listView);
        waitFor(() -> products.getAdapter().getItemCount() == 20);
        MenuItem searchItem = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        // The search view is expanded first, so that collapsing it below restores the list.
        searchItem.expandActionView();

        search("chicken");
        // The toast marks the end of the search round trip; 2 of the backend's foods match
        // "chicken".
        waitFor(() -> "2 Items Found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, products.getAdapter().getItemCount());
        assertEquals("Search Result For \"chicken\"", ((TextView) screen.findViewById(R.id.search_result)).getText().toString());
        searchItem.collapseActionView();
        assertEquals(20, products.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.search_result).getVisibility());

        search("caviar");
        waitFor(() -> "0 Items Found".equals(ShadowToast.getTextOfLatestToast()));
        // An empty result also opens a dialog, whose message view says that nothing matched.
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("No Product Matches Your Query", message.getText().toString());

        // A search given at launch works too: a fresh FoodProducts started with it lists only the
        // 2 matches.
        Intent searchIntent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "chicken");
        FoodProducts searched = Robolectric.buildActivity(FoodProducts.class, searchIntent).setup().get();
        waitFor(() -> list(searched, R.id.listView).getAdapter().getItemCount() == 2);
    }

    @Test
    public void offlineCategoryOffersTryAgain() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is saved so it can be restored; a null active network makes
        // Utils.isConnectedToInternet report offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MedProducts screen = openFromDrawer(3, 1);
        // When opened offline, the screen shows its try-again layout.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tryagainLayout).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Retrying once online fetches the 3-item first page and hides the try-again layout.
        screen.findViewById(R.id.tryagain).performClick();
        waitFor(() -> list(screen, R.id.listView).getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, screen.findViewById(R.id.tryagainLayout).getVisibility());
    }

    @Test
    public void restaurantChoiceListsItsProductsAndIsRemembered() throws Exception {
        Restaurants screen = openFromDrawer(1, -1);
        ListView choices = (ListView) screen.findViewById(R.id.listView_restaurants);
        waitFor(() -> choices.getAdapter().getCount() == 2);
        screen.findViewById(R.id.restaurant).performClick();
        // The choices are tapped at position 1 and then 0. The checks below expect entry 2 of
        // AppData.restaurantProducts to hold 3 items, a first page of 20 out of 22 products, and
        // getRestaurant to return 1.
        choices.performItemClick(null, 1, 1);
        choices.performItemClick(null, 0, 0);
        RecyclerView products = list(screen, R.id.products);
        waitFor(() -> AppData.restaurantProducts.get(2) != null && products.getAdapter().getItemCount() == 20);
        assertEquals(3, AppData.restaurantProducts.get(2).size());
        assertEquals("Products : 22", ((TextView) screen.findViewById(R.id.product_txt)).getText().toString());
        scrollToEnd(products);
        waitFor(() -> products.getAdapter().getItemCount() == 22);
        assertEquals(1, AppData.getRestaurant(screen));

        // The first Restaurants controller is kept so that it can be destroyed once the drawer has
        // moved on, so the reopened screen cannot reuse its views.
        ActivityController<? extends Activity> first = launched;
        MainActivity scan = tapDrawer(screen, 0, -1);
        first.pause().stop().destroy();
        Restaurants reopened = tapDrawer(scan, 1, -1);
        // The reopened screen shows the remembered choice by name and lists its products without a
        // new pick.
        assertEquals("Burger Corner", ((TextView) reopened.findViewById(R.id.restaurant)).getText().toString());
        waitFor(() -> list(reopened, R.id.products).findViewHolderForAdapterPosition(1) != null);
        list(reopened, R.id.products).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Beef Sausages", shadowOf(reopened).getNextStartedActivity().getStringExtra("name"));
    }
}
