/*
 * Tab fragment that lists products of one status ("halal", "haram" or "other", chosen by tab index
 * 0 to 2) in a RecyclerView. Products are fetched page by page with the host's state, store and
 * search filters. Each parsed page is appended to the shared AppData.localProductmap under the
 * status, and each response refills the adapter list with the whole cached list. The inner scroll
 * listener asks for the next page near the bottom, as long as fewer products are loaded than
 * AppData.totallocalProductmap records for the status. update restarts from the first page.
 */
package com.pelnodor.HalalFinder.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.SnrStringRequest;
import com.pelnodor.HalalFinder.AppData;
import com.pelnodor.HalalFinder.R;
import com.pelnodor.HalalFinder.data.LocalProductObject;
import com.pelnodor.HalalFinder.util.JSONHelper;
import com.pelnodor.HalalFinder.util.LocalProductRecyclerAdapter;
import com.pelnodor.HalalFinder.util.UpdateableFragment;
import com.pelnodor.HalalFinder.util.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class LocalProductListFragment extends Fragment implements UpdateableFragment{
	RecyclerView mProducts;
	/**
	 * Sent as the status query parameter and used as the key into both shared caches.
	 */
	String status;
	int fragNum;
	/**
	 * Zero-based page index. The scroll listener raises it before each extra request, and the
	 * error listener lowers it again when that request fails.
	 */
	int pageNo;
	private ProgressBar progress = null;
	private OnFragmentInteractionListener mListener;
	int limit = 20;
	ArrayList<LocalProductObject> listProducts;
	LocalProductRecyclerAdapter productsAdapter;
	protected LinearLayoutManager mLayoutManager;
	private EndlessScrollListener scrollListener;
	/**
	 * Implemented by the host activity to supply query parameters and UI callbacks.
	 */
	public interface OnFragmentInteractionListener {
		/**
		 * The three params go into the URL unchanged, so the host must supply them already
		 * URL-encoded; an empty string leaves that filter blank.
		 */
		public String getStateParams();
		public String getStoreParams();
		public String getSearchParams();
		public void closeDialog();
		public void updatePageTitle(int position, String title);

	}
	
	/**
	 * Factory method to create a new instance of the fragment for the given tab position.
	 */
	public static LocalProductListFragment newInstance(int position) {
		LocalProductListFragment fragment = new LocalProductListFragment();
		Bundle args = new Bundle();
		args.putInt("fragmentNumber", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing arguments fall back to tab 0.
		fragNum = (getArguments() != null) ? getArguments().getInt("fragmentNumber") : 0;
		listProducts = new ArrayList<LocalProductObject>();
		productsAdapter = new LocalProductRecyclerAdapter(listProducts, getActivity());
		// Only indexes 0, 1 and 2 set a status.
		switch (fragNum) {
		case 0:
			status = "halal";
			break;
		case 1:
			status = "haram";
			break;
		case 2:
			status = "other";
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_local_product_list, container, false);
		mProducts = (RecyclerView) root.findViewById(R.id.products);
		progress = (ProgressBar)root.findViewById(R.id.progressBar);

		mProducts.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(getContext());
		mProducts.setLayoutManager(mLayoutManager);
		mProducts.setAdapter(productsAdapter);
		
		initList();
		// The page is reset before the first fetch because a recreated view reuses the fragment's
		// fields.
		pageNo = 0;
		getProducts();
		return root;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement OnFragmentInteractionListener; otherwise attaching fails
			// with a ClassCastException naming the activity.
			mListener = (OnFragmentInteractionListener) activity;
		} 
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// The response callbacks check getActivity before touching mListener, since it is null
		// after detaching.
		mListener = null;
	}

	/**
	 * Requests the current page of products for this fragment's status
	 */
	public void getProducts() {
		// The first page sets the bare status as the tab title until its count arrives; later
		// pages show the bottom progress bar instead.
		if (pageNo == 0)
			mListener.updatePageTitle(fragNum, status);
		else
			progress.setVisibility(View.VISIBLE);
		// For page 2 with no filters on the halal tab, the query ends in
		// limit=20&page_no=2&state=&store=&q=&status=halal.
		SnrStringRequest stringRequest = new SnrStringRequest(
				Utils.formatURL(String.format(Locale.US, "http://app-server.example/android/products/?limit=%d&page_no=%d&state=%s&store=%s&q=%s&status=%s", 
						limit, pageNo, mListener.getStateParams(), mListener.getStoreParams(), 
						mListener.getSearchParams(), status), getActivity()), 
						new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (getActivity() != null) {
							mListener.closeDialog();
							// The adapter list is replaced by the whole cached list for the
							// status, which the parse step has already extended.
							listProducts.clear();
							if (AppData.localProductmap.get(status) != null)
								listProducts.addAll(AppData.localProductmap.get(status));
							productsAdapter.notifyDataSetChanged();
							progress.setVisibility(View.GONE);
							// The title becomes, for example, "halal: 37" from the stored total;
							// later pages leave the title alone.
							if(pageNo==0)
								mListener.updatePageTitle(fragNum, status + ": " + String.valueOf(AppData.totallocalProductmap.get(status)));
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() != null) {
							mListener.closeDialog();
							progress.setVisibility(View.GONE);
							// A failed next page is asked for again on the next scroll.
							if (pageNo > 0) {
								pageNo--;
								scrollListener.loading = false;
							}
							Utils.showToast(getContext(), getResources().getString(R.string.server_error));
						}
					}
				}, 
				new Response.ParseListener<String>() {
					@Override
					public void onParse(String response) throws VolleyError {
						try {
							// The first page with an empty cache creates the entry; later pages
							// are appended to it.
							if (AppData.localProductmap.get(status) == null)
								AppData.localProductmap.put(status, JSONHelper.buildProductList(LocalProductObject.class, response));
							else
								AppData.localProductmap.get(status).addAll(JSONHelper.buildProductList(LocalProductObject.class, response));
						} 
						catch (Exception e) {
							throw new ParseError(e);
						}
					}
				});
		// When offline, no request is queued, and the adapter is only told to redraw its current
		// list.
		if (!Utils.isConnectedToInternet(getContext())) 
			productsAdapter.notifyDataSetChanged();
		else
			AppData.getRequestQueue(getActivity()).add(stringRequest);
	}

	private void initList() {
		// Drops the shown items and installs a fresh scroll listener, so its loading latch and
		// previous count start over.
		listProducts.clear();
		mProducts.removeAllViews();
		mProducts.setOnScrollListener(scrollListener = new EndlessScrollListener() {
			@Override
			public boolean onLoadMore() {
				getProducts();
				// Returning true keeps the listener loading until the item count grows.
				return true;
			}
		});
	}

	@Override
	public void update() {
		// Restarts paging: page 0, scroll to the top, a fresh list and listener, then a new fetch.
		pageNo = 0;
		mLayoutManager.scrollToPosition(0);
		initList();
		getProducts();
	}
	
	/**
	 * Scroll listener that turns nearing the end of the list into a next-page request, with a
	 * loading latch so each page is requested once.
	 */
	public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
		int visibleItemCount;
		int totalItemCount;
		int firstVisibleItem;
		private int previousTotal = 0;
		/**
		 * Starts true, so nothing more is requested until the first page has raised the item count
		 * above previousTotal.
		 */
		private boolean loading = true;
		private int visibleThreshold = 0;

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

			// The latch opens only after the item count has grown, that is, after a requested page
			// has been shown.
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
				}
			}
			// With threshold 0, 20 items, 8 visible and the first visible at position 12, 20-8 <=
			// 12 holds, so page 1 is requested if the stored total exceeds 20.
			if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold) && 
					(listProducts.size() < AppData.totallocalProductmap.get(status))) {
				if (Utils.isConnectedToInternet(getContext())) {
					// pageNo is raised before the call so getProducts builds the URL for the new
					// page.
					pageNo++;
					loading = onLoadMore();
				}
				else
					Utils.showToast(getContext(), getResources().getString(R.string.server_error));
			}
		}

		public abstract boolean onLoadMore();

	}
}
