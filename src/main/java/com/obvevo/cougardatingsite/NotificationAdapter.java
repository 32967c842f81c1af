/*
 * Lists Notification items in the platform's two-line row, with the text above the creation time.
 */
package com.obvevo.cougardatingsite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class NotificationAdapter extends ArrayAdapter<Notification> {

    public NotificationAdapter(Context context, List<Notification> list) {
        super(context, android.R.layout.simple_list_item_2, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; a new row is inflated only when none is passed in.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);

        // Text and CreatedAt are shown unchanged; ClickType and ClickValue are not displayed.
        Notification n = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(n.Text);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(n.CreatedAt);
        return convertView;
    }
}
