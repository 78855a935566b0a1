// Stand-in written for this project: Google Analytics (play-services-analytics) is not served by any
// registry reached here. It lets GoogleAnalyticsUtil run and sends nothing.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of the hit parameters handed to {@link Tracker#send(Map)}.
 */
public class HitBuilders {

    /** Common part: custom dimensions. */
    public static class HitBuilder<T extends HitBuilder<T>> {

        final Map<String, String> params = new HashMap<String, String>();

        @SuppressWarnings("unchecked")
        public T setCustomDimension(int index, String dimension) {
            params.put("&cd" + index, dimension);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }

    /** A screen view. */
    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {

        public AppViewBuilder() {
            params.put("&t", "screenview");
        }
    }

    /** An event. */
    public static class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder() {
            params.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            params.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("&el", label);
            return this;
        }
    }
}
