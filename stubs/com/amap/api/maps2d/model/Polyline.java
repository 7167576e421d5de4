/* Stand-in for the AMap 2D map SDK's Polyline: a line the map keeps and draws until removed. */
package com.amap.api.maps2d.model;

import com.amap.api.maps2d.AMap;

public final class Polyline {
    private final AMap map;
    private final PolylineOptions options;

    /** Made by {@link AMap#addPolyline}. */
    public Polyline(AMap map, PolylineOptions options) {
        this.map = map;
        this.options = options;
    }

    public PolylineOptions getOptions() {
        return options;
    }

    public void remove() {
        map.removePolyline(this);
    }
}
