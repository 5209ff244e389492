// Stand-in for Google Analytics (com.google.android.gms.analytics), whose implementation no
// registry serves: an analytics service, not rebuilt. It keeps the screen name; hits go nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
    }
}
