/* Stand-in for the AMap search SDK's BusPath: a transit way, timed at 5 m/s (18 km/h). */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class BusPath extends Path {
    BusPath(List<LatLonPoint> polyline) {
        super(polyline, 5f);
    }
}
