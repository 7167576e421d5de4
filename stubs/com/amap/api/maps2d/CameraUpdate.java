/* Stand-in for the AMap 2D map SDK's CameraUpdate: a change of the map centre and/or zoom, or a
 * move that fits a bounds rectangle into the view (see CameraUpdateFactory). */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this update; unset parts keep the current camera's values. */
    CameraPosition apply(AMap map) {
        CameraPosition current = map.getCameraPosition();
        if (bounds != null) {
            // Fit the Mercator extent of the bounds, measured at zoom 0, into the view minus padding.
            double x1 = Projection.toX(bounds.southwest.longitude, Projection.TILE);
            double x2 = Projection.toX(bounds.northeast.longitude, Projection.TILE);
            double y1 = Projection.toY(bounds.southwest.latitude, Projection.TILE);
            double y2 = Projection.toY(bounds.northeast.latitude, Projection.TILE);
            double scale = Math.min((map.width() - 2 * padding) / (x2 - x1), (map.height() - 2 * padding) / (y1 - y2));
            LatLng center = new LatLng(Projection.toLat((y1 + y2) / 2, Projection.TILE),
                    Projection.toLng((x1 + x2) / 2, Projection.TILE));
            return new CameraPosition(center, (float) (Math.log(scale) / Math.log(2)));
        }
        return new CameraPosition(target != null ? target : current.target, Float.isNaN(zoom) ? current.zoom : zoom);
    }
}
