// Stand-in for Google Maps (com.google.android.gms.maps), whose served build is androidx-based and
// can't be used with this support-library code: a support-library fragment holding one GoogleMap.
// Its view shows the open info window (tap it to click the window) over the camera's place (tap
// or long-press there to click the map).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    /** Calls back on the main thread with this fragment's map. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        final TextView info = new TextView(inflater.getContext());
        info.setOnClickListener(v -> map.clickInfoWindow());
        final TextView area = new TextView(inflater.getContext());
        area.setGravity(Gravity.CENTER);
        layout.addView(info, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(area, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        final float density = getResources().getDisplayMetrics().density;
        final GestureDetector gestures = new GestureDetector(inflater.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                map.tap((e.getX() - area.getWidth() / 2f) / density, (e.getY() - area.getHeight() / 2f) / density, false);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                map.tap((e.getX() - area.getWidth() / 2f) / density, (e.getY() - area.getHeight() / 2f) / density, true);
            }
        });
        area.setOnTouchListener((v, e) -> gestures.onTouchEvent(e));
        map.onChange = () -> {
            String text = map.describeInfoWindow();
            info.setText(text);
            info.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
            area.setText(map.describeCamera());
        };
        map.onChange.run();
        return layout;
    }

    @Override
    public void onDestroyView() {
        map.onChange = null;
        super.onDestroyView();
    }
}
