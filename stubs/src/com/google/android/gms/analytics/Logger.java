// Stand-in written for this project: Google Analytics (play-services-analytics) is not served by any
// registry reached here. It lets GoogleAnalyticsUtil run and sends nothing.
package com.google.android.gms.analytics;

/**
 * Log output of the analytics library.
 */
public interface Logger {

    void setLogLevel(int level);

    /** Log levels. */
    class LogLevel {
        public static final int VERBOSE = 0;
    }
}
