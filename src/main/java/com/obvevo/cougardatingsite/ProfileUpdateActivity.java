/*
 * Edit form for the member's own profile. On creation the place spinner is bound to the places
 * list, and APIHelper.getPlaces is asked to fill that list. On save, formToMap reads the form into
 * a key-value map, and APIHelper.profileUpdate sends it with the stored simple_token. The map
 * leaves out empty text fields but always includes both looking-for flags.
 */
package com.obvevo.cougardatingsite;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfileUpdateActivity extends ActionBarActivity {

    EditText bioEditText;
    EditText birthDateEditText;
    EditText ageStartEditText;
    EditText ageEndEditText;
    RadioButton maleRadioButton;
    RadioButton femaleRadioButton;
    CheckBox lookingForMaleCheckBox;
    CheckBox lookingForFemaleCheckBox;
    Spinner placeSpinner;
    /**
     * Shared by the adapter and getPlaces; formToMap reads place codes from it by spinner
     * position, so the list and the spinner must stay in step.
     */
    List<ProfilePlace> places = new ArrayList<ProfilePlace>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_update);

        bioEditText = (EditText) findViewById(R.id.editTextBio);
        birthDateEditText = (EditText) findViewById(R.id.editTextBirthDate);
        ageStartEditText = (EditText) findViewById(R.id.editTextAgeStart);
        ageEndEditText = (EditText) findViewById(R.id.editTextAgeEnd);
        maleRadioButton = (RadioButton) findViewById(R.id.radioButtonMale);
        femaleRadioButton = (RadioButton) findViewById(R.id.radioButtonFemale);
        lookingForMaleCheckBox = (CheckBox) findViewById(R.id.checkBoxLookingForMale);
        lookingForFemaleCheckBox = (CheckBox) findViewById(R.id.checkBoxLookingForFemale);
        placeSpinner = (Spinner) findViewById(R.id.spinnerPlace);
        final ProgressBar progressBarCenter = (ProgressBar) findViewById(R.id.progressBarCenter);
        Button saveButton = (Button) findViewById(R.id.buttonSave);

        // Read once at creation; it is empty when no token is stored.
        final String token = PreferenceManager.getDefaultSharedPreferences(this).getString("simple_token", "");

        ProfilePlaceAdapter adapter = new ProfilePlaceAdapter(this, places);
        placeSpinner.setAdapter(adapter);
        APIHelper.getPlaces(this, token, placeSpinner, adapter, places, "");

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBarCenter.setVisibility(View.VISIBLE);
                // The activity is passed twice, as the context and as the last argument.
                APIHelper.profileUpdate(ProfileUpdateActivity.this, progressBarCenter, token, formToMap(), ProfileUpdateActivity.this);
            }
        });
    }

    // only the fields that were filled in are sent
    HashMap<String, String> formToMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        putIfNotEmpty(map, "bio", bioEditText);
        putIfNotEmpty(map, "birth_date", birthDateEditText);
        putIfNotEmpty(map, "looking_for_age_start", ageStartEditText);
        putIfNotEmpty(map, "looking_for_age_end", ageEndEditText);

        // The buttons are checked in order, so if both were checked the female value overwrites m;
        // if neither is checked, no gender key is sent.
        if (maleRadioButton.isChecked())
            map.put("gender", "m");
        if (femaleRadioButton.isChecked())
            map.put("gender", "f");

        // Unlike the text fields, both flags are always sent: an unticked box sends 0.
        map.put("looking_for_male", lookingForMaleCheckBox.isChecked() ? "1" : "0");
        map.put("looking_for_female", lookingForFemaleCheckBox.isChecked() ? "1" : "0");

        int position = placeSpinner.getSelectedItemPosition();
        // Position 0 and -1 (nothing selected) send no place; for example, position 2 sends
        // places.get(2).Code.
        if (position > 0)
            map.put("place", places.get(position).Code);

        return map;
    }

    private static void putIfNotEmpty(HashMap<String, String> map, String key, EditText editText) {
        // The value is trimmed first, so input of only spaces counts as empty and is left out.
        String value = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(value))
            map.put(key, value);
    }
}
