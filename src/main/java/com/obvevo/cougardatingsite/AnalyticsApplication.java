/*
 * Application subclass whose sendAnalytics hands each path to Log.d under the tag Analytics and
 * has no other effect.
 */
package com.obvevo.cougardatingsite;

import android.app.Application;
import android.util.Log;

// Stand-in: no analytics service can be had here, so each screen's path is only written to the log.
public class AnalyticsApplication extends Application {

    public void sendAnalytics(String path) {
        Log.d("Analytics", path);
    }
}
