/*
 * An Application subclass whose static members act as process-wide storage shared by screens. It
 * holds scan data, lists of products, stores and restaurants, location strings, list positions and
 * expansion flags. A restaurant id and name are saved in the private preferences file "Halal
 * Finder" so they outlive the process. Three typefaces, a Volley request queue and an analytics
 * tracker are created on first request and reused afterwards. Only getDefaultTracker is
 * synchronized.
 */
package com.pelnodor.HalalFinder;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.pelnodor.HalalFinder.data.LocalProductObject;
import com.pelnodor.HalalFinder.data.Product;
import com.pelnodor.HalalFinder.data.Restaurant;
import com.pelnodor.HalalFinder.data.StoreObject;
import com.pelnodor.HalalFinder.util.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class AppData extends Application {

    public static boolean isClosed = false;

    public static String fragment_is = "scan";

    /*===========================================
    Variables related to the data being transfered between the different activities and fragments
    =========================================*/

    public static String scanData = "";

    public static HashMap<Integer, List<Product>> restaurantProducts = new HashMap<>();
    public static ArrayList<Product> productList = new ArrayList<>();
    public static ArrayList<StoreObject> storeList = new ArrayList<>();
    public static ArrayList<Restaurant> restaurantList = new ArrayList<>();
    public static String latitute = "";
    public static String longitude = "";
    public static boolean isTimeOut = false;
    public static String foregroundActivity = "";

    public static String serverString = "";
    public static int code = 0;
    public static String deviceID = null;
    public static ArrayList<String> invalidDevIds = new ArrayList<>();

    public static int totalRestaurantProducts = 0;

    private static int groupPosition = 0;
    /**
     * Starts at -1 while groupPosition starts at 0, so no child is selected at first.
     */
    private static int ChildPosition = -1;
    /**
     * Stays null until getIsExpended first runs and seeds it.
     */
    private static LinkedHashMap<String, Boolean> isExpanded = null;
    public static LinkedHashMap<String, Integer> totallocalProductmap = new LinkedHashMap<>();
    public static LinkedHashMap<String, ArrayList<LocalProductObject>> localProductmap = new LinkedHashMap<>();


    /**
     * The first call creates the map with "Products" set to true. Every later call returns that
     * same instance, so changes made by callers persist for the life of the process.
     */
    public static LinkedHashMap<String, Boolean> getIsExpended() {
        if (isExpanded == null) {
            isExpanded = new LinkedHashMap<String, Boolean>() {{
                put("Products", true);
            }};
        }

        return isExpanded;
    }

    public static Tracker mTracker;

    /*=============General Functions
     *
     *
     * ================================*/


    private static Typeface getFont(Context caller, Typeface found, String fontname) {
        Typeface font = null;

        // Reuses a typeface that was already loaded. Only a null argument causes the font to be
        // read from the app assets.
        if (found != null) {
            font = found;

        } else {
            font = Typeface.createFromAsset(caller.getAssets(), fontname);
        }

        return font;
    }


    public static int getRestaurant(Context parent) {

        SharedPreferences sp = parent.getSharedPreferences("Halal Finder", Context.MODE_PRIVATE);

        // Returns -1 when no restaurant id has been stored.
        return sp.getInt("r_id", -1);
    }

    public static void setResaturant(final Context parent, int resturantId) {
        SharedPreferences sp = parent.getSharedPreferences("Halal Finder", Context.MODE_PRIVATE);

        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("r_id", resturantId);
        // commit writes synchronously, so the caller waits until the value is saved. Its boolean
        // result is ignored.
        ed.commit();
    }

    public static String getRestaurantName(Context parent) {

        SharedPreferences sp = parent.getSharedPreferences("Halal Finder", Context.MODE_PRIVATE);

        // Returns an empty string when no name has been stored.
        return sp.getString("r_name", "");
    }

    public static void setResaturantName(final Context parent, String resturantName) {
        SharedPreferences sp = parent.getSharedPreferences("Halal Finder", Context.MODE_PRIVATE);

        SharedPreferences.Editor ed = sp.edit();
        ed.putString("r_name", resturantName);
        ed.commit();
    }


    /*=============Font declarations
    *
    * ================================*/

    private static Typeface FontAwesome_typeface;

    public static Typeface FontAwesome_typeface(Context ctx) {
        // Stores the result in the static field. The first call loads the font from assets, and
        // later calls get the cached object back from getFont.
        return AppData.FontAwesome_typeface = getFont(ctx, FontAwesome_typeface, Settings.FONT_FontAwesome);
    }

    private static Typeface OpenSansRegular_typeface;

    public static Typeface OpenSansR_typeface(Context ctx) {

        return AppData.OpenSansRegular_typeface = getFont(ctx, OpenSansRegular_typeface, Settings.FONT_OpenSansRegular);
    }

    private static Typeface OpenSansBold_typeface;

    public static Typeface OpenSansB_typeface(Context ctx) {

        return AppData.OpenSansBold_typeface = getFont(ctx, OpenSansBold_typeface, Settings.FONT_OpenSansBold);
    }

    public static void setGroupPosition(int gp) {
        // Static positions stay in place when an activity or fragment is recreated, as long as the
        // process lives.
        groupPosition = gp;
    }

    public static void setChildPosition(int gp) {
        ChildPosition = gp;
    }

    public static int getGroupPosition() {
        return groupPosition;
    }

    public static int getChildPosition() {
        return ChildPosition;
    }


    public static RequestQueue requestQueue;

    public static RequestQueue getRequestQueue(Context context) {

        // Builds the queue on the first call; every later call returns that same queue.
        if (requestQueue == null)
            requestQueue = createRequestQueue(context);

        return requestQueue;
    }

    private static RequestQueue createRequestQueue(Context context) {
        // Requests go through HttpURLConnection, and NoCache sends every request to the network.
        Network network = new BasicNetwork(new HurlStack());

        Cache cache = new NoCache();

        RequestQueue requestQueue = new RequestQueue(cache, network);

        // start launches the dispatcher threads; requests added before this call would not be
        // processed.
        requestQueue.start();
        return requestQueue;
    }

    synchronized public static Tracker getDefaultTracker(Context context) {
        // Because the method is synchronized, concurrent first callers end up with one shared
        // tracker.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            // To enable debug logging use: adb shell setprop log.tag.GAv4 DEBUG
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }

        return mTracker;
    }
}
