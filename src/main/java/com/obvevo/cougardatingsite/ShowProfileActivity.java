/*
 * Shows another member's profile, whose username arrives as the "username" intent extra, and
 * offers actions on it. APIHelper fills the picture and text views, reports the favorite state
 * through the add/delete button pair, and performs the add and delete calls. The other buttons
 * hand the username to the photo viewer, the conversation screen and the feedback form. The
 * "simple_token" saved in default preferences goes with every favorite call.
 */
package com.obvevo.cougardatingsite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ShowProfileActivity extends ActionBarActivity {

    String username;
    Button deleteFromFavoritesButton;
    Button addToFavoritesButton;
    Button reportUserButton;
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        TextView usernameTextView = (TextView) findViewById(R.id.textViewUsername);
        TextView bioTextView = (TextView) findViewById(R.id.textViewBio);
        TextView descriptionTextView = (TextView) findViewById(R.id.textViewDescription);
        Button bigPictureButton = (Button) findViewById(R.id.buttonBigPicture);
        Button sendMessageButton = (Button) findViewById(R.id.buttonSendMessage);
        addToFavoritesButton = (Button) findViewById(R.id.buttonAddToFavorites);
        deleteFromFavoritesButton = (Button) findViewById(R.id.buttonDeleteFromFavorites);
        reportUserButton = (Button) findViewById(R.id.buttonReportUser);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Profile loading, analytics and the picture and message listeners are set up only when a
        // non-empty username was passed. Otherwise those two buttons get no click listener.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            username = extras.getString("username");
            if (!TextUtils.isEmpty(username)) {
                APIHelper.showProfile(this, username, imageView, usernameTextView, bioTextView, descriptionTextView);

                AnalyticsApplication application = (AnalyticsApplication) getApplication();
                application.sendAnalytics("/profile_show/" + username);

                bigPictureButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShowProfileActivity.this, PhotoViewActivity.class);
                        // The full-size picture URL is the profile image base plus the username
                        // and ".jpg". For example, "anna" gives SIMPLE_IMAGE_PROFILE_URL +
                        // "anna.jpg".
                        intent.putExtra("image_url", SimpleConstants.SIMPLE_IMAGE_PROFILE_URL + username + ".jpg");
                        startActivity(intent);
                    }
                });

                sendMessageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShowProfileActivity.this, ConversationActivity.class);
                        // The conversation partner is passed under the "talking_to" key.
                        intent.putExtra("talking_to", username);
                        startActivity(intent);
                    }
                });
            }
        }

        // Falls back to an empty string when no token is stored, so the favorite calls below still
        // run, with an empty token.
        final String token = mSharedPreferences.getString("simple_token", "");

        // Both favorite buttons are passed along with the token and username. Which of them ends
        // up visible is left to APIHelper.
        APIHelper.isFavorited(this, token, username, addToFavoritesButton, deleteFromFavoritesButton);

        addToFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped button is hidden before the request so it cannot be pressed again
                // meanwhile. The same button pair goes to addToFavorites.
                addToFavoritesButton.setVisibility(View.GONE);
                APIHelper.addToFavorites(ShowProfileActivity.this, token, username, addToFavoritesButton, deleteFromFavoritesButton);
            }
        });

        deleteFromFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the add handler: hide the delete button first, then call
                // deleteFromFavorites with both buttons.
                deleteFromFavoritesButton.setVisibility(View.GONE);
                APIHelper.deleteFromFavorites(ShowProfileActivity.this, token, username, addToFavoritesButton, deleteFromFavoritesButton);
            }
        });

        reportUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reporting reuses the feedback screen, passing the reported username as the
                // "text" extra.
                Intent intent = new Intent(ShowProfileActivity.this, SendFeedbackActivity.class);
                intent.putExtra("text", username);
                startActivity(intent);

            }
        });
    }
}
