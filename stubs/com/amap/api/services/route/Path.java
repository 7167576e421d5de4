/* Stand-in for the AMap search SDK's Path: one way from start to target, with its length in metres
 * and duration in seconds. In the stand-in a path is a straight line through its points (see
 * RouteSearch); getPolyline gives them, for the route overlays to draw. */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiTable;

import java.util.List;

public class Path {
    private final List<LatLonPoint> polyline;
    private final float distance;
    private final long duration;

    Path(List<LatLonPoint> polyline, float metersPerSecond) {
        this.polyline = polyline;
        float length = 0;
        for (int i = 1; i < polyline.size(); i++) {
            length += PoiTable.distance(polyline.get(i - 1), polyline.get(i));
        }
        this.distance = length;
        this.duration = Math.round(length / metersPerSecond);
    }

    public float getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }
}
