/*
 * Base activity that gives subclasses a navigation drawer, built as an expandable list of six
 * top-level entries whose Products entry holds five product categories. A subclass calls
 * prepareDrawerLayout after setting a content view that contains drawer_layout, lvExp and toolbar,
 * and the lock and indicator helpers rely on the fields it sets. Clicking an entry records its
 * group and child position in AppData, starts the matching screen and finishes this one. A click
 * on the entry already current only closes the drawer. The class also owns a cancellable progress
 * dialog, and its back handling either swaps a list fragment back to the scan fragment or asks for
 * a second press before exiting.
 */
package com.pelnodor.HalalFinder.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.pelnodor.HalalFinder.AppData;
import com.pelnodor.HalalFinder.R;
import com.pelnodor.HalalFinder.data.ActionItem;
import com.pelnodor.HalalFinder.util.ExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Drawer extends AppCompatActivity{
	
	/**
	 * Shared by every Drawer instance and built only once by buildItemList; the header and child
	 * lists are rebuilt from it on each prepareListData call.
	 */
	static ArrayList<ActionItem> items=null;
	
	List<ActionItem> listDataHeader;
    HashMap<ActionItem, List<ActionItem>> listDataChild;
    
    
    ExpandableListView expListView;
    ExpandableListAdapter listAdapter;
	protected ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
    /**
     * Set by a first back press and cleared 4 seconds later; a second press while it is true
     * finishes the activity.
     */
    boolean confirmExit;
	protected ProgressDialog progDialog;
	/**
	 * Set only in onDestroy in this class; once it is true, both progress dialog helpers do
	 * nothing.
	 */
	protected boolean isClosed = false;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        confirmExit=false;

    }
	/**
	 * Back presses and outside touches do not close this dialog. Its Cancel button cancels every
	 * request in the AppData request queue, because the filter accepts all of them and not just
	 * the one this dialog covers.
	 */
	void showProgressDialog(String msg) {
        if (!isClosed) {
            progDialog = new ProgressDialog(this);
            progDialog.setTitle("Halal Finder");
            progDialog.setMessage(msg);
            progDialog.setCancelable(false);
            progDialog.setCanceledOnTouchOutside(false);

            progDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppData.getRequestQueue(Drawer.this).cancelAll(new RequestQueue.RequestFilter() {

                        @Override
                        public boolean apply(Request<?> request) {
                            return true;
                        }
                    });
                    dialog.dismiss();
                }
            });
            progDialog.show();
        }
    }
	
	/**
	 * Does nothing once isClosed is set, which is why onDestroy calls it before setting the flag.
	 */
	void closeProgressDialog() {
        if (!isClosed && progDialog != null) {
            if(progDialog != null && progDialog.isShowing()) progDialog.dismiss();
        }
    }
	  
	private void buildItemList(){
		// Because of this guard on the static list, the eleven items are created once and reused
		// by later instances.
		if(items == null){
		// Setup items here
		items = new ArrayList<ActionItem>();
        // The third and fourth arguments are group and child position, with -1 for a top-level
        // entry; the headers take indices 0-5 and the Products children indices 6-10.
        items.add(new ActionItem("Scan", R.string.icon_camera,0,-1));
        items.add(new ActionItem("Restaurants", R.string.icon_restaurant,1,-1));
        items.add(new ActionItem("Local Products", R.string.icon_local,2,-1));
        items.add(new ActionItem("Products", R.string.icon_dash,3,-1));
        items.add(new ActionItem("Sign out", R.string.icon_logout,4,-1));
        items.add(new ActionItem("About", R.string.icon_about,5,-1));
        items.add(new ActionItem("Food", R.string.icon_food,3,0));
        items.add(new ActionItem("Medicine", R.string.icon_medicine,3,1));
        items.add(new ActionItem("Cosmetics", R.string.icon_cosmetics,3,2));
        items.add(new ActionItem("Personal Care", R.string.icon_personal_care,3,3));
        items.add(new ActionItem("E-Number", R.string.icon_enum,3,4));
		}
	}
	
	/**
	 * Both collections are reused and cleared first, so a repeated call does not duplicate
	 * entries; only the Products header gets a non-empty child list.
	 */
	private void prepareListData() {

        if (listDataHeader == null){
		listDataHeader = new ArrayList<ActionItem>();
        }
		
		if (listDataChild == null){
        listDataChild = new HashMap<ActionItem, List<ActionItem>>();
        }
        
        listDataHeader.clear();
        listDataChild.clear();
        
        buildItemList();
        
        // Adding header data
         listDataHeader.add(items.get(0));
         listDataHeader.add(items.get(1));
         listDataHeader.add(items.get(2));
         listDataHeader.add(items.get(3));
         listDataHeader.add(items.get(4));
         listDataHeader.add(items.get(5));
         
         // Adding child data
         List<ActionItem> scan = new ArrayList<ActionItem>();
         List<ActionItem> search = new ArrayList<ActionItem>();
         List<ActionItem> localProd = new ArrayList<ActionItem>();
         List<ActionItem> about = new ArrayList<ActionItem>();
         List<ActionItem> signout = new ArrayList<ActionItem>();
         List<ActionItem> porductGrp = new ArrayList<ActionItem>();
         
         porductGrp.add(items.get(6));
         porductGrp.add(items.get(7));
         porductGrp.add(items.get(8));
         porductGrp.add(items.get(9));
         porductGrp.add(items.get(10));
      
 
        listDataChild.put(listDataHeader.get(0), scan); // Header, Child data
        listDataChild.put(listDataHeader.get(1), search);
        listDataChild.put(listDataHeader.get(2), localProd);
        listDataChild.put(listDataHeader.get(3), porductGrp);
        listDataChild.put(listDataHeader.get(4), signout);
        listDataChild.put(listDataHeader.get(5), about);
    }

	protected void prepareDrawerLayout() {
        //Setup drawer here
		mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		expListView = (ExpandableListView) findViewById(R.id.lvExp);
		
		expListView.setDrawSelectorOnTop(true);

		// preparing list data
		prepareListData();

		// The adapter receives the same list and map objects that prepareListData has just filled.
		listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);

		// setting list adapter
		expListView.setAdapter(listAdapter);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Passing the toolbar lets the toggle draw its icon there; syncState then matches the icon
        // to the drawer's current open or closed state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.open, R.string.close);

        mDrawerToggle.setDrawerIndicatorEnabled(true);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();
		
		// Transparent cache color hint
		expListView.setCacheColorHint(0);
		
		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			   
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id){
				boolean flag = false;
				
		        // Compares with the position that AppData recorded at the last navigation. After
		        // going to Food (group 3, child 0), tapping Food only closes the drawer, while
		        // tapping Medicine (3, 1) records 3,1 and starts MedProducts.
		        if (AppData.getGroupPosition()==groupPosition && AppData.getChildPosition()==childPosition){
		        	
		        	mDrawerLayout.closeDrawer(expListView);
		        	flag=false;
		        
		        }else{
		        	flag=true;
		        }
		        
		        if(flag){
		        	AppData.setChildPosition(childPosition);
		        	AppData.setGroupPosition(groupPosition);
		            // Each child start finishes this activity, so the drawer screens replace one
		            // another instead of stacking.
		            if (groupPosition == 3 && childPosition == 0){
		          	Intent i = new Intent(Drawer.this, FoodProducts.class); 
		            startActivity(i);
		            finish();
		            }
		            if (groupPosition == 3 && childPosition == 1){
			          	Intent i = new Intent(Drawer.this, MedProducts.class); 
			            startActivity(i);
			            finish();
			            }
		            if (groupPosition == 3 && childPosition == 2){
			          	Intent i = new Intent(Drawer.this, CosmeticProducts.class); 
			            startActivity(i);
			            finish();
			            }
		            else if (groupPosition == 3 && childPosition == 3){
		    	    Intent i = new Intent(Drawer.this, CareProducts.class); 
		        	startActivity(i);
		        	finish();
		            }
		            else if (groupPosition == 3 && childPosition == 4){
			    	Intent i = new Intent(Drawer.this, EnumberProducts.class); 
			        startActivity(i);
			        finish();
			            }
		           
		        } // Close If         
				// Returning false leaves the click unconsumed for the list's default handling.
				return false;
				} // close onChildList
			}); 
		
		// The Products expansion is kept in AppData's shared map so the next drawer screen can
		// open with the group in the same state.
		expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

				@Override
				public void onGroupExpand(int groupPosition) {
					if(groupPosition==3)
						AppData.getIsExpended().put("Products", true);
				}
		});
			
			
		expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener(){
				
				@Override
				public void onGroupCollapse(int groupPosition) {
					if(groupPosition==3)
						AppData.getIsExpended().put("Products", false);
				}
		});
			
		expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition,long id) {
					// A repeat click on the current group closes the drawer and does nothing else.
					// Products is the exception: its click only expands or collapses, because the
					// false return leaves that to the list.
					boolean flag=false;
					if (AppData.getGroupPosition()==groupPosition){
						
						if(groupPosition==3) flag=true;
				        else{
				        	mDrawerLayout.closeDrawer(expListView);
				        	if(groupPosition!=3)
				        		flag=false;
				        }
					}else{
						flag=true;
					}
					if(flag){
						if(groupPosition!=3){
	                        // Top-level entries record child -1, matching the item table.
	                        AppData.setGroupPosition(groupPosition);
	                        AppData.setChildPosition(-1);

                            switch (groupPosition){
                                case 0:
                                {
                                    Intent main = new Intent(Drawer.this,MainActivity.class);
                                    startActivity(main);
                                    finish();
                                    break;
                                }
                                case 1:
                                {
                                    Intent search = new Intent(Drawer.this,Restaurants.class);
                                    startActivity(search);
                                    finish();
                                    break;
                                }
                                case 2:
	                        {
                                    Intent localProduct = new Intent(Drawer.this,LocalProduct.class);
                                    startActivity(localProduct);
                                    finish();
                                    break;
                                }
                                // Sign out resets the recorded position to Scan (0, -1) and clears
                                // the scan state in AppData; askToSignInIfNot then opens
                                // MainActivity and finishes this screen.
                                case 4:
	                        {
	                            AppData.setGroupPosition(0);
		                        AppData.setChildPosition(-1);
	                            HalalFinder.SignOut(Drawer.this);
                                AppData.scanData = "";
	                            AppData.fragment_is = "scan";
	                            askToSignInIfNot();
                                break;
                            }
                                case 5: {
                                    Intent about = new Intent(Drawer.this,About.class);
                                    startActivity(about);
                                    finish();
                                }
                            }
                        // Runs after startActivity and finish, so the drawer closes while this
                        // screen is already finishing.
                        if(groupPosition!=3) mDrawerLayout.closeDrawer(expListView);
	                    }

						
					}// close if
					return false;
					
				}
		});
		// Reopens Products if the last screen left it expanded; the map must hold a "Products"
		// entry, since the value is unboxed.
		if( AppData.getIsExpended().get("Products"))
				expListView.expandGroup(3);
			 
		
	}
	/**
	 * Both lock helpers need prepareDrawerLayout to have run; LOCK_MODE_LOCKED_CLOSED keeps the
	 * drawer shut and blocks the swipe gesture.
	 */
	protected void disableDrawer(){
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}
	
	protected void enableDrawer(){
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}
	
	/**
	 * With on false the drawer icon is hidden and the toolbar's navigation button acts as back,
	 * and the method returns true; turning the icon on returns false.
	 */
	protected boolean setDrawer(boolean on){
		mDrawerToggle.setDrawerIndicatorEnabled(on);
		if(!on){
			mDrawerToggle.setToolbarNavigationClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			return true;
		}
		return false;
	}
	
	/**
	 * Opens MainActivity and finishes this screen each time, and the result is always true.
	 */
	private boolean askToSignInIfNot(){
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
        finish();
    	return true;
    }
	
	@Override
    protected void onDestroy() {
        closeProgressDialog();
        isClosed = true;
        super.onDestroy();
    }

    @Override
	public void onBackPressed() {
		
		// In "list" mode, back does not leave the screen. It puts scanFragment into content_frame,
		// marks the mode as "scan", empties AppData.productList and restores the drawer icon with
		// Up turned off.
		if(AppData.fragment_is.equals("list")){
	        FragmentManager fm = getSupportFragmentManager();
	        FragmentTransaction ft = fm.beginTransaction();
	        Fragment f = new scanFragment();
	        ft.replace(R.id.content_frame, f);
	        ft.addToBackStack (null);
	        // commitAllowingStateLoss lets the swap run even after the activity state has been
	        // saved, at the cost of the change being lost if that state is restored.
	        ft.commitAllowingStateLoss();
            AppData.scanData = "";
	        AppData.fragment_is = "scan";
	        AppData.productList.clear();
	        
	        ActionBar actionBar = getSupportActionBar();
	    	actionBar.setDisplayHomeAsUpEnabled(false);
	    	actionBar.setHomeButtonEnabled(false);
	    	enableDrawer();
	    	setDrawer(true);
		}
		else{
		// Double-press exit: a second press within the 4000 ms window resets the recorded position
		// to Scan and clears the shared strings before finishing.
		if(confirmExit){
            AppData.setGroupPosition(0);
            AppData.setChildPosition(-1);
            AppData.scanData = "";
            AppData.serverString = "";
			finish();
		}else{
			confirmExit =true;
			Toast.makeText(this, "Press back again to exit",Toast.LENGTH_SHORT).show();
			// The Handler is created on the UI thread where back presses arrive, so the reset runs
			// there too.
			final Handler handle = new Handler();
			handle.postDelayed(new Runnable() {

				@Override
				public void run() {
					confirmExit =false;
				}
			}, 4000);
			}
	 }
	}
	

}
