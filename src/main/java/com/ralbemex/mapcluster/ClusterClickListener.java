package com.ralbemex.mapcluster;

import com.amap.api.maps2d.model.Marker;

import java.util.List;

/**
 * Told by MarkerClusterer when a cluster's marker is tapped.
 */
public interface ClusterClickListener {
    /**
     * @param marker       the tapped marker
     * @param clusterItems every item grouped under it, one or more
     */
    void onClusterClick(Marker marker, List<ClusterItem> clusterItems);
}
