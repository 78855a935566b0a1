// Stand-in written for this project: Google Analytics (play-services-analytics) is not served by any
// registry reached here. It lets GoogleAnalyticsUtil run and sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Gives the logger and the trackers.
 */
public final class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Logger logger = new Logger() {
        @Override
        public void setLogLevel(int level) {
        }
    };

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Logger getLogger() {
        return logger;
    }

    public Tracker newTracker(String propertyId) {
        return new Tracker();
    }
}
