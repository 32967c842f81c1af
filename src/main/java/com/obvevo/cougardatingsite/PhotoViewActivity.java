/*
 * Shows a single image whose location arrives in the image_url extra.
 */
package com.obvevo.cougardatingsite;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

public class PhotoViewActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        // Ion loads the image asynchronously and shows the launcher icon until the bitmap arrives.
        Ion.with(this)
                .load(getIntent().getStringExtra("image_url"))
                .withBitmap()
                .placeholder(R.drawable.ic_launcher)
                .intoImageView(imageView);
    }
}
