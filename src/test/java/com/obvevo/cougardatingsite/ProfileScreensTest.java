/*
 * Exercises ShowProfileActivity, SendFeedbackActivity, ProfileUpdateActivity and PhotoViewActivity
 * for a logged-in member, with other members' records put straight into StandIns. Screens start
 * from intents that are either built here or taken from the activity that launched them. Every
 * value that depends on a server reply is awaited through the polling conditions that textIs and
 * favoriteButtons build. Results are checked both on screen and in the server records: favorites,
 * the feedback list and stored profile fields.
 */
package com.obvevo.cougardatingsite;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ProfileScreensTest extends ServerTestBase {

    /**
     * The member to show travels in the "username" extra.
     */
    private static ShowProfileActivity showProfile(String username) {
        Intent intent = new Intent().putExtra("username", username);
        return Robolectric.buildActivity(ShowProfileActivity.class, intent).setup().get();
    }

    /**
     * The view is looked up again on every poll, so the condition sees the text as it changes.
     */
    private static Callable<Boolean> textIs(final View root, final int id, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) root.findViewById(id)).getText().toString().equals(text);
            }
        };
    }

    /**
     * Both buttons are read in the same poll and must match together; they are read as fields of
     * the activity rather than looked up by id.
     */
    private static Callable<Boolean> favoriteButtons(final ShowProfileActivity activity, final int add, final int delete) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.addToFavoritesButton.getVisibility() == add
                        && activity.deleteFromFavoritesButton.getVisibility() == delete;
            }
        };
    }

    @Test
    public void anotherMembersProfileAndFavorites() throws Exception {
        // The viewer needs a valid profile token, because is_favorited, favorite_add and
        // favorite_delete in StandIns answer invalid_token without one.
        logIn("amy");
        StandIns.addMember("bella", "pw");
        StandIns.profile("bella").bio = "Loves jazz";
        StandIns.profile("bella").gender = "f";
        StandIns.profile("bella").birthDate = "1970-01-01";
        // Place "2" maps to Paris in the PLACES table, and item sends the name rather than the
        // code.
        StandIns.profile("bella").place = "2";

        ShowProfileActivity activity = showProfile("bella");
        View root = activity.findViewById(android.R.id.content);
        waitUntil(textIs(root, R.id.textViewBio, "Loves jazz"));
        // The age comes from the app's own Helper, so the expected text follows the current date
        // instead of being fixed.
        assertEquals("Female, " + Helper.BirthDateToAge("1970-01-01") + ", Paris",
                ((TextView) activity.findViewById(R.id.textViewDescription)).getText().toString());
        // Before any click the member is not a favorite, so only the add button should show.
        waitUntil(favoriteButtons(activity, View.VISIBLE, View.GONE));

        activity.addToFavoritesButton.performClick();
        waitUntil(favoriteButtons(activity, View.GONE, View.VISIBLE));
        // A second, fresh screen for the same member must show the same state, which proves the
        // favorite was stored on the server and not only toggled on the first screen.
        waitUntil(favoriteButtons(showProfile("bella"), View.GONE, View.VISIBLE));

        activity.deleteFromFavoritesButton.performClick();
        // favorite_delete removes the stored pair, so the first screen should return to its
        // starting state.
        waitUntil(favoriteButtons(activity, View.VISIBLE, View.GONE));
    }

    @Test
    public void reportingAMemberSendsFeedbackWithTheName() throws Exception {
        logIn("abby");
        StandIns.addMember("rex", "pw");
        ShowProfileActivity profile = showProfile("rex");
        profile.reportUserButton.performClick();

        // The report button is expected to open SendFeedbackActivity.
        Intent intent = shadowOf(profile).getNextStartedActivity();
        final SendFeedbackActivity feedback = Robolectric.buildActivity(SendFeedbackActivity.class, intent).setup().get();
        EditText text = (EditText) feedback.findViewById(R.id.editTextFeedback);
        // The text is appended to what the form already holds, so the expected final text also
        // checks that the form starts out holding the reported member's name.
        text.append(" is rude");
        feedback.findViewById(R.id.buttonSend).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return feedback.isFinishing();
            }
        });
        // feedback_add appends to StandIns.feedback, so the newest entry is the last one.
        assertEquals("rex is rude", StandIns.feedback.get(StandIns.feedback.size() - 1));
    }

    @Test
    public void updatingMyProfileChangesMyProfileScreen() throws Exception {
        logIn("hanna");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonUpdate).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();

        final ProfileUpdateActivity update = Robolectric.buildActivity(ProfileUpdateActivity.class, intent).setup().get();
        final Spinner spinner = (Spinner) update.findViewById(R.id.spinnerPlace);
        // The form is used only after its place list has filled; get_places returns three places,
        // yet the spinner is expected to hold four entries.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return spinner.getCount() == 4;
            }
        });
        ((EditText) update.findViewById(R.id.editTextBio)).setText("New in town");
        ((EditText) update.findViewById(R.id.editTextBirthDate)).setText("1975-06-15");
        ((RadioButton) update.findViewById(R.id.radioButtonFemale)).setChecked(true);
        // Position 1 must end up as London in the description checked after the save, so the
        // places sit one entry below the top of the spinner.
        spinner.setSelection(1);
        update.findViewById(R.id.buttonSave).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return update.isFinishing();
            }
        });
        // Read from the stored profile on the server rather than from any screen.
        assertEquals("0", StandIns.profile("hanna").lookingForMale);

        // A new MainActivity is built so the bio and description are fetched again after the save.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.findViewById(android.R.id.content);
        waitUntil(textIs(root, R.id.textViewBio, "New in town"));
        waitUntil(textIs(root, R.id.textViewDescription, "Female, " + Helper.BirthDateToAge("1975-06-15") + ", London"));
    }

    @Test
    public void bigPictureLoadsTheMembersPhoto() throws Exception {
        logIn("alma");
        StandIns.addMember("pia", "pw");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The picture is compressed as PNG even though the server labels every image reply
        // image/jpeg; the check only looks at the decoded width.
        Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        StandIns.profile("pia").photo = png.toByteArray();

        ShowProfileActivity profile = showProfile("pia");
        profile.findViewById(R.id.buttonBigPicture).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        // The expected URL is the profile image base plus the member's name and .jpg, which is the
        // path that image in StandIns serves.
        assertEquals(SimpleConstants.SIMPLE_IMAGE_PROFILE_URL + "pia.jpg", intent.getStringExtra("image_url"));

        PhotoViewActivity photo = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        final ImageView imageView = (ImageView) photo.findViewById(R.id.imageView);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The width of 100 matches the bitmap stored for the member, so the wait passes
                // only once the served picture has been decoded.
                draw(imageView);
                return imageView.getDrawable().getIntrinsicWidth() == 100;
            }
        });
    }
}
