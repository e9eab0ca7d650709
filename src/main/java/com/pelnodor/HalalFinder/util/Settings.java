/*
 * Holds app-wide constants: display names, server URL templates, preference keys and font asset
 * names. The URL templates are meant for String.format, so their placeholders fix the order and
 * types of the arguments.
 */
package com.pelnodor.HalalFinder.util;

/**
 * - Stores the global constants
 * - Namely Font types and/or Urls
 */

public class Settings {


    public static final String INSTANCE_NAME_VERBOSE = "Halal Finder";
    public static final String PLATFORM_NAME = "android";

    /**
     * The only mutable field here, shared as static state.
     */
    public static boolean isShowingSplash = false;

    public static final String URL_SERVER = "https://api.example/";
    /**
     * Takes one %s, filled with the scanned code by scanFragment's task fragment.
     */
    public static final String URL_BARCODE_JSON = URL_SERVER + "android/query/%s/";
    public static final String URL_COMMENT = URL_SERVER + "android/query/comment/";
    public static final String URL_SUGGEST = URL_SERVER + "android/suggest/";
    public static final String URL_SELECTION = URL_SERVER + "android/query/selection/?qp=%s";
    public static final String URL_NOT_EXIST = URL_SERVER + "android/query/notexist/?qp=%s";
    /**
     * Arguments are the query string, two ints for limit and page number, then the category;
     * passing a wrong type throws IllegalFormatConversionException.
     */
    public static final String URL_SEARCH = URL_SERVER + "android/filter/products/?q=%s&limit=%d&page_no=%d&cat=%s";
    public static final String URL_PRODUCTS = URL_SERVER + "android/products/?limit=%d&page_no=%d&state=%s&store=%s&q=%s&status=%s";
    public static final String URL_RESTAURANTS = URL_SERVER + "android/restaurants/";
    /**
     * Takes three ints: cid, limit and page number.
     */
    public static final String URL_RESTAURANTS_PRODUCTS = URL_SERVER + "android/restaurant/products/?cid=%d&limit=%d&page_no=%d";
    public static final String URL_STORES = URL_SERVER + "android/stores/";
    public static final String URL_SIGNUP = URL_SERVER + "android/signup/";
    public static final String URL_SIGNIN = URL_SERVER + "android/login/";

    // Google Cloud Messaging (GCM)
    public static final String URL_GCM_REGISTER = URL_SERVER + "android/device/register/";

    // SharedPrefs Constants
    public static final String SENT_TOKEN_TO_SERVER = "SENT_TOKEN_TO_SERVER";

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String TAG = "halal";
    public static final String PROPERTY_APP_VERSION = "appVersion";

    // Fonts
    public static final String FONT_OpenSansRegular = "OpenSans-Regular.ttf";
    public static final String FONT_OpenSansBold = "OpenSans-Bold.ttf";
    /**
     * Asset file name loaded with Typeface.createFromAsset for the icon glyph on the scan button.
     */
    public static final String FONT_FontAwesome = "fontawesome-webfont.ttf";
}
