/*
 * Shows a paged list of products from the server, either all products or the results of a search,
 * and opens a detail screen for a tapped item. Each page is fetched by prepareData. Its parse
 * callback appends the page to productsList or searchList, and its response callback copies that
 * list into filterList, which the adapter shows. A scroll listener asks for the next page when the
 * last row comes into view and fewer rows are shown than the total the server reports. Search
 * intents and closing the search view switch between the two modes, reset the page number and
 * refill the list.
 */
package com.pelnodor.HalalFinder.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Layout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.SnrStringRequest;
import com.pelnodor.HalalFinder.AppData;
import com.pelnodor.HalalFinder.R;
import com.pelnodor.HalalFinder.util.AdvanceRecyclerAdapter;
import com.pelnodor.HalalFinder.util.JSONHelper;
import com.pelnodor.HalalFinder.util.RecyclerViewClickListener;
import com.pelnodor.HalalFinder.util.TextDrawable;
import com.pelnodor.HalalFinder.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Product extends Drawer implements RecyclerViewClickListener {

    protected AdvanceRecyclerAdapter mListAdapter;
    protected TextView searcResultLabel;
    protected SearchView searchView;
    protected ProgressBar progress = null;
    /**
     * limit is the page size sent with every request. total is the item count carried by the first
     * product of the current list, and paging stops once filterList holds that many.
     */
    protected int limit = 20, total;
    /**
     * Zero-based page to request next; the scroll listener sets it from the rows shown, and a new
     * search resets it to 0.
     */
    protected int pageNo = 0;
    protected String query = "";
    /**
     * True while search results are shown; it picks the list a response refills filterList from
     * and whether the result label appears.
     */
    protected Boolean search = false;
    protected RecyclerView mlist = null;
    protected LinearLayoutManager mLayoutManager;
    protected EndlessScrollListener scrollListener;
    protected LinearLayout tryAgainLayout = null;
    protected Button tryAgain = null;
    /**
     * Browse pages accumulate here across requests and are kept while a search replaces the shown
     * rows, so leaving search can show them again without a download.
     */
    protected ArrayList<com.pelnodor.HalalFinder.data.Product> productsList = new ArrayList<>();
    /**
     * The adapter holds this list itself, so it is only cleared and refilled in place, followed by
     * notifyDataSetChanged.
     */
    protected ArrayList<com.pelnodor.HalalFinder.data.Product> filterList = new ArrayList<>();
    /**
     * Search pages accumulate here; the first page of a new query clears it.
     */
    protected ArrayList<com.pelnodor.HalalFinder.data.Product> searchList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        prepareDrawerLayout();
        // Must run before handleIntent and prepare, as both use the list, progress and try-again
        // views it looks up.
        prepareLayout();
        handleIntent(getIntent());
        prepare();
    }

    protected void prepare() {
        initList();
        checkConnectivity("Download Products");
    }

    /**
     * The full-screen dialog shown here is closed in both the response and the error callback;
     * later pages use the inline progress bar instead.
     */
    private void LoadRemoteData(String progressLabel) {
        showProgressDialog(progressLabel);
        prepareData();
    }

    /**
     * The first element's getTotal becomes the count the scroll listener pages toward, and a null
     * or empty list gives 0. For example, if the first of 20 loaded items reports 57, total is 57
     * and paging continues until 57 rows are shown.
     */
    public void populateTotal(List<com.pelnodor.HalalFinder.data.Product> data) {
        if (data != null && data.size() > 0)
            total = data.get(0).getTotal();
        else
            total = 0;
    }

    /**
     * Shows the browse pages already downloaded with a fresh scroll listener, and goes to the
     * server only when none are held.
     */
    public void loadLocal() {
        initList();
        if (productsList != null) {
            filterList.clear();
            populateTotal(productsList);
            filterList.addAll(productsList);
            mListAdapter.notifyDataSetChanged();
            if (productsList.size() == 0) {
                checkConnectivity("Download Products");
            }
        } else
            checkConnectivity("Download Products");
    }

    /**
     * Offline, the list is swapped for the try-again layout and nothing is requested. Online, the
     * list is shown and the next page is fetched under a progress dialog titled with
     * progressLabel.
     */
    void checkConnectivity(String progressLabel) {
        if (!Utils.isConnectedToInternet(this)) {
            tryAgainLayout.setVisibility(View.VISIBLE);
            mlist.setVisibility(View.GONE);

        } else {
            tryAgainLayout.setVisibility(View.GONE);
            mlist.setVisibility(View.VISIBLE);
            LoadRemoteData(progressLabel);
        }
    }

    void prepareLayout() {
        tryAgainLayout = (LinearLayout) findViewById(R.id.tryagainLayout);
        tryAgain = (Button) findViewById(R.id.tryagain);
        // Retry passes the browse label, but prepareData still uses the current search mode and
        // query.
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkConnectivity("Download Products");
            }
        });


        searcResultLabel = (TextView) findViewById(R.id.search_result);
        searcResultLabel.setTypeface(AppData.OpenSansB_typeface(this));
        mlist = (RecyclerView) findViewById(R.id.listView);
        mListAdapter = new AdvanceRecyclerAdapter(filterList, this);
        mlist.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mlist.setLayoutManager(mLayoutManager);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        mlist.setAdapter(mListAdapter);

    }

    /**
     * The query must already be URL-encoded. With query tea, limit 20 and pageNo 1 the text ends
     * in ?q=tea&limit=20&page_no=1&cat= before Utils.formatURL processes it; the category is
     * always empty here.
     */
    protected String getUrl(String query) {
        return Utils.formatURL(String.format(Locale.US, "http://api.foodcheck.example/android/filter/products/?q=%s&limit=%d&page_no=%d&cat=%s", query, limit, pageNo, ""), this);
    }

    /**
     * Installs a new scroll listener, which starts with loading true and previousTotal 0, so
     * paging state from an earlier list or query is dropped.
     */
    protected void initList() {
        mlist.removeAllViews();
        mlist.setOnScrollListener(scrollListener = new EndlessScrollListener() {
            @Override
            public boolean onLoadMore() {
                progress.setVisibility(View.VISIBLE);
                // The listener has already set pageNo; no dialog is shown for these follow-up
                // pages.
                prepareData();
                // Returning true keeps the listener in loading state until the item count grows.
                return true;
            }
        });

    }

    void prepareData() {
        if (search) {
            // The search view exists only once the options menu is built, after onCreate.
            if (searchView != null)
                searchView.clearFocus();
            searcResultLabel.setVisibility(View.VISIBLE);
            searcResultLabel.setText(String.format(Locale.US, "%s \"%s\"", "Search Result For", query));
        } else {
            searcResultLabel.setVisibility(View.GONE);
        }
        // Encodes spaces and reserved characters of the query for the URL; an empty query gives an
        // empty q parameter.
        String q = URLEncoder.encode(query);
        // Copies the mode at send time, so a page parsed after the user leaves or starts a search
        // is still filed under the mode it was asked for.
        final boolean searching = search;

        SnrStringRequest stringRequest = new SnrStringRequest(getUrl(q), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                closeProgressDialog();
                if (!isClosed) {
                    // Here the mode is read at response time, so filterList is refilled from
                    // whichever list matches the screen now.
                    if (search) {
                        populateTotal(searchList);
                        // A first page means a new query, so the list scrolls back to the top and
                        // the count is reported once rather than on every later page.
                        if (pageNo == 0) {
                            mLayoutManager.scrollToPosition(0);
                            Toast.makeText(Product.this, total + " Items Found", Toast.LENGTH_LONG).show();
                        }
                        filterList.clear();
                        filterList.addAll(searchList);
                    } else {
                        filterList.clear();
                        populateTotal(productsList);
                        filterList.addAll(productsList);
                    }

                    progress.setVisibility(View.GONE);
                    mListAdapter.notifyDataSetChanged();
                    // A total of 0 means the list now shown is empty, either a search with no
                    // matches or an empty browse result.
                    if (total == 0) {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(Product.this);
                        builder1.setMessage("No Product Matches Your Query");
                        builder1.setPositiveButton("OK", null);
                        builder1.create();
                        builder1.show();
                    }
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
                    Toast.makeText(Product.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ParseListener<String>() {

            // Runs before onResponse and files the page under the mode the request was sent in;
            // pageNo here, and search and pageNo in onResponse, are read at that later point.
            @Override
            public void onParse(String response) throws VolleyError {
                try {
                    if (searching) {
                        ArrayList<com.pelnodor.HalalFinder.data.Product> data = JSONHelper.buildProductList(com.pelnodor.HalalFinder.data.Product.class, response);
                        // Page 0 begins a new query, so earlier results are discarded before this
                        // page is added.
                        if (pageNo == 0)
                            searchList.clear();
                        searchList.addAll(data);

                    } else {
                        ArrayList<com.pelnodor.HalalFinder.data.Product> data = JSONHelper.buildProductList(com.pelnodor.HalalFinder.data.Product.class, response);
                        // Browse pages only append here; this list is emptied in onDestroy.
                        productsList.addAll(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        AppData.getRequestQueue(this).add(stringRequest);
    }

    @Override
    public void onDestroy() {
        // Set first so callbacks of requests still in flight skip the views of this destroyed
        // screen.
        isClosed = true;
        filterList.clear();
        productsList.clear();
        closeProgressDialog();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu, menu);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView =
                (SearchView) menu.findItem(R.id.search).getActionView();
        // Binds the search view to this component's searchable configuration, so a submitted query
        // comes back as an ACTION_SEARCH intent that handleIntent reads.
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        MenuItem item = menu.findItem(R.id.search);
        // The menu icon is drawn as text in the FontAwesome typeface instead of an image.
        TextDrawable obj = new TextDrawable(this);
        obj.setText(getResources().getString(R.string.icon_search));
        obj.setTextSize(20f);
        obj.setTextColor(getResources().getColor(R.color.white));
        obj.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        obj.setTypeface(AppData.FontAwesome_typeface(this));
        item.setIcon(obj);
        searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewDetachedFromWindow(View arg0) {
                // The search view leaves the window when the search is collapsed. Online, search
                // state is reset and the stored browse pages are shown again; offline, the search
                // results stay up with an error toast.
                if (Utils.isConnectedToInternet(Product.this) && !isClosed) {
                    search = false;
                    query = "";
                    pageNo = 0;
                    searchList.clear();
                    searcResultLabel.setVisibility(View.GONE);
                    loadLocal();
                } else if (!isClosed) {
                    Utils.showToast(Product.this, getResources().getString(R.string.server_error));
                }

            }

            @Override
            public void onViewAttachedToWindow(View arg0) {

            }
        });
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A search submitted from this screen can arrive here instead of through onCreate.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Each new query resets paging and empties the shown and search lists before its first
        // page downloads; intents with other actions change nothing.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            Utils.trackEvents(this, "Search", "Search Products", query, null);
            pageNo = 0;
            search = true;
            filterList.clear();
            searchList.clear();
            initList();
            checkConnectivity("Searching Products");

        }

    }

    @Override
    public void recyclerViewListClicked(View v, int position) {
        // The position indexes the adapter's list, which is filterList.
        com.pelnodor.HalalFinder.data.Product item = mListAdapter.getItem(position);
        // Details gets the product's fields as separate extras plus a caller tag of product.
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
     * Calls onLoadMore when the end of the list is reached, then waits until the list grows or a
     * failed request clears loading. It reads the outer layout manager and filterList, so it suits
     * only mlist.
     */
    public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
        private int visibleThreshold = 0, previousTotal = 0, visibleItemCount, totalItemCount, firstVisibleItem;
        /**
         * Starts true so nothing is requested before the first rows arrive; it is cleared once the
         * item count exceeds previousTotal.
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
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold) && (filterList.size() < total)) {
                // Reached when the last row is on screen with the default threshold of 0: 20 rows,
                // 8 of them visible from row 12, give 20 - 8 <= 12. Offline, only a toast is shown
                // and loading stays false, so the next scroll tries again.
                if (Utils.isConnectedToInternet(Product.this)) {
                    // Integer division turns the row count into the next zero-based page: 40 rows
                    // with a limit of 20 ask for page 2, the third page.
                    pageNo = filterList.size() / limit;
                    // Stays loading until the item count grows, or until a failed request resets it.
                    loading = onLoadMore();
                } else
                    Utils.showToast(Product.this, getResources().getString(R.string.server_error));
            }


        }

        /**
         * Sends the request for pageNo and returns the new loading state.
         */
        public abstract boolean onLoadMore();
    }
}
