/* Stand-in for the AMap 2D map SDK's CameraPosition: the map centre and zoom level (3 to 19). */
package com.amap.api.maps2d.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = Math.max(3f, Math.min(19f, zoom));
    }
}
