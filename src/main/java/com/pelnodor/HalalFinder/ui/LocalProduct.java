/*
 * Activity that filters locally listed products by state, store and search text, and shows the
 * results in ViewPager tabs. Store data is downloaded into AppData.storeList when that list is
 * empty, and the state and store pick lists are built from it. Choosing an entry stores a
 * URL-encoded filter in a field, empties the shared product caches and notifies the tab adapter.
 * The tab fragments read the filters back through getStateParams, getStoreParams and
 * getSearchParams. Search text arrives as an ACTION_SEARCH intent, either at launch or through
 * onNewIntent.
 */
package com.pelnodor.HalalFinder.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.Layout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.SnrStringRequest;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.pelnodor.HalalFinder.AppData;
import com.pelnodor.HalalFinder.R;
import com.pelnodor.HalalFinder.data.StoreObject;
import com.pelnodor.HalalFinder.util.AdvanceStateAdapter;
import com.pelnodor.HalalFinder.util.JSONHelper;
import com.pelnodor.HalalFinder.util.LocalProductRecyclerAdapter;
import com.pelnodor.HalalFinder.util.TextDrawable;
import com.pelnodor.HalalFinder.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalProduct extends Drawer implements LocalProductListFragment.OnFragmentInteractionListener, LocalProductRecyclerAdapter.AdvanceListAdapterInteractionListener{

	private TabLayout tabLayout;
	public AdvanceStateAdapter mTabsAdapter;  //View Pager Adapter
	private ViewPager mViewPager = null;  //ViewPager
	ExpandableRelativeLayout expandLayoutStore, expandLayoutState;
	Button buttonStore, buttonState;
	LinearLayout tryAgain;
	Button retry; 	
	ArrayAdapter adapterStates, adapterStores;   //Array adapters for stores and states
	ListView states, stores;    //ListViews for stores and states
	/**
	 * True while no single store is chosen; any state selection and onDestroy set it back to true.
	 */
	boolean allSelected = true;
	SearchView searchView;
	/**
	 * Filter values handed to the tab fragments, each already URL-encoded; an empty string means
	 * no filter.
	 */
	private String stateQuery = "";
	private String storeQuery = "";
	private String searchQuery = "";
	
	List<String> listStates, listStores; //Lists for states and stores

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.trackScreens(this, "LocalProduct");
		setContentView(R.layout.activity_local_product);
	    // Marks the screen as open before the layout is built; onDestroy sets the flag back to
	    // true.
	    AppData.isClosed = false;
	    prepareDrawerLayout();
		prepareLayout();
		// Handles a search intent that started the activity; later searches arrive through
		// onNewIntent.
		handleIntent(getIntent());
	}

	private void prepareLayout() {
		tryAgain = (LinearLayout)findViewById(R.id.tryagainLayout);
		retry = (Button) findViewById(R.id.tryagain);
		// The retry panel appears only after a connectivity check fails.
		tryAgain.setVisibility(View.GONE);
		
		expandLayoutState = (ExpandableRelativeLayout) findViewById(R.id.expandableLayout_state);
		buttonState = (Button)findViewById(R.id.collapse_button_state);
		buttonState.setTypeface(AppData.OpenSansB_typeface(this));
		states = (ListView)findViewById(R.id.listView_states);
		listStates = new ArrayList<String>();
		
		states.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The dialog is shown only when a request can go out, because it is closed only
				// when a fragment's request answers and calls closeDialog.
				if(Utils.isConnectedToInternet(LocalProduct.this))
					showProgressDialog("Downloading ...");
				onStateSelected(listStates.get(position));
			}
		});

		buttonState.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				expandLayoutState.toggle();
			}
		});

		expandLayoutStore = (ExpandableRelativeLayout) findViewById(R.id.expandableLayout_store);
		buttonStore = (Button)findViewById(R.id.collapse_button_store);
		buttonStore.setTypeface(AppData.OpenSansB_typeface(this));
		stores = (ListView)findViewById(R.id.listView_stores);
		listStores = new ArrayList<String>();
		
		stores.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(Utils.isConnectedToInternet(LocalProduct.this))
					showProgressDialog("Downloading ...");
				onStoreSelected(listStores.get(position));
			}
		});

		buttonStore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				expandLayoutStore.toggle();
			}
		});
		
		mTabsAdapter = new AdvanceStateAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager)findViewById(R.id.pager);
		mViewPager.setAdapter(mTabsAdapter);
		// Keeps two pages on each side of the current one alive, so neighbouring tab fragments are
		// not recreated on every swipe.
		mViewPager.setOffscreenPageLimit(2);
		mTabsAdapter.notifyDataSetChanged();
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(mViewPager);
		
		// When offline, the pager is hidden behind the retry panel, but cached stores still fill
		// the pick lists.
		if (!Utils.isConnectedToInternet(this)) {
			mViewPager.setVisibility(View.GONE);
			tabLayout.setVisibility(View.GONE);
			tryAgain.setVisibility(View.VISIBLE);
			if (AppData.storeList.size() != 0) {
				populateList();
				populateStoreLists();
			}
		} 
		else {
			// Stores are downloaded only when nothing is cached. populateList runs before
			// populateStoreLists so the new adapters wrap lists that are already filled.
			if (AppData.storeList.size() == 0)
				getStores();
			else {
				populateList();
				populateStoreLists();
			}
			mTabsAdapter.notifyDataSetChanged();
		}
		retry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				refresh();
			}
		});
	}

	/**
	 * Retry handler: it shows the pager again and repeats the online branch of prepareLayout; when
	 * still offline it only shows a toast.
	 */
	private void refresh() {
		if (Utils.isConnectedToInternet(this)) {
			mViewPager.setVisibility(View.VISIBLE);
			tabLayout.setVisibility(View.VISIBLE);
			tryAgain.setVisibility(View.GONE);
			if (AppData.storeList.size() == 0)
				getStores();
			else {
				populateList();
				populateStoreLists();
			}
			mTabsAdapter.notifyDataSetChanged();
		} 
		else
			Utils.showToast(this, getResources().getString(R.string.server_error));
	}

	/**
	 * Invoked when a store is selected from the store list
	 * 
	 * @param storeSelection	: string corresponding to selected store
	 */
	private void onStoreSelected(String storeSelection) {
		// "All" clears the store filter. Any other name is URL-encoded with the platform default
		// charset, so "Corner Shop" becomes "Corner+Shop". Only a specific store is tracked as an
		// event.
		if (storeSelection.equals("All")) {
			storeQuery = "";
			buttonStore.setText("STORE: ALL");
			allSelected = true;
		} 
		else {
			Utils.trackEvents(this, "Click", "Store", storeSelection, null);
			storeQuery = URLEncoder.encode(storeSelection);
			buttonStore.setText("STORE: " + storeSelection);
			allSelected = false;
		}
		// checkConnectivity empties the product caches, so products cached under the old filter
		// are not shown again.
		expandLayoutStore.collapse();
		checkConnectivity();
	}

	/**
	 * Clears the cached products and shows the retry layout when internet is not connected.
	 */
	public void checkConnectivity() {
		// Both the product lists and their totals are cleared, so every status starts from an
		// empty cache.
		AppData.localProductmap.clear();
		AppData.totallocalProductmap.clear();
		mTabsAdapter.notifyDataSetChanged();
		
		if (!Utils.isConnectedToInternet(this)) {
			mViewPager.setVisibility(View.GONE);
			tabLayout.setVisibility(View.GONE);
			tryAgain.setVisibility(View.VISIBLE);
		}
	}

	private void onStateSelected(String stateSelection) {
		// Each state change resets the store filter to All and rebuilds the store list from
		// AppData.storeList.
		listStores.clear();
		allSelected = true;
		if (stateSelection.equals("All")) {
			buttonState.setText("STATE: ALL");
			buttonStore.setText("STORE: ALL");
			storeQuery = "";
			stateQuery = "";
			listStores.add(0, "All");
			// Before index i the list holds exactly i entries ("All" plus i-1 names), so add(i,
			// ...) appends in order.
			for (int i = 1; i <= AppData.storeList.size(); i++) 
				listStores.add(i, AppData.storeList.get(i - 1).getName());
		} 
		else {
			Utils.trackEvents(this, "Click", "State", stateSelection, null);
			buttonState.setText("STATE: " + stateSelection);
			buttonStore.setText("STORE: ALL");

			storeQuery = "";
			stateQuery = URLEncoder.encode(stateSelection);

			listStores.add(0, "All");
			// Keeps only stores whose state equals the selection exactly. With stores in states A,
			// B, A and selection A, the list becomes "All" plus the first and third names.
			for (int i = 1; i <= AppData.storeList.size(); i++) {
				if (stateSelection.equals(AppData.storeList.get(i - 1).getState()))
					listStores.add(AppData.storeList.get(i - 1).getName());
			}
		}
		// adapterStores exists whenever a state can be clicked, because populateStoreLists creates
		// both adapters together and the state list has no items before that.
		adapterStores.notifyDataSetChanged();
		expandLayoutState.collapse();
		checkConnectivity();
	}

	/**
	 * Get all the stores added to halal finder
	 */
	public void getStores() {
		// The parse listener replaces AppData.storeList and fills the pick lists, and any parse
		// failure is wrapped in a ParseError. The response listener then attaches the adapters
		// unless the screen is closed.
		SnrStringRequest stringRequest = new SnrStringRequest(
				Utils.formatURL(String.format(Locale.US, "http://app-server.example/android/stores/"), this), 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (!isClosed)
							populateStoreLists();
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (!isClosed)
							Utils.showToast(LocalProduct.this, getResources().getString(R.string.server_error));
					}
				},
				new Response.ParseListener<String>() {
					@Override
					public void onParse(String response) throws VolleyError {
						try {
							AppData.storeList = JSONHelper.buildProductList(StoreObject.class, response);
							populateList();
						} 
						catch (Exception e) {
							throw new ParseError(e);
						}
					}
				});
		AppData.getRequestQueue(this).add(stringRequest);
	}

	/**
	 * Populate Store and State ListViews
	 */
	public void populateStoreLists() {
		// Each ArrayAdapter wraps the listStates or listStores object itself, so later edits to
		// those lists appear after notifyDataSetChanged.
		adapterStates = new ArrayAdapter(this, R.layout.spinner_item, listStates);
		adapterStores = new ArrayAdapter(this, R.layout.spinner_item, listStores);
		states.setAdapter(adapterStates);
		stores.setAdapter(adapterStores);
	}

	/**
	 * Called to populate the list with string values
	 */
	public void populateList() {
		// Both lists start with "All". n is the index for the next new state, so each state
		// appears once, in the order first met; stores in states A, B, A give All, A, B.
		listStates.clear();
		listStores.clear();
		listStores.add(0, "All");
		listStates.add(0, "All");
		int n = 1;
		for (int i = 1; i <= AppData.storeList.size(); i++) {
			listStores.add(i, AppData.storeList.get(i - 1).name);
			if (!listStates.contains(AppData.storeList.get(i - 1).state)) {
				listStates.add(n, AppData.storeList.get(i - 1).state);
				n++;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Empties the shared caches so a later LocalProduct screen starts empty, and sets the
		// closed flag before the superclass teardown.
		AppData.localProductmap.clear();
		AppData.totallocalProductmap.clear();
		allSelected = true;
		AppData.isClosed = true;
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.options_menu, menu);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		MenuItem item = menu.findItem(R.id.search);
		// The search icon is a text glyph drawn with the FontAwesome typeface instead of an image.
		TextDrawable obj = new TextDrawable(this);
		obj.setText(getResources().getString(R.string.icon_search));
		obj.setTextSize(20);
		obj.setTextColor(getResources().getColor(R.color.white));
		obj.setTextAlign(Layout.Alignment.ALIGN_CENTER);
		obj.setTypeface(AppData.FontAwesome_typeface(this));
		item.setIcon(obj);
		searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			
			@Override
			public void onViewDetachedFromWindow(View arg0) {
				// When the search view leaves the window while online, the search filter and the
				// cached products are dropped so the tabs show unfiltered results. When offline,
				// the filter stays and a toast is shown.
				if (Utils.isConnectedToInternet(LocalProduct.this) && !isClosed) {
					searchQuery = "";
					AppData.localProductmap.clear();
					mTabsAdapter.notifyDataSetChanged();
				} 
				else if (!isClosed)
					Utils.showToast(LocalProduct.this, getResources().getString(R.string.server_error));
			}
			@Override
			public void onViewAttachedToWindow(View arg0) {
				
			}
		});
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false lets SearchView run its default action, which sends the
				// ACTION_SEARCH intent that handleIntent reads.
				searchView.clearFocus();
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		return true;
	}


	@Override
	public String getStateParams() {
		return stateQuery;
	}

	@Override
	public String getStoreParams() {
		return storeQuery;
	}

	/**
	 * Called by a fragment with its tab index; the title is the bare status at first, then the
	 * status with its total count.
	 */
	@Override
	public void updatePageTitle(int position, String title) {
		tabLayout.getTabAt(position).setText(title);
	}

	@Override
	public void closeDialog() {
		closeProgressDialog();
	}
	
	/**
	 * A new search that reaches this running activity takes the same path as a search that
	 * launches it.
	 */
	@Override
    protected void onNewIntent(Intent intent) {
       handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
        	Utils.trackEvents(this, "Search-Event", "Local Products", intent.getStringExtra(SearchManager.QUERY), null);
        	// The query is URL-encoded once here. The dialog text shows the encoded form, so
        	// spaces appear as "+".
        	searchQuery = URLEncoder.encode(intent.getStringExtra(SearchManager.QUERY));
        	AppData.localProductmap.clear();
        	if (Utils.isConnectedToInternet(this)) {
        		showProgressDialog("Searching... " + searchQuery);
        		mTabsAdapter.notifyDataSetChanged();
        	}
        	else {
        		// When offline, the query is dropped so later loads are not filtered by a search
        		// that never ran.
        		searchQuery = "";
        		Utils.showToast(this, getResources().getString(R.string.server_error));
        	}
        }
    }

	@Override
	public String getSearchParams() {
		return searchQuery;
	}

	/**
	 * True when the store filter is All.
	 */
	@Override
	public boolean ifAllSelected() {
		return allSelected;
	}
}
