/* Stand-in for the AMap 2D map SDK's WalkRouteOverlay: draws a walking path (see RouteOverlay). */
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;

public class WalkRouteOverlay extends RouteOverlay {
    public WalkRouteOverlay(Context context, AMap map, WalkPath path, LatLonPoint start, LatLonPoint target) {
        super(map, path, start, target, 0xFFF08C00);
    }
}
