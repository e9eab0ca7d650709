/*
 * Checks the first start. Signed out, MainActivity starts LoginActivity. Signed in, it shows the
 * scan fragment, whose Find button stays disabled until a code is typed.
 */
package com.pelnodor.HalalFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;

import com.pelnodor.HalalFinder.ui.LoginActivity;
import com.pelnodor.HalalFinder.ui.MainActivity;
import com.pelnodor.HalalFinder.ui.scanFragment;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void signedOutStartOpensLogin() {
        MainActivity main = startMain();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInStartShowsScanScreenWithFindEnabledByTyping() {
        signIn();
        MainActivity main = startMain();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof scanFragment);
        Button find = (Button) main.findViewById(R.id.find_button);
        // Find is disabled for the empty field. Setting the text alone must enable it, with no key
        // or focus event.
        assertFalse(find.isEnabled());
        ((EditText) main.findViewById(R.id.scan_result)).setText("012345678905");
        assertTrue(find.isEnabled());
    }
}
