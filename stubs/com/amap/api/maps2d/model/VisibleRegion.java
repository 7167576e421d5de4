/* Stand-in for the AMap 2D map SDK's VisibleRegion: the part of the earth the map view shows. */
package com.amap.api.maps2d.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
