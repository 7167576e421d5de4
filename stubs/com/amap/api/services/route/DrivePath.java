/* Stand-in for the AMap search SDK's DrivePath: a driving way, timed at 10 m/s (36 km/h). */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DrivePath extends Path {
    DrivePath(List<LatLonPoint> polyline) {
        super(polyline, 10f);
    }
}
