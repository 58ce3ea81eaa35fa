// Stand-in for Google's maps renderer: the map keeps its markers and camera, and its view names
// them in text instead of drawing tiles.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final TextView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private LatLng camera;

    GoogleMap(TextView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Zoom limits are ignored in this stub, while Google's map keeps the camera's zoom within
     * them.
     */
    public void setMinZoomPreference(float zoom) {
    }

    public void setMaxZoomPreference(float zoom) {
    }

    public MarkerOptions addMarker(MarkerOptions marker) {
        markers.add(marker);
        show();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.target;
        show();
    }

    private void show() {
        StringBuilder text = new StringBuilder("Map centred on " + camera);
        for (MarkerOptions marker : markers)
            text.append("\nMarker at ").append(marker.getPosition());
        view.setText(text);
    }
}
