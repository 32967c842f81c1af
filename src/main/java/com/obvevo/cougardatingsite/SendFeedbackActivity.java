/*
 * Feedback form whose text may be prefilled from the text extra. Sending shows the progress bar
 * and passes the text, the stored simple_token and that bar to APIHelper.sendFeedback.
 */
package com.obvevo.cougardatingsite;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

public class SendFeedbackActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_feedback);

        final EditText feedbackEditText = (EditText) findViewById(R.id.editTextFeedback);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        Button sendButton = (Button) findViewById(R.id.buttonSend);

        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent has no extras, hence the check before
        // containsKey.
        if (extras != null && extras.containsKey("text")) {
            feedbackEditText.setText(extras.getString("text"));
        }

        // Read once at creation; it is empty when no token is stored, and the same value is used
        // for every send.
        final String token = PreferenceManager.getDefaultSharedPreferences(this).getString("simple_token", "");

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                APIHelper.sendFeedback(SendFeedbackActivity.this, token, feedbackEditText.getText().toString(), progressBar);
            }
        });
    }
}
