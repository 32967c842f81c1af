/*
 * ArrayAdapter of ProfilePlace for a spinner, using the platform spinner row and dropdown layouts;
 * each entry shows the place name from toString.
 */
package com.obvevo.cougardatingsite;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class ProfilePlaceAdapter extends ArrayAdapter<ProfilePlace> {

    public ProfilePlaceAdapter(Context context, List<ProfilePlace> list) {
        super(context, android.R.layout.simple_spinner_item, list);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
