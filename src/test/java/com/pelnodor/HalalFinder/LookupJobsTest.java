/*
 * Robolectric tests of barcode look-up from the main screen. A typed or scanned code is sent, and
 * the number of products found decides the next step. One product opens Details, several fill a
 * ProductListFragment, and none brings up a suggestion dialog. Other tests cover commenting from
 * Details, reporting a choice or a missing product, losing the server during those posts, and
 * location updates after a late permission grant. A last test covers how Details picks its status
 * text, header colour, brand and comment button from its intent extras. Tests that type a code go
 * through find.
 */
package com.pelnodor.HalalFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.pelnodor.HalalFinder.ui.Details;
import com.pelnodor.HalalFinder.ui.MainActivity;
import com.pelnodor.HalalFinder.ui.ProductListFragment;
import com.pelnodor.HalalFinder.ui.scanFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Barcode look-up typed and scanned, several matches, suggest, details and comment (J2-J6). */
public class LookupJobsTest extends AppTestBase {

    /**
     * Signs in before starting the main screen, so the scan form shows rather than the login
     * screen (see StartTest). It then presses Find with the given code in the field.
     */
    private MainActivity find(String code) {
        signIn();
        MainActivity screen = startMain();
        ((EditText) screen.findViewById(R.id.scan_result)).setText(code);
        screen.findViewById(R.id.find_button).performClick();
        return screen;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void oneProductOpensDetailsWhereAComment() throws Exception {
        // This code matches exactly one product, so the app goes straight to Details.
        find("012345678905");
        waitFor(() -> started(Details.class));
        Details details = launchNext(main.get());
        assertEquals("Chicken Nuggets", text(details.getWindow().getDecorView(), R.id.product_name));
        assertEquals("Golden Farm", text(details.getWindow().getDecorView(), R.id.product_brand));
        assertEquals("Halal", text(details.getWindow().getDecorView(), R.id.product_status));

        details.findViewById(R.id.commentBtn).performClick();
        // Comment text that is too short, such as "ok", is refused with a field error. The longer
        // text below is sent.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText comment = (EditText) dialog.findViewById(R.id.editTextDialogUserInput);
        comment.setText("ok");
        dialog.findViewById(R.id.submit_button).performClick();
        assertEquals("Enter a Comment", comment.getError().toString());
        comment.setText("Tasty and clearly labelled");
        dialog.findViewById(R.id.submit_button).performClick();
        // The toast shows the server's reply text. The backend builds that text from the product
        // behind the query-product id that the app posts.
        waitFor(() -> "Thank you for your comment on Chicken Nuggets.".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> kept = backend.kept.get("comment").get(0);
        assertEquals("Tasty and clearly labelled", kept.get("comment"));
        // Up navigation from Details goes to MainActivity, the parent activity declared for it.
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(details).getComponent().getClassName());

        // A comment sent with the server down must end with the server-error toast and must not
        // leave a dialog showing.
        stopServer();
        details.findViewById(R.id.commentBtn).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText("Second thoughts");
        dialog.findViewById(R.id.submit_button).performClick();
        waitFor(() -> SERVER_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void severalProductsAreListedAndTheChoiceReported() throws Exception {
        // This code matches several products, so the content frame is replaced by a list.
        MainActivity screen = find("036000291452");
        waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ProductListFragment);
        DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
        // The drawer is locked closed while the list shows. Going back restores the scan fragment
        // and unlocks the drawer.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        ListView list = ((ProductListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
        assertEquals(4, list.getAdapter().getCount());

        // Row 1 records a product choice and starts an activity carrying that product's name. Row
        // 0 reports that the product is not among those listed, which the backend answers with the
        // "we will look for" text.
        list.performItemClick(null, 1, 1);
        assertEquals("Beef Sausages", shadowOf(screen).getNextStartedActivity().getStringExtra("name"));
        waitFor(() -> "Thank you, your choice of Beef Sausages has been recorded.".equals(ShadowToast.getTextOfLatestToast()));
        list.performItemClick(null, 0, 0);
        waitFor(() -> "Thank you, we will look for the product with code 036000291452.".equals(ShadowToast.getTextOfLatestToast()));

        screen.onBackPressed();
        // Idling the main looper lets the fragment back-stack change finish before the frame is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof scanFragment);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
    }

    @Test
    public void lostRepliesToTheListOrASuggestionEndSendingWithAnError() throws Exception {
        MainActivity screen = find("036000291452");
        waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ProductListFragment);
        // The list row is clicked after the server is stopped, so the report is lost. The test
        // expects an error toast and no dialog left showing.
        stopServer();
        ((ProductListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView().performItemClick(null, 0, 0);
        waitFor(() -> SERVER_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        screen.onBackPressed();
        // The server is started again so that the unknown-code look-up can succeed. It is stopped
        // again before the suggestion is submitted.
        startServer();
        find("999999999993");
        waitFor(() -> "No product with code 999999999993 is known yet".equals(ShadowToast.getTextOfLatestToast()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.suggestedName)).setText("Date Syrup");
        stopServer();
        dialog.findViewById(R.id.submit_button).performClick();
        waitFor(() -> SERVER_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void locationGrantedLaterIsFollowedOnResume() {
        signIn();
        startMain();
        main.pause();
        // The permission is granted while the screen is paused. Only the resume can then start
        // following the location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.resume();
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // A Location needs a provider name. getBestProvider with enabledOnly false gives one even
        // when no provider is enabled.
        Location here = new Location(locations.getBestProvider(new Criteria(), false));
        here.setLatitude(-33.5);
        here.setLongitude(151.25);
        shadowOf(locations).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        // The latitude is kept as a string in AppData.latitute.
        assertEquals("-33.5", AppData.latitute);
    }

    @Test
    public void unknownCodeLetsTheUserSuggestIt() throws Exception {
        find("999999999993");
        waitFor(() -> "No product with code 999999999993 is known yet".equals(ShadowToast.getTextOfLatestToast()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) dialog.findViewById(R.id.suggestedName);
        // A name that is too short, such as "Dip", gets a field error, and the dialog stays open.
        name.setText("Dip");
        dialog.findViewById(R.id.submit_button).performClick();
        assertEquals("Enter a Valid Product Name", name.getError().toString());
        assertTrue(dialog.isShowing());

        name.setText("Date Syrup");
        ((EditText) dialog.findViewById(R.id.suggestedBrand)).setText("Oasis");
        dialog.findViewById(R.id.submit_button).performClick();
        // The reply names the signed-in user, so the app must send that user with the suggestion.
        // The reply is shown as the message of a new dialog.
        waitFor(() -> ("Thank you, Amina: your suggestion of Date Syrup (999999999993) has been received.")
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // A suggestion is stored with status "Unknown".
        assertEquals("Unknown", backend.kept.get("suggestion").get(0).get("status"));
    }

    @Test
    public void scannedCodeIsLookedUp() throws Exception {
        signIn();
        MainActivity screen = startMain();
        // With no camera feature reported, scanning is refused with a toast. The feature is then
        // set so the scanner opens.
        screen.findViewById(R.id.combine_scan_btn).performClick();
        assertEquals("Camera Unavailable", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        screen.findViewById(R.id.combine_scan_btn).performClick();
        ZBarScannerActivity scanner = launchNext(screen);
        // The code is typed into the first child of the scanner screen's content, and its second
        // child is clicked to finish the scan.
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("012345678905");
        form.getChildAt(1).performClick();
        returnToMain(scanner);
        waitFor(() -> started(Details.class));
        // A scanned code follows the same look-up as a typed one and opens Details for the single
        // match.
        assertEquals("Chicken Nuggets", shadowOf(screen).getNextStartedActivity().getStringExtra("name"));
    }

    @Test
    public void emptyFieldAndNoConnectionAreReported() {
        // An empty field is reported before any network check.
        find("");
        assertEquals("UPC field is empty", ShadowToast.getTextOfLatestToast());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ((EditText) main.get().findViewById(R.id.scan_result)).setText("012345678905");
        main.get().findViewById(R.id.find_button).performClick();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsShowStatusBrandAndCommentButtonByTheRules() {
        // The last column holds View visibility values: 0 is VISIBLE and 8 is GONE. In these cases
        // only caller "upc" shows the comment button. An unknown product with no details reads
        // "Unknown" with the brand "Not Available", while one with details reads "Refer To
        // Description".
        String[][] cases = {
                // status, details, brand, caller, shown status, colour, shown brand, comment button
                {"haram", "Contains pork", "Deli Best", "upc", "Haram", "#D30000", "Deli Best", "0"},
                {"unknown", "", "", "product", "Unknown", "#5B5B5B", "Not Available", "8"},
                {"unknown", "Contains rum", "Cake Co", "product", "Refer To Description", "#751734", "Cake Co", "8"}};
        for (String[] c : cases) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), Details.class).putExtra("name", "Item")
                    .putExtra("status", c[0]).putExtra("details", c[1]).putExtra("brand", c[2]).putExtra("caller", c[3]);
            Details details = Robolectric.buildActivity(Details.class, intent).setup().get();
            View root = details.getWindow().getDecorView();
            assertEquals(c[4], text(root, R.id.product_status));
            // The header colour is read as a ColorDrawable, so the header background must be a
            // plain colour.
            assertEquals(Color.parseColor(c[5]), ((ColorDrawable) details.findViewById(R.id.header1).getBackground()).getColor());
            assertEquals(c[6], text(root, R.id.product_brand));
            assertEquals(Integer.parseInt(c[7]), details.findViewById(R.id.commentBtn).getVisibility());
        }
    }
}
