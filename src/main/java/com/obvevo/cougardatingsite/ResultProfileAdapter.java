/*
 * Binds ResultProfile items to row_profile, showing the username, a short description, the bio and
 * the photo. The description joins age and place with a comma and a space and leaves out whichever
 * is empty, so age 54 and place Paris give "54, Paris".
 */
package com.obvevo.cougardatingsite;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class ResultProfileAdapter extends ArrayAdapter<ResultProfile> {

    public ResultProfileAdapter(Context context, List<ResultProfile> list) {
        super(context, R.layout.row_profile, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; a row is inflated only when convertView is null.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_profile, parent, false);

        ResultProfile r = getItem(position);

        List<String> descList = new ArrayList<String>();
        // Age comes first and is worked out again from BirthDate on every bind.
        if (!TextUtils.isEmpty(r.BirthDate))
            descList.add(Helper.BirthDateToAge(r.BirthDate));
        if (!TextUtils.isEmpty(r.Place))
            descList.add(r.Place);

        ((TextView) convertView.findViewById(R.id.textViewUsername)).setText(r.Username);
        ((TextView) convertView.findViewById(R.id.textViewDescription)).setText(TextUtils.join(", ", descList));
        ((TextView) convertView.findViewById(R.id.textViewBio)).setText(r.Bio);

        // The photo is requested on every bind, and the launcher icon shows until it loads.
        Ion.with(getContext())
                .load(r.Photo)
                .withBitmap()
                .placeholder(R.drawable.ic_launcher)
                .intoImageView((ImageView) convertView.findViewById(R.id.imageView));

        return convertView;
    }
}
