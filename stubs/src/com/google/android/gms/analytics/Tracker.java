// Stand-in written for this project: Google Analytics (play-services-analytics) is not served by any
// registry reached here. It lets GoogleAnalyticsUtil run and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Takes screen views and events; sends nothing.
 */
public class Tracker {

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
