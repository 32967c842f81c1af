/*
 * Entry screen that either resumes a logged-in session or shows the login and signup form. A
 * stored simple_token is the only test for being logged in. With a token, the main layout is
 * shown, the socket service is started and last-seen is reported with both stored tokens. Without
 * one, each button shows the centre progress bar and passes the form values and that bar to an
 * asynchronous APIHelper call.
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
import android.widget.EditText;
import android.widget.ProgressBar;

public class MainActivity extends ActionBarActivity {

    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing token reads as the empty string, which sends the user to the login form.
        String simple_token = mSharedPreferences.getString("simple_token", "");

        if (!TextUtils.isEmpty(simple_token)) {
            setContentView(R.layout.activity_main);
            startService(new Intent(this, WSService.class));
            APIHelper.updateLastSeen(this, simple_token, mSharedPreferences.getString("melon_token", ""));
            // Returning here keeps the code below from looking up the login views, which the main
            // layout does not hold.
            return;
        }

        setContentView(R.layout.activity_login);

        final EditText usernameEditText = (EditText) findViewById(R.id.editTextUsername);
        final EditText passwordEditText = (EditText) findViewById(R.id.editTextPassword);
        final EditText emailEditText = (EditText) findViewById(R.id.editTextEmail);
        final ProgressBar progressBarCenter = (ProgressBar) findViewById(R.id.progressBarCenter);
        Button loginButton = (Button) findViewById(R.id.buttonLogin);
        Button signupButton = (Button) findViewById(R.id.buttonSignup);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBarCenter.setVisibility(View.VISIBLE);
                APIHelper.loginUser(MainActivity.this, progressBarCenter,
                        usernameEditText.getText().toString(), passwordEditText.getText().toString());
            }
        });

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBarCenter.setVisibility(View.VISIBLE);
                // Signup also sends the email field, which login leaves out.
                APIHelper.melonCreateUser(MainActivity.this, progressBarCenter, usernameEditText.getText().toString(),
                        passwordEditText.getText().toString(), emailEditText.getText().toString());
            }
        });
    }
}
