/*
 * Robolectric tests of accounts and app-wide services. They cover signing up and signing in
 * through LoginActivity against the backend, failed sign-ins, and leaving login with back. They
 * also cover signing out and opening About from the drawer and from the action-bar drop-down, push
 * registration through RegistrationIntentService, and analytics hits. Sign-in state is read
 * through HalalFinder.isSignedIn and the default shared preferences. The tests read those
 * preferences directly and clear them to force a new login.
 */
package com.pelnodor.HalalFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelnodor.HalalFinder.GCM.RegistrationIntentService;
import com.pelnodor.HalalFinder.ui.About;
import com.pelnodor.HalalFinder.ui.HalalFinder;
import com.pelnodor.HalalFinder.ui.LoginActivity;
import com.pelnodor.HalalFinder.ui.MainActivity;
import com.pelnodor.HalalFinder.ui.scanFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Sign in, sign up, sign out, About, push registration and usage tracking (J1, J12-J14). */
public class UserJobsTest extends AppTestBase {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * For a sign-in the name is left empty, because the name comes back from the server.
     */
    private static void fill(Activity login, String name, String email, String password) {
        ((EditText) login.findViewById(R.id.name)).setText(name);
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
    }

    @Test
    public void signUpThenSignInShowsScanScreen() throws Exception {
        // Started while signed out, the main screen opens login.
        final LoginActivity login = launchNext(startMain());
        fill(login, "Yusuf", "yusuf@example.com", "olive42");
        login.findViewById(R.id.sign_up_button).performClick();
        // A successful sign-up finishes login with RESULT_OK and keeps the e-mail in the
        // preferences.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("yusuf@example.com", prefs().getString(HalalFinder.HALAL_EMAIL_PREFERENCE, null));
        returnToMain(login);
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof scanFragment);

        // commit writes at once, so the preferences are empty before the next start. That start
        // then opens login again.
        prefs().edit().clear().commit();
        final LoginActivity again = launchNext(startMain());
        fill(again, "", "yusuf@example.com", "olive42");
        again.findViewById(R.id.sign_in_button).performClick();
        waitFor(again::isFinishing);
        // The name was not typed, so it must come from the sign-in reply.
        assertEquals("Yusuf", prefs().getString(HalalFinder.HALAL_NAME_PREFERENCE, null));
        assertTrue(HalalFinder.isSignedIn(again));
    }

    @Test
    public void wrongPasswordOrEmptyFieldSignsNobodyIn() throws Exception {
        final LoginActivity login = launchNext(startMain());
        fill(login, "", "", "secret1");
        login.findViewById(R.id.sign_in_button).performClick();
        // An empty e-mail is flagged on the field itself.
        assertNotNull(((EditText) login.findViewById(R.id.email)).getError());

        fill(login, "", "amina@example.com", "wrong");
        login.findViewById(R.id.sign_in_button).performClick();
        // The server's failure message is shown as a toast, and login stays open.
        waitFor(() -> "Wrong e-mail or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        // Signing up with an e-mail already held by an account is refused, and nobody is signed
        // in.
        fill(login, "Amina", "amina@example.com", "secret2");
        login.findViewById(R.id.sign_up_button).performClick();
        waitFor(() -> "An account with this e-mail exists already".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(HalalFinder.isSignedIn(login));
    }

    @Test
    public void backFromLoginFinishesMain() {
        LoginActivity login = launchNext(startMain());
        // Leaving login with back must also finish the main screen, so it is not left open while
        // signed out.
        login.onBackPressed();
        returnToMain(login);
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void drawerSignsOutAndOpensAbout() {
        signIn();
        MainActivity signedIn = startMain();
        // Drawer entry 4 signs out, finishes the current main screen and starts a new one, which
        // then opens login.
        MainActivity restarted = tapDrawer(signedIn, 4, -1);
        assertFalse(HalalFinder.isSignedIn(signedIn));
        assertTrue(signedIn.isFinishing());
        assertTrue(launchNext(restarted) instanceof LoginActivity);

        assertTrue(openFromDrawer(5, -1) instanceof About);
    }

    @Test
    public void actionBarDropDownOpensAboutAndSignsOut() throws Exception {
        signIn();
        MainActivity signedIn = startMain();
        pickFromActionBar(signedIn, 1);
        assertTrue(launchNext(signedIn) instanceof About);

        // The next pick asserts that the drop-down is back at position 0 after this pause and
        // resume.
        main.pause().resume();
        pickFromActionBar(signedIn, 2);
        assertFalse(HalalFinder.isSignedIn(signedIn));
        assertTrue(launchNext(signedIn) instanceof LoginActivity);
    }

    /**
     * Uses the last Spinner among the toolbar's direct children. It checks that the drop-down
     * starts at 0, selects the given position, and waits until that selection starts an activity.
     * peekNextStartedActivity leaves the started intent in place for launchNext.
     */
    private static void pickFromActionBar(Activity screen, int position) throws Exception {
        ViewGroup toolbar = (ViewGroup) screen.findViewById(R.id.toolbar);
        Spinner dropDown = null;
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof Spinner)
                dropDown = (Spinner) toolbar.getChildAt(i);
        waitFor(() -> true);
        assertEquals(0, dropDown.getSelectedItemPosition());
        dropDown.setSelection(position);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
    }

    @Test
    public void startRegistersForPushUntilTheServerHasIt() throws Exception {
        // A package named com.google.android.gms is installed so that the start sees Google Play
        // services and starts the registration service.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        signIn();
        MainActivity started = startMain();
        Intent service = shadowOf(started).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        stopServer();
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
        // The default passed here is true, so a false result means false was actually written
        // after the failed send.
        assertFalse(prefs().getBoolean("SENT_TOKEN_TO_SERVER", true));

        startServer();
        // The token was not sent, so the next start runs registration again.
        service = shadowOf(startMain()).getNextStartedService();
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
        List<Map<String, String>> tokens = backend.kept.get("token");
        assertEquals(1, tokens.size());
        // The backend keeps one 36-character token, received over https, and the app records both
        // the send and its version.
        assertEquals(36, tokens.get(0).get("token").length());
        assertEquals("https", tokens.get(0).get("via"));
        assertTrue(prefs().getBoolean("SENT_TOKEN_TO_SERVER", false));
        assertEquals(1, prefs().getInt("appVersion", 0));

        // Once the token has been sent, a further start starts no service.
        assertNull(shadowOf(startMain()).getNextStartedService());
    }

    @Test
    public void screensAndEventsReachTheTracker() {
        signIn();
        MainActivity started = startMain();
        started.findViewById(R.id.combine_scan_btn).performClick();
        List<Map<String, String>> hits = AppData.getDefaultTracker(started).getHits();
        // The whole hit list is the failure message, so a miss shows what was tracked.
        assertTrue(hits.toString(), hits.toString().contains("screen=Main"));
        assertTrue(hits.toString(), hits.toString().contains("action=scan"));
    }
}
