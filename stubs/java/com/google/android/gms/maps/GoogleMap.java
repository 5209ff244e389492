// Stand-in for Google Maps (com.google.android.gms.maps), whose served build is androidx-based and
// can't be used with this support-library code. Map tiles are not drawn: the map keeps its
// markers, camera and listeners, shows the open info window and the camera as text, and turns a
// tap into the place under it (Web Mercator around the camera) for the click listener.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private boolean myLocationEnabled;
    private Marker infoWindowMarker;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    Runnable onChange;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        changed();
        return marker;
    }

    public void clear() {
        markers.clear();
        infoWindowMarker = null;
        changed();
    }

    public void showInfoWindow(Marker marker) {
        infoWindowMarker = markers.contains(marker) ? marker : null;
        changed();
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        changed();
    }

    /** No animation is drawn: the camera is where the update puts it. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    private void changed() {
        if (onChange != null) onChange.run();
    }

    String describeInfoWindow() {
        if (infoWindowMarker == null) return "";
        return infoWindowMarker.getTitle() + "\n" + infoWindowMarker.getSnippet();
    }

    String describeCamera() {
        return String.format(Locale.US, "%.5f, %.5f (zoom %.0f)", target.latitude, target.longitude, zoom);
    }

    void clickInfoWindow() {
        if (infoWindowMarker == null) return;
        if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
    }

    /** A tap dx, dy dp from the centre of the map, turned into the place there. */
    void tap(float dx, float dy, boolean longPress) {
        double world = 256 * Math.pow(2, zoom);
        double x = (target.longitude + 180) / 360 * world + dx;
        double lat = Math.toRadians(target.latitude);
        double y = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * world + dy;
        double lng = ((x / world * 360 + 180) % 360 + 360) % 360 - 180;
        double latDeg = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        LatLng point = new LatLng(latDeg, lng);
        if (longPress) {
            if (mapLongClickListener != null) mapLongClickListener.onMapLongClick(point);
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }
}
