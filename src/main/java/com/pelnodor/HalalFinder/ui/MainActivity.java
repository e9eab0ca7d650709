/*
 * Hosts the main screen, switching the content frame between a scan fragment and a product list
 * fragment according to the shared AppData.fragment_is value, and sends the user to sign in on
 * each resume. A barcode scan comes back through onActivityResult, is stored in AppData.scanData
 * and handed to the scan fragment; when that fragment's task ends, onTaskFinished calls
 * ListFragChanger, which opens details, shows a list or offers a suggestion dialog. Location fixes
 * are written as strings into AppData, with updates requested in onResume and removed in onPause.
 * Server replies pass through the static AppData.serverString, which is cleared in onStop, in
 * onDestroy and after each use.
 */
package com.pelnodor.HalalFinder.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.SnrStringRequest;
import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.pelnodor.HalalFinder.AppData;
import com.pelnodor.HalalFinder.GCM.RegistrationIntentService;
import com.pelnodor.HalalFinder.R;
import com.pelnodor.HalalFinder.util.DropDownAdapter;
import com.pelnodor.HalalFinder.util.PlayServicesUtils;
import com.pelnodor.HalalFinder.util.Settings;
import com.pelnodor.HalalFinder.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as the callback target for both fragments, the location manager and the action bar's
 * drop-down list, whose entries at positions 0, 1 and 2 are the title, About and Sign out.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends Drawer implements scanFragment.Callbacks, ProductListFragment.OnFragmentInteractionListener, scanFragment.OnInteractionListener, LocationListener, ActionBar.OnNavigationListener {

    /**
     * Query id of the product in a "notExist" report, set only in onFragmentInteraction.
     */
    private int QueryId;

    /**
     * Created only once location permission is granted, so it stays null until then; onResume
     * creates it if permission was granted after onCreate.
     */
    private LocationManager locationManager;

    /**
     * Chosen by getBestProvider with an empty Criteria and enabledOnly false, so the named
     * provider may be disabled.
     */
    private String provider;

    PackageManager pm;

    /**
     * Request codes for ZBarScannerActivity; onActivityResult treats both the same way.
     */
    private static final int ZBAR_SCANNER_REQUEST = 0;
    private static final int ZBAR_QR_SCANNER_REQUEST = 1;

    /**
     * Request code for LoginActivity; any result other than RESULT_OK finishes this activity.
     */
    private static final int ADD_ACCOUNT_REQUEST = 100;

    static final String TAG = "MainActivity";

    /**
     * Endpoint built by onFragmentInteraction and used for the request at the end of that method.
     */
    String url;
    private int qp;

    /**
     * Application context captured in onCreate.
     */
    Context contexter;

    /**
     * Set in onActivityResult so that the onResume that follows skips rebuilding the fragment;
     * otherwise the scan fragment about to process the result would be replaced. onResume clears
     * it again.
     */
    private boolean isActivityResult = false;

    /**
     * Only passed to launchScanner, whose body does not read it.
     */
    View vi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        contexter = getApplicationContext();
        pm = getPackageManager();
        prepareDrawerLayout();
        ActionBar navigation = getSupportActionBar();
        // List mode makes the action bar show the drop-down, and onNavigationItemSelected receives
        // the chosen position.
        navigation.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        // Position 0 holds the activity title, so reselecting it in onResume leaves the screen as
        // it is.
        navigation.setListNavigationCallbacks(new DropDownAdapter(this, new ArrayList<String>(Arrays.asList(getTitle().toString(), "About", "Sign out"))), this);
		
		/* Obtaining Location Manager object for finding the geographic location of user */
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            // Only the last known fix is read here; continuous updates start in onResume.
            provider = locationManager.getBestProvider(criteria, false);
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                onLocationChanged(location);
            } else {
                // Empty strings mark that no location is known yet.
                AppData.latitute = "";
                AppData.longitude = "";
            }
        } else {
            // Uses request code 0; onRequestPermissionsResult ignores the code and reads only the
            // first grant result.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }

        getTitle();

        // Registers for GCM if Google Play Services is available and the app is not yet registered
        if (PlayServicesUtils.checkGooglePlaySevices(this)) {
            // isRegistered is false when the token was not sent or the stored app version differs,
            // so an app upgrade triggers registration again.
            if (isRegistered(this)) {
            } else {
                Intent intent = new Intent(this, RegistrationIntentService.class);
                startService(intent);
            }
        }

		/* Setting up the initial fragment */
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();

        // Any value other than "scan" starts on the product list.
        if (AppData.fragment_is.equals("scan")) {
            Fragment f = new scanFragment();
            ft.replace(R.id.content_frame, f);
            AppData.scanData = "";
            ft.commit();
        } else {
            Fragment f = new ProductListFragment();
            ft.replace(R.id.content_frame, f);
            // The list goes on the back stack so Back returns to the previous fragment, and
            // commitAllowingStateLoss lets the commit go through even after state has been saved.
            ft.addToBackStack(null);
            AppData.scanData = "";
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Reading only the first result is enough because exactly one permission is requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                provider = locationManager.getBestProvider(criteria, false);
                // Unlike onCreate, updates start right away, and zero minimum time and distance
                // pass every fix to onLocationChanged.
                locationManager.requestLocationUpdates(provider, 0, 0, this);
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    onLocationChanged(location);
                } else {
                    AppData.latitute = "";
                    AppData.longitude = "";
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isClosed makes pending Volley callbacks return early instead of touching this destroyed
        // activity.
        isClosed = true;
        // Resets the shared reply and error code so the next screen does not see a stale result.
        AppData.serverString = "";
        AppData.code = 0;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Also cleared on every stop, so a reply kept in AppData does not outlast the screen being
        // visible.
        AppData.serverString = "";
        AppData.code = 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Utils.trackScreens(this, "Main");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts the drop-down back on the title after returning from About, which left item 1
        // selected.
        getSupportActionBar().setSelectedNavigationItem(0);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The permission may have been granted in the system settings since onCreate.
            if (locationManager == null) {
                locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                provider = locationManager.getBestProvider(new Criteria(), false);
            }
            // Zero minimum time and distance deliver every update; onPause removes them again.
            locationManager.requestLocationUpdates(provider, 0, 0, this);
        }
        // When the user is not signed in, LoginActivity is launched and fragment setup is skipped;
        // its result arrives as ADD_ACCOUNT_REQUEST.
        if (askToSignInIfNot())
            return;

        // Skipped right after a scan or login result so the current fragment stays in place to
        // handle it.
        if (isActivityResult == false) {

            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();

            if (AppData.fragment_is.equals("scan")) {
                Fragment f = new scanFragment();
                ft.replace(R.id.content_frame, f);
                ft.commit();
                AppData.scanData = "";
                // The scan screen uses the drawer, while the list screen turns it off and shows an
                // Up arrow instead.
                enableDrawer();
                setDrawer(true);
            } else {
                Fragment f = new ProductListFragment();
                ft.replace(R.id.content_frame, f);
                ft.addToBackStack(null);
                AppData.scanData = "";
                ft.commitAllowingStateLoss();
                setDrawer(false);
                disableDrawer();

                ActionBar actionBar = MainActivity.this.getSupportActionBar();
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
        }
        // Cleared so only the resume directly after a result is skipped.
        isActivityResult = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Stops the updates requested in onResume while the activity is not in the foreground.
            locationManager.removeUpdates(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Chooses what follows a finished lookup by the size of AppData.productList: one match opens
     * Details directly, several replace the content with ProductListFragment, and none shows the
     * server message and the suggestion dialog when there is a message. A nonzero AppData.code
     * first shows a connection toast, whichever branch follows.
     */
    public void ListFragChanger() {
        if (AppData.code != 0) {
            Toast.makeText(this, "Unable to connect to server, Please try again!!!", Toast.LENGTH_SHORT).show();
        }

        if (AppData.productList.size() == 1) {
            com.pelnodor.HalalFinder.data.Product product = AppData.productList.get(0);

            Intent intent = new Intent(this, com.pelnodor.HalalFinder.ui.Details.class);

            intent.putExtra("name", product.getName());
            intent.putExtra("brand", product.getBrand());
            intent.putExtra("status", product.getStatus());
            intent.putExtra("qp", product.getQp());
            intent.putExtra("category", product.getCategory());
            intent.putExtra("details", product.getDetails());
            // These extras match those of the "select" path in onFragmentInteraction, so Details
            // receives both in the same form.
            intent.putExtra("caller", "upc");

            startActivity(intent);
        } else if (AppData.productList.size() > 1) {

            Fragment f = new ProductListFragment();
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, f);
            ft.addToBackStack(null);
            AppData.scanData = "";
            ft.commitAllowingStateLoss();
            // Recording "list" makes onCreate and onResume rebuild the list instead of the scan
            // screen.
            AppData.fragment_is = "list";
            AppData.code = 0;
            setDrawer(false);
            disableDrawer();

            ActionBar actionBar = MainActivity.this.getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

        } else {

            // With no products and a null or empty reply, nothing is shown.
            if (AppData.serverString != null && !AppData.serverString.isEmpty()) {
                // webserver returns a error message, if the given UPC does not exist in our database
                Utils.trackEvents(this, "Server-Event", "Product not found", null, null);
                Toast toast = Toast.makeText(this, AppData.serverString, Toast.LENGTH_LONG);
                toast.show();
                // Shows dialog box for the user to add a Menufactured or UnKnown Product
                showSuggestProductDialog(AppData.serverString);
            }

            // returning back all the static members to its initial state
            AppData.serverString = "";
        }

    }

    /**
     * Reads the sent-token flag and the stored app version from the default shared preferences. A
     * missing version defaults to Integer.MIN_VALUE, so a fresh install reports not registered.
     */
    private boolean isRegistered(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        boolean isRegistered = prefs.getBoolean(Settings.SENT_TOKEN_TO_SERVER, false);
        int registeredVersion = prefs.getInt(Settings.PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = Utils.getAppVersion(context);
        if (registeredVersion != currentVersion) {
            isRegistered = false;
        }
        return isRegistered;
    }

    /**
     * Ignores its argument and returns this activity's default shared preferences.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void onScanSelected(String newString) {
        // Acts only on "ScanBtnPressed", clearing old results first so ListFragChanger does not
        // reuse them.
        if (newString.equals("ScanBtnPressed")) {
            if (AppData.productList.size() > 0) {
                AppData.productList.clear();
            }
            launchScanner(vi);
        }
    }


    public void launchScanner(View v) {
        // Without a camera only a toast is shown and no scanner is launched.
        if (isCameraAvailable()) {
            Intent intent = new Intent(this, ZBarScannerActivity.class);
            startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
        } else {
            Toast.makeText(this, "Camera Unavailable", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isCameraAvailable() {
        // FEATURE_CAMERA refers to a back-facing camera, so a device with only a front camera
        // reports unavailable.
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set first so the onResume that follows this callback keeps the current fragment.
        isActivityResult = true;
        switch (requestCode) {
            case ZBAR_SCANNER_REQUEST:
            case ZBAR_QR_SCANNER_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    // Server web response
                    AppData.serverString = "";
                    // Scanned Results in String
                    AppData.scanData = data.getStringExtra("SCAN_RESULT");

                    // The cast relies on the content frame holding the scan fragment, which is the
                    // case while fragment_is is "scan".
                    final scanFragment f = (scanFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
                    f.setResults(AppData.scanData);
                    // Posting to the main looper runs scan() after this callback and the resume
                    // that follows it have finished.
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {

                        @Override
                        public void run() {
                            f.scan();

                        }
                    });
                }
                break;
            case ADD_ACCOUNT_REQUEST:
                // A cancelled or failed login closes this screen, so it cannot be used while
                // signed out.
                if (resultCode == Activity.RESULT_OK) {
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Handles two list actions. "notExist" with id 0 reports a missing product using the entry at
     * index 1. "select" with id above 0 opens Details for entry id - 1, so ids are 1-based; for
     * example, id 3 opens productList.get(2). Both paths build url, and a request to it is then
     * queued; its reply text is stored in AppData.serverString by the parse listener.
     */
    @Override
    public void onFragmentInteraction(int id, String mode) {
        if (mode == "notExist" && id == 0) {
            com.pelnodor.HalalFinder.data.Product product = AppData.productList.get(1);
            try {
                QueryId = product.getQueryId();
                url = String.format(Locale.US, "http://api.example/android/query/notexist/?qp=%s", QueryId);
                AppData.serverString = "";
                // Whichever Volley listener fires closes this progress dialog.
                showProgressDialog("Sending...");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mode == "select" && id > 0) {
            com.pelnodor.HalalFinder.data.Product product = AppData.productList.get(id - 1);

            Intent intent = new Intent(this, com.pelnodor.HalalFinder.ui.Details.class);
            intent.putExtra("name", product.getName());
            intent.putExtra("brand", product.getBrand());
            intent.putExtra("status", product.getStatus());
            intent.putExtra("qp", product.getQp());
            intent.putExtra("category", product.getCategory());
            intent.putExtra("details", product.getDetails());
            intent.putExtra("caller", "upc");
            try {
                qp = product.getQp();
                url = String.format(Locale.US, "http://api.example/android/query/selection/?qp=%s", qp);
            } catch (Exception e) {
                e.printStackTrace();
            }
            startActivity(intent);
        }

        // Utils.formatURL receives the raw endpoint together with this activity as context.
        SnrStringRequest stringRequest = new SnrStringRequest(Utils.formatURL(url, this),

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // Replies arriving after onDestroy are dropped so no dialog or toast is
                        // touched on a finished activity.
                        if (isClosed)
                            return;

                        closeProgressDialog();
                        // Shows the text the parse listener stored; an empty reply shows nothing.
                        if (!AppData.serverString.equals("")) {
                            Toast toast = Toast.makeText(MainActivity.this, AppData.serverString, Toast.LENGTH_SHORT);
                            toast.show();
                        }

                        // returning back all the static members to its initial state
                        AppData.serverString = "";
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isClosed)
                    return;

                closeProgressDialog();
                Utils.showToast(MainActivity.this, getString(R.string.server_error));
            }
        }, new Response.ParseListener<String>() {
            @Override
            public void onParse(String response) throws VolleyError {
                // Keeps the raw reply in the shared static for onResponse to read.
                AppData.serverString = response;
            }
        });
        // Adding request to volley request queue
        AppData.getRequestQueue(this).add(stringRequest);
    }

    @Override
    public void onTaskFinished() {

        // A timeout flagged by the scan task shows its message, taken from AppData.serverString,
        // in place of the result handling, and the flag is cleared for the next scan.
        if (!AppData.isTimeOut) {
            ListFragChanger();
        } else {
            Toast.makeText(this, AppData.serverString, Toast.LENGTH_LONG).show();
            AppData.isTimeOut = false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        double lat = location.getLatitude();
        double lng = location.getLongitude();

        // Stored as strings in shared AppData, e.g. 51.5 becomes "51.5"; an empty string means
        // unknown.
        AppData.latitute = String.valueOf(lat);
        AppData.longitude = String.valueOf(lng);


    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    private boolean askToSignInIfNot() {
        // Returns true once LoginActivity has been launched, telling callers to stop their own
        // setup.
        if (!HalalFinder.isSignedIn(this)) {
            // No account select
            final Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            startActivityForResult(intent, ADD_ACCOUNT_REQUEST);
            return true;
        } else {
        }
        return false;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {

        // Position 0 is the title and does nothing.
        if (itemPosition == 1) {
            Intent intnt = new Intent(this, About.class);
            startActivity(intnt);
        } else if (itemPosition == 2) {
            // Signing out resets shared state to the scan screen and shows login again; returning
            // false reports the selection as unhandled.
            HalalFinder.SignOut(this);
            AppData.scanData = "";
            AppData.fragment_is = "scan";
            askToSignInIfNot();
            return false;
        }
        return true;
    }

    /**
     * Builds a dialog for suggesting a product that was not found for the last scan, sized to 90%
     * of the visible window; for a 1080x1920 frame the view's minimum is 972x1728 pixels. Submit
     * posts the name, brand, comment, chosen status, stored user name and AppData.scanData to the
     * suggest endpoint.
     */
    private void showSuggestProductDialog(String serverString) {
        Utils.trackEvents(this, "Server-Event", "Product not found", null, null);

        Rect displayRectangle = new Rect();
        Window window = getWindow();
        // The visible display frame leaves out areas covered by system bars.
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        // ********** Suggest Product Dialog Box starts **********
        // declared as final because innerclass can only access variables which are marked
        LayoutInflater li = LayoutInflater.from(this);
        final View promptsView = li.inflate(R.layout.suggest_dialogbox, null);
        promptsView.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
        promptsView.setMinimumHeight((int) (displayRectangle.height() * 0.9f));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // Changing message text
        TextView msgView = (TextView) promptsView.findViewById(R.id.message);
        msgView.setText(serverString);

        // Spinner values (user selectable)
        List<String> list = new ArrayList<String>();
        list.add("Status:Halal");
        list.add("Status:Haram");
        list.add("Status:Unknown");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, list);
        final Spinner statusSpinner = (Spinner) promptsView.findViewById(R.id.suggestedStatus);
        statusSpinner.setAdapter(adapter);
        // "Unknown" is selected by default
        statusSpinner.setSelection(adapter.getPosition("Status:Unknown"));

        // set suggest_dialogbox.xml to alertdialog builder
        alertDialogBuilder.setView(promptsView);

        // Comment text area
        final EditText commentArea = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        // Populate the values
        int width = displayRectangle.width();
        int height = displayRectangle.height();
        // The comment box takes 55% of the frame's width and 20% of its height, e.g. 594x384 for
        // 1080x1920.
        commentArea.setWidth((int) (width * 0.55f));
        commentArea.setHeight((int) (height * 0.2f));
        commentArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable mEdit) {

            }
        });
        // Created before the buttons are wired so that both listeners can cancel it.
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // ********** Suggest Product Dialog Box ends **********

        // ********** Dialog Button libs starts **********
        Button submit_button = (Button) promptsView.findViewById(R.id.submit_button);
        submit_button.setOnClickListener(new View.OnClickListener() {
            // Both fields are looked up once, when the listener is created.
            EditText suggestedName = (EditText) promptsView.findViewById(R.id.suggestedName);
            EditText suggestedBrand = (EditText) promptsView.findViewById(R.id.suggestedBrand);

            @Override
            public void onClick(View view) {
                boolean cancel = false;
                // Populate the value of the text field
                try {
                    if (!isClosed) {
                        Utils.trackEvents(MainActivity.this, "UI-Event", "Suggest", null, null);
                        closeProgressDialog();
                        String name = suggestedName.getText().toString();
                        String brand = suggestedBrand.getText().toString();
                        String details = commentArea.getText().toString();
                        // Keeps the text after the colon, so "Status:Halal" sends "Halal".
                        String Status = statusSpinner.getSelectedItem().toString().split(":")[1];

                        // A name shorter than four characters sets an error and keeps the dialog
                        // open; the other fields are not checked.
                        if (name == "" || name.length() < 4) {
                            suggestedName.setError("Enter a Valid Product Name");
                            suggestedName.requestFocus();
                            cancel = true;
                        }

                        //TO DO - Check other fields as well for errors

                        if (!cancel) {
                            showProgressDialog("Sending...");

                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                            // Falls back to an empty string when no name is stored.
                            String userName = pref.getString(HalalFinder.HALAL_NAME_PREFERENCE, "");

                            Map<String, String> data = new HashMap<>();
                            data.put("name", name);
                            data.put("user", userName);
                            data.put("brand", brand);
                            // The code from the last scan ties the suggestion to that barcode.
                            data.put("upc", AppData.scanData);
                            data.put("details", details);
                            data.put("status", Status);

                            SnrStringRequest stringRequest = new SnrStringRequest(Utils.formatURL("http://api.example/android/suggest/", MainActivity.this),
                                    data,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            // Here the progress dialog is closed before the
                                            // isClosed check.
                                            closeProgressDialog();
                                            if (isClosed)
                                                return;
                                            // Shows the server reply as it is in its own alert,
                                            // where OK only dismisses it.
                                            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                                            alertDialog.setTitle("HallalFInder");
                                            alertDialog.setMessage(response);
                                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    return;
                                                }
                                            });

                                            // Showing Alert Message
                                            alertDialog.show();
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            closeProgressDialog();
                                            if (isClosed)
                                                return;
                                            Utils.showToast(MainActivity.this, getString(R.string.server_error));
                                        }
                                    },
                                    new Response.ParseListener<String>() {
                                        @Override
                                        public void onParse(String response) throws VolleyError {

                                        }
                                    });
                            // Adding request to volley request queue
                            AppData.getRequestQueue(MainActivity.this).add(stringRequest);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // returning back all the static members to its initial state
                if (AppData.serverString != "" || AppData.serverString != null) {
                    // Clears the shared reply whether or not a request was sent.
                    AppData.serverString = "";
                }

                // Close the dialog unless validation failed
                if (!cancel)
                    alertDialog.cancel();
            }
        });


        ImageButton cancel_button = (ImageButton) promptsView.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //Hide keyboard if it is in view port
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                // The comment field's window token belongs to the dialog window, which is the
                // window holding the keyboard.
                imm.hideSoftInputFromWindow(commentArea.getWindowToken(), 0);
                alertDialog.cancel();
            }
        });

        // Asks for the soft keyboard to show as soon as the dialog opens.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        alertDialog.show();

    }

}
