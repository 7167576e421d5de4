package com.ralbemex.mapcluster;

import android.graphics.Point;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of nearby ClusterItems shown as one marker. Its centre is where its first item was, on
 * the map and on screen; MarkerClusterer adds items that fall within its grid radius of that
 * screen point.
 */
public class Cluster {
    private final Point centerPoint;
    private final LatLng centerLatLng;
    private final List<ClusterItem> items = new ArrayList<ClusterItem>();
    private Marker marker;

    /**
     * @param centerPoint  the centre in screen pixels, as the map projection gave it
     * @param centerLatLng the same centre on the map
     */
    public Cluster(Point centerPoint, LatLng centerLatLng) {
        this.centerPoint = centerPoint;
        this.centerLatLng = centerLatLng;
    }

    public void addItem(ClusterItem item) {
        items.add(item);
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * The cluster's own list, not a copy.
     */
    public List<ClusterItem> getItems() {
        return items;
    }

    public Point getCenterPoint() {
        return centerPoint;
    }

    public LatLng getCenterLatLng() {
        return centerLatLng;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public Marker getMarker() {
        return marker;
    }
}
