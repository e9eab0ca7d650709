/*
 * Lets the user pick a restaurant from a drop-down and shows its products page by page, opening a
 * detail screen for a tapped product. Restaurant names and each restaurant's downloaded product
 * pages are kept in shared AppData collections. Parse callbacks fill those collections, and
 * response callbacks copy them into the lists the adapters show. The chosen restaurant is saved in
 * AppData, so on a later start its products are fetched at once. A scroll listener requests the
 * next page near the end of the list, and choosing another restaurant resets paging and shows its
 * cached products when they exist.
 */
package com.pelnodor.HalalFinder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.SnrStringRequest;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.pelnodor.HalalFinder.AppData;
import com.pelnodor.HalalFinder.R;
import com.pelnodor.HalalFinder.data.Restaurant;
import com.pelnodor.HalalFinder.util.AdvanceRecyclerAdapter;
import com.pelnodor.HalalFinder.util.DropDownAdapter;
import com.pelnodor.HalalFinder.util.JSONHelper;
import com.pelnodor.HalalFinder.util.RecyclerViewClickListener;
import com.pelnodor.HalalFinder.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Restaurants extends Drawer implements RecyclerViewClickListener {
    DropDownAdapter adapterRestaurant;
    Button buttonRestaurant;
    ExpandableRelativeLayout expandLayoutRestaurant;
    ListView restaurants;
    TextView productText;

    RecyclerView mProductsList;
    AdvanceRecyclerAdapter productsAdapter;

    ArrayList<com.pelnodor.HalalFinder.data.Product> listProducts;
    /**
     * Names only, in the same order as AppData.restaurantList, so a drop-down position also
     * indexes that list.
     */
    ArrayList<String> listRestaurant;

    /**
     * Id of the chosen restaurant, or -1 when none is stored.
     */
    private int selectedRest = 0;
    private ProgressBar progress = null;
    private LinearLayout tryAgainLayout = null;
    private Button tryAgain = null;

    protected LinearLayoutManager mLayoutManager;
    private EndlessScrollListener scrollListener;

    // Number of products per page
    private int limit = 20;
    /**
     * Zero-based page to request next; set from the rows shown before each further page and reset
     * to 0 by initList.
     */
    private int pageNo = 0;
    /**
     * Item count from the first cached product of the selected restaurant; the scroll listener
     * stops paging when listProducts reaches it.
     */
    int total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.trackScreens(this, "Restaurants");
        setContentView(R.layout.activity_restaurants);
        prepareDrawerLayout();
        prepareLayout();
    }

    void prepareLayout() {
        tryAgainLayout = (LinearLayout) findViewById(R.id.tryagainLayout);
        tryAgain = (Button) findViewById(R.id.tryagain);
        productText = (TextView) findViewById(R.id.product_txt);
        productText.setTypeface(AppData.OpenSansB_typeface(this));
        expandLayoutRestaurant = (ExpandableRelativeLayout) findViewById(R.id.expandableLayout_restaurant);
        buttonRestaurant = (Button) findViewById(R.id.restaurant);
        buttonRestaurant.setTypeface(AppData.OpenSansB_typeface(this));
        restaurants = (ListView) findViewById(R.id.listView_restaurants);
        listRestaurant = new ArrayList<>();
        adapterRestaurant = new DropDownAdapter(this, listRestaurant);
        restaurants.setAdapter(adapterRestaurant);

        mProductsList = (RecyclerView) findViewById(R.id.products);
        listProducts = new ArrayList<>();
        progress = (ProgressBar) findViewById(R.id.progressBar);
        productsAdapter = new AdvanceRecyclerAdapter(listProducts, this);
        mLayoutManager = new LinearLayoutManager(this);
        mProductsList.setLayoutManager(mLayoutManager);
        mProductsList.setAdapter(productsAdapter);

        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //call for data
                checkConnectivity();

            }
        });
        // A restaurant saved on an earlier visit is restored, so its products download without the
        // user choosing again. The dialog appears only online because checkConnectivity sends
        // nothing offline.
        selectedRest = AppData.getRestaurant(this);
        if (selectedRest != -1) {
            buttonRestaurant.setText(AppData.getRestaurantName(this));
            if (Utils.isConnectedToInternet(this))
                showProgressDialog("Downloading ..");

        }
        // Runs before initList below, which clears listProducts. The response then refills that
        // list from the cache, so the first page still shows.
        checkConnectivity();

        buttonRestaurant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandLayoutRestaurant.toggle();
            }

        });

        initList();
        restaurants.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a restaurant closes the drop-down and resets paging and the shown
                // products before switching.
                expandLayoutRestaurant.toggle();
                initList();
                // position indexes AppData.restaurantList directly, which matches because the name
                // list is built from it in order.
                buttonRestaurant.setText(AppData.restaurantList.get(position).getName());
                selectedRest = AppData.restaurantList.get(position).getId();
                Utils.trackEvents(Restaurants.this, "UI-Event", "Restaurant selected", AppData.restaurantList.get(position).getName(), null);
                // The choice is saved so the next start of this screen restores it.
                AppData.setResaturantName(Restaurants.this, AppData.restaurantList.get(position).getName());
                AppData.setResaturant(Restaurants.this, selectedRest);
                // No cache entry means no page of this restaurant was downloaded since the cache
                // was last cleared, so its first page is fetched; otherwise its cached pages are
                // shown without any request.
                if (AppData.restaurantProducts.get(selectedRest) == null) {
                    if (Utils.isConnectedToInternet(Restaurants.this))
                        showProgressDialog("Downloading ..");
                    checkConnectivity();
                } else {
                    tryAgainLayout.setVisibility(View.GONE);
                    mProductsList.setVisibility(View.VISIBLE);
                    productText.setVisibility(View.VISIBLE);
                    populateTotal(AppData.restaurantProducts.get(selectedRest));
                    productText.setText("Products : " + total);
                    listProducts.addAll(AppData.restaurantProducts.get(selectedRest));
                    productsAdapter.notifyDataSetChanged();
                }

            }
        });


    }

    /**
     * Offline, the product views give way to the try-again layout and nothing is sent. Online,
     * restaurant names are fetched only if none are shown yet, and products only for a chosen
     * restaurant.
     */
    void checkConnectivity() {
        if (!Utils.isConnectedToInternet(this)) {
            tryAgainLayout.setVisibility(View.VISIBLE);
            productText.setVisibility(View.GONE);
            mProductsList.setVisibility(View.GONE);

        } else {
            tryAgainLayout.setVisibility(View.GONE);
            mProductsList.setVisibility(View.VISIBLE);
            productText.setVisibility(View.VISIBLE);

            if (listRestaurant.size() == 0)
                getRestaurants();
            if (selectedRest != -1)
                getProducts(selectedRest);

        }
    }

    // Sets the total from the first cached product of the selected restaurant.
    private void populateTotal(List<com.pelnodor.HalalFinder.data.Product> data) {
        // A null or empty list leaves total as it was, for example 0 after initList.
        if (data != null && data.size() > 0)
            total = AppData.restaurantProducts.get(selectedRest).get(0).getTotal();
    }

    /**
     * Resets paging for a new restaurant: counts and page go to 0, the shown products are cleared,
     * and a new scroll listener starts with loading true and previousTotal 0.
     */
    private void initList() {
        AppData.totalRestaurantProducts = 0;
        total = 0;
        pageNo = 0;
        listProducts.clear();
        mProductsList.removeAllViews();
        mProductsList.setOnScrollListener(scrollListener = new EndlessScrollListener() {
            @Override
            public boolean onLoadMore() {
                progress.setVisibility(View.VISIBLE);
                getProducts(selectedRest);
                return true;
            }
        });

    }

    /**
     * Fetches page pageNo of restaurant id. The id is captured so the page lands in that
     * restaurant's cache entry even if the selection changes meanwhile.
     */
    public void getProducts(final int id) {
        // With id 7, limit 20 and pageNo 1 the text ends in ?cid=7&limit=20&page_no=1 before
        // Utils.formatURL processes it.
        SnrStringRequest stringRequest = new SnrStringRequest(Utils.formatURL(String.format(Locale.US, "http://api.foodcheck.example/android/restaurant/products/?cid=%d&limit=%d&page_no=%d", id, limit, pageNo), this),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        closeProgressDialog();
                        // A page of a restaurant that is no longer selected stays in its cache only.
                        if (!isClosed && id == selectedRest) {
                            // products are cached per restaurant in AppData
                            productText.setText("Products : " + total);
                            // The total shown above was set by populateTotal in the parse
                            // callback.
                            listProducts.clear();
                            // Replaces the shown list with the whole cached list, so it holds
                            // every page fetched so far, not just the newest one.
                            listProducts.addAll(AppData.restaurantProducts.get(selectedRest));
                            productsAdapter.notifyDataSetChanged();
                            progress.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
                if (!isClosed) {
                    progress.setVisibility(View.GONE);
                    // Lets the next scroll ask for the page again.
                    scrollListener.loading = false;
                    Utils.showToast(Restaurants.this, getResources().getString(R.string.server_error));
                }
            }
        }, new Response.ParseListener<String>() {

            @Override
            public void onParse(String response) throws VolleyError {

                try {
                    ArrayList<com.pelnodor.HalalFinder.data.Product> data = JSONHelper.buildProductList(com.pelnodor.HalalFinder.data.Product.class, response);
                    // The first page creates the cache entry and later pages append to it, under
                    // the restaurant the page was asked for.
                    if (AppData.restaurantProducts.get(id) == null)
                        AppData.restaurantProducts.put(id, data);
                    else
                        AppData.restaurantProducts.get(id).addAll(data);
                    // total follows the selected restaurant's cache, which may not be the entry
                    // just filled if the selection changed.
                    populateTotal(AppData.restaurantProducts.get(selectedRest));
                } catch (Exception e) {
                    // A failed build is rethrown as a Volley ParseError, and nothing is cached for
                    // that page.
                    throw new ParseError(e);
                }
            }
        });
        AppData.getRequestQueue(this).add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // Empties the shared names and product cache, so the next visit downloads them again.
        AppData.restaurantList.clear();
        AppData.restaurantProducts.clear();
        super.onDestroy();
    }

    /**
     * Fetches every restaurant name in one request, without paging.
     */
    public void getRestaurants() {
        SnrStringRequest stringRequest = new SnrStringRequest(Utils.formatURL(String.format
                (Locale.US, "http://api.foodcheck.example/android/restaurants/"), this),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (!isClosed) {
                            // Rebuilds the names from AppData.restaurantList so drop-down
                            // positions stay aligned with it.
                            listRestaurant.clear();
                            for (int i = 0; i < AppData.restaurantList.size(); i++)
                                listRestaurant.add(AppData.restaurantList.get(i).name);
                            adapterRestaurant.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isClosed)
                    Utils.showToast(Restaurants.this, getResources().getString(R.string.server_error));
            }
        }, new Response.ParseListener<String>() {

            @Override
            public void onParse(String response) throws VolleyError {
                try {

                    // The shared list is replaced only after a successful build; a failed one is
                    // printed and leaves the previous restaurants in place.
                    ArrayList<Restaurant> data = JSONHelper.buildProductList(Restaurant.class, response);
                    AppData.restaurantList.clear();
                    AppData.restaurantList.addAll(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        AppData.getRequestQueue(this).add(stringRequest);
    }


    @Override
    public void recyclerViewListClicked(View v, int position) {
        // position indexes listProducts through the adapter.
        com.pelnodor.HalalFinder.data.Product item = productsAdapter.getItem(position);
        Intent i = new Intent(this, Details.class);
        i.putExtra("name", item.getName());
        i.putExtra("brand", item.getBrand());
        i.putExtra("details", item.getDetails());
        i.putExtra("status", item.getStatus());
        i.putExtra("category", item.getCategory());
        i.putExtra("qp", item.getQp());
        i.putExtra("caller", "product");
        startActivity(i);
    }

    /**
     * Same paging logic as the product screen's listener, but it compares against listProducts and
     * this screen's total.
     */
    public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
        private int visibleThreshold = 0, previousTotal = 0, visibleItemCount, totalItemCount, firstVisibleItem;
        /**
         * Starts true so nothing is requested until the first rows appear.
         */
        private boolean loading = true;

        public EndlessScrollListener() {
        }

        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = mLayoutManager.getItemCount();
            firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

            // If it’s still loading, we check to see if the dataset count has
            // changed, if so we conclude it has finished loading and remember
            // the new total item count.
            if (loading && (totalItemCount > previousTotal)) {
                loading = false;
                previousTotal = totalItemCount;
            }

            // If it isn’t currently loading, we check to see if we have breached
            // the visibleThreshold and need to reload more data.
            // If we do need to reload some more data, we execute onLoadMore to fetch the data.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold) && (listProducts.size() < total)) {
                // Offline, only a toast shows and loading stays false, so the next scroll retries.
                if (Utils.isConnectedToInternet(Restaurants.this)) {
                    // Integer division gives the next zero-based page: 40 shown products with a
                    // limit of 20 request page 2.
                    pageNo = listProducts.size() / limit;
                    // onLoadMore returns true, so loading holds until the cached list copied into
                    // listProducts grows or a failed request resets it.
                    loading = onLoadMore();
                } else
                    Utils.showToast(Restaurants.this, getResources().getString(R.string.server_error));
            }


        }

        /**
         * Sends the request for pageNo and returns the new loading state.
         */
        public abstract boolean onLoadMore();
    }
}
