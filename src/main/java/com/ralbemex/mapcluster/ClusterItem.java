package com.ralbemex.mapcluster;

import com.amap.api.maps2d.model.LatLng;

/**
 * Something MarkerClusterer can place on the map and group with its neighbours.
 */
public interface ClusterItem {
    LatLng getPosition();
}
