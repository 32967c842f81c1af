/*
 * Drives MainActivity's signed-out form through Robolectric against the in-memory servers that
 * StandIns runs for the class, covering sign-up, a taken name, a wrong password, log-in and
 * log-out. Each test fills the form on a freshly set-up activity, clicks a button, then polls with
 * waitUntil, since server replies arrive on other threads and post back to the main looper.
 * Success is judged by a relaunch of MainActivity and the tokens written to the default
 * SharedPreferences, and failure by no started activity and no stored token. Server records are
 * seeded or read directly through StandIns around the clicks.
 */
package com.obvevo.cougardatingsite;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends ServerTestBase {

    /**
     * Each call builds and resumes a new activity and returns it, so the caller presses a button
     * on the same instance that holds the typed text.
     */
    private static MainActivity fillForm(String username, String password, String email) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editTextUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.editTextPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.editTextEmail)).setText(email);
        return activity;
    }

    /**
     * peekNextStartedActivity only looks, so the wait leaves the intent in place, and
     * getNextStartedActivity then takes it for the checks.
     */
    private static void assertLoggedIn(final MainActivity form) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(form).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A missing key reads as "" through the default, so it fails the same way as an empty
        // token.
        assertFalse(prefs().getString("simple_token", "").isEmpty());
    }

    @Test
    public void signUpThenTheStartScreenShowsMyProfile() throws Exception {
        MainActivity form = fillForm("carol", "pw", "carol@mail.example");
        form.findViewById(R.id.buttonSignup).performClick();
        assertLoggedIn(form);
        // profile returns the live record that sign-in created on the server, so setting bio here
        // changes what the next screen receives.
        StandIns.profile("carol").bio = "Hello from Carol";

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(main.findViewById(R.id.buttonLogin));
        assertEquals("carol", ((TextView) main.findViewById(R.id.textViewUsername)).getText().toString());
        // The username is checked at once but the bio only after polling, because the bio arrives
        // asynchronously.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) main.findViewById(R.id.textViewBio)).getText().toString().equals("Hello from Carol");
            }
        });
        assertEquals(WSService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void signUpWithTakenNameStaysOnTheForm() throws Exception {
        // The account already exists, so create_user in StandIns answers username_not_available.
        StandIns.addMember("dave", "pw");
        final MainActivity form = fillForm("dave", "other", "d@mail.example");
        form.findViewById(R.id.buttonSignup).performClick();
        // The centre progress bar going GONE is the only sign here that the failed request has
        // come back.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return form.findViewById(R.id.progressBarCenter).getVisibility() == View.GONE;
            }
        });
        assertNull(shadowOf(form).getNextStartedActivity());
        // melon_token holds the account token, as logInAsAnExistingMember checks, so an empty
        // value means no account was taken.
        assertEquals("", prefs().getString("melon_token", ""));
    }

    @Test
    public void logInWithWrongPasswordShowsTheError() throws Exception {
        StandIns.addMember("erin", "right");
        final MainActivity form = fillForm("erin", "wrong", "");
        form.findViewById(R.id.buttonLogin).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The text must match exactly, so any change to the toast wording makes this wait
                // time out after 15 seconds.
                return "Error, check your username or password.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(View.GONE, form.findViewById(R.id.progressBarCenter).getVisibility());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals("", prefs().getString("simple_token", ""));
    }

    @Test
    public void logInAsAnExistingMember() throws Exception {
        // Index 0 is the account token and index 1 the profile token, the order addMember returns
        // them in.
        String[] tokens = StandIns.addMember("fay", "right");
        MainActivity form = fillForm("fay", "right", "");
        form.findViewById(R.id.buttonLogin).performClick();
        assertLoggedIn(form);
        assertEquals(tokens[0], prefs().getString("melon_token", ""));
        assertEquals(tokens[1], prefs().getString("simple_token", ""));
        assertEquals("fay", prefs().getString("username", ""));
    }

    @Test
    public void logOutReturnsToTheForm() throws Exception {
        // logIn only writes server records and preferences; no screen is driven.
        logIn("gina");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button).performClick();

        // Checked without waiting, so logout must clear every preference before the click returns.
        assertTrue(prefs().getAll().isEmpty());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Starting the captured intent shows that the relaunch lands on the signed-out form again.
        MainActivity form = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(form.findViewById(R.id.buttonLogin));
    }
}
