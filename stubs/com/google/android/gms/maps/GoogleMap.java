// Stand-in for the Maps SDK's map: the map renderer is not rebuilt. It keeps the markers added and
// the camera target, and shows each marker as a plain Button titled with the marker's title in
// its SupportMapFragment's list; tapping one calls the marker click listener with that Marker.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final LinearLayout markerList;
    final List<Marker> markers = new ArrayList<>();
    LatLng cameraTarget;
    float cameraZoom;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap(LinearLayout markerList) {
        this.markerList = markerList;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options.getPosition(), options.getTitle());
        markers.add(marker);
        Button button = new Button(markerList.getContext());
        button.setText(marker.getTitle());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As on a real map, a listener returning false leaves the default: the camera
                // moves to the marker.
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    cameraTarget = marker.getPosition();
                }
            }
        });
        markerList.addView(button);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }
}
