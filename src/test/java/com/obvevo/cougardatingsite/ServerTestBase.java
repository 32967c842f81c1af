/*
 * Gives the screen tests their common setup. Preferences are read from the Robolectric
 * application, and logIn writes the same three keys that a real login leaves, so tests can start
 * past the login screen.
 */
package com.obvevo.cougardatingsite;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.StandIns;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

// Starts the stand-in servers of stubs/ for each test class, and waits for the app's asynchronous calls.
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    @BeforeClass
    public static void startServers() {
        StandIns.start();
    }

    @AfterClass
    public static void stopServers() {
        StandIns.stop();
    }

    /**
     * Polls for up to 15 seconds, 10 ms apart; an exception from the condition ends the wait at
     * once and fails the test.
     */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            // Runs the tasks that background threads have posted to the main looper, so their
            // callbacks land before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    // a member made on the servers, logged in on this device
    static String[] logIn(String username) {
        // tokens[0] is the account token kept as melon_token and tokens[1] the profile token kept
        // as simple_token.
        String[] tokens = StandIns.addMember(username, "secret");
        prefs().edit().putString("username", username).putString("melon_token", tokens[0])
                .putString("simple_token", tokens[1]).commit();
        return tokens;
    }

    // Ion loads an ImageView's picture only when it is drawn
    static void draw(ImageView imageView) {
        imageView.getDrawable().draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
    }
}
