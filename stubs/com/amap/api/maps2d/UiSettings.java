/* Stand-in for the AMap 2D map SDK's UiSettings: the map's scale bar, compass and my-location
 * button, all off by default. */
package com.amap.api.maps2d;

public final class UiSettings {
    private final MapView view;
    boolean scaleControlsEnabled;
    boolean compassEnabled;

    UiSettings(MapView view) {
        this.view = view;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
        view.invalidate();
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
        view.invalidate();
    }

    /** The button centres the map on the last location the location source reported. */
    public void setMyLocationButtonEnabled(boolean enabled) {
        view.showLocationButton(enabled);
    }
}
