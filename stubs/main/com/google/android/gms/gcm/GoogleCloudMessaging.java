package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

// Stand-in for Google Cloud Messaging, which is not served by any registry here: no push service is
// reached; register() gives a registration id made from the package and the sender ids it is handed.
public class GoogleCloudMessaging {

    private final String mPackageName;

    private GoogleCloudMessaging(Context context) {
        mPackageName = context.getPackageName();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        // Never fails here, while the real register throws IOException when registration fails.
        return mPackageName + ":" + TextUtils.join(",", senderIds);
    }
}
