/*
 * Holds a latitude and a longitude in degrees and writes them out as text through toString.
 */
package com.samsung.android.sdk.gear360.core.data;

public class Location {
    private double latitude;
    private double longitude;

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    // Formats both coordinates as hemisphere letter followed by whole arc seconds.
    @Override
    public String toString() {
        // Multiplying by 3600 turns degrees into arc seconds, and the cast drops the fraction
        // toward zero: 37.5 gives 135000 and -122.25 gives -440100.
        int latitudeSeconds = (int) (this.latitude * 3600.0);
        int longitudeSeconds = (int) (this.longitude * 3600.0);
        String latitudeDirection;
        // Zero counts as north, so -0.0001 truncates to 0 and prints as N0.
        if (latitudeSeconds >= 0) {
            latitudeDirection = "N";
        } else {
            latitudeDirection = "S";
            latitudeSeconds = -latitudeSeconds;
        }
        String longitudeDirection;
        if (longitudeSeconds >= 0) {
            longitudeDirection = "E";
        } else {
            longitudeDirection = "W";
            longitudeSeconds = -longitudeSeconds;
        }
        // Continuing the example above, the result is N135000XW440100.
        return latitudeDirection + latitudeSeconds + "X" + longitudeDirection + longitudeSeconds;
    }
}
