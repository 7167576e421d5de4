/* Stand-in for the AMap 2D map SDK's AMap: the map model behind a MapView. It keeps the markers,
 * lines, camera, listeners and the my-location layer; the MapView draws them (no tiles). As in the
 * SDK, a camera move reaches OnCameraChangeListener later on the main thread, once the map is
 * resumed. */
package com.amap.api.maps2d;

import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnMarkerClickListener {
        /** Return true to stop the default handling, which opens the marker's info window. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** getInfoWindow gives the whole window; when it gives null, getInfoContents gives the content
     * of the default window; when both give null, the default window shows title and snippet. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private final MapView view;
    private final UiSettings uiSettings;
    private final Projection projection;
    final List<Marker> markers = new ArrayList<Marker>();
    final List<Polyline> polylines = new ArrayList<Polyline>();
    /** Until moved, the camera shows Beijing, the app's own fallback point, at city zoom. */
    private volatile CameraPosition camera = new CameraPosition(new LatLng(39.904989, 116.405285), 10f);

    OnMarkerClickListener markerClickListener;
    OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;

    private LocationSource locationSource;
    private boolean myLocationEnabled;
    MyLocationStyle myLocationStyle = new MyLocationStyle();
    Location myLocation;
    private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (myLocationEnabled) {
                myLocation = location;
                view.invalidate();
            }
        }
    };

    AMap(MapView view) {
        this.view = view;
        this.uiSettings = new UiSettings(view);
        this.projection = new Projection(this);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(this, options);
        polylines.add(line);
        view.invalidate();
        return line;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(this);
        view.onCameraMoved();
    }

    /** The markers whose position lies inside the view. */
    public List<Marker> getMapScreenMarkers() {
        List<Marker> onScreen = new ArrayList<Marker>();
        for (Marker m : markers) {
            Point p = projection.toScreenLocation(m.getPosition());
            if (p.x >= 0 && p.y >= 0 && p.x <= width() && p.y <= height()) {
                onScreen.add(m);
            }
        }
        return onScreen;
    }

    /** Removes all markers, lines and the open info window; the my-location layer stays. */
    public void clear() {
        markers.clear();
        polylines.clear();
        view.hideInfoWindow();
        view.invalidate();
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        view.invalidate();
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /** Switching on activates the location source, switching off deactivates it and hides the dot. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (!enabled) {
            myLocation = null;
        }
        if (locationSource != null) {
            if (enabled) {
                locationSource.activate(locationListener);
            } else {
                locationSource.deactivate();
            }
        }
        view.invalidate();
    }

    public void postInvalidate() {
        view.postInvalidate();
    }

    /** Used by Marker.showInfoWindow. */
    public void showInfoWindow(Marker marker) {
        view.showInfoWindow(marker);
    }

    /** Used by Marker.remove. */
    public void removeMarker(Marker marker) {
        markers.remove(marker);
        view.onMarkerRemoved(marker);
    }

    /** Used by Polyline.remove. */
    public void removePolyline(Polyline line) {
        polylines.remove(line);
        view.invalidate();
    }

    void setCamera(CameraPosition position) {
        camera = position;
    }

    void notifyCameraChange(boolean finished) {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            if (finished) {
                cameraChangeListener.onCameraChangeFinish(camera);
            }
        }
    }

    /** The info window for a marker, or null when it has none (see InfoWindowAdapter). */
    View infoWindowFor(Marker marker) {
        if (infoWindowAdapter != null) {
            View window = infoWindowAdapter.getInfoWindow(marker);
            if (window != null) {
                return window;
            }
            View contents = infoWindowAdapter.getInfoContents(marker);
            if (contents != null) {
                // The default window is a white box around the contents.
                if (contents.getBackground() == null) {
                    contents.setBackgroundColor(Color.WHITE);
                }
                return contents;
            }
        }
        if (marker.getTitle() == null && marker.getSnippet() == null) {
            return null;
        }
        TextView window = new TextView(view.getContext());
        window.setBackgroundColor(Color.WHITE);
        window.setTextColor(Color.BLACK);
        int pad = (int) (8 * view.getResources().getDisplayMetrics().density);
        window.setPadding(pad, pad, pad, pad);
        window.setText(marker.getSnippet() == null ? marker.getTitle()
                : marker.getTitle() == null ? marker.getSnippet() : marker.getTitle() + "\n" + marker.getSnippet());
        return window;
    }

    int width() {
        int w = view.getWidth();
        // Before its first layout the view is taken as screen-sized.
        return w > 0 ? w : view.getResources().getDisplayMetrics().widthPixels;
    }

    int height() {
        int h = view.getHeight();
        return h > 0 ? h : view.getResources().getDisplayMetrics().heightPixels;
    }
}
