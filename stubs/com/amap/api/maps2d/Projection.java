/* Stand-in for the AMap 2D map SDK's Projection: converts between coordinates and view pixels with
 * the Web Mercator projection (256-pixel tiles, so the world is 256 * 2^zoom pixels wide), the camera
 * target at the view centre. It always uses the map's current camera. */
package com.amap.api.maps2d;

import android.graphics.Point;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.VisibleRegion;

public class Projection {
    static final double TILE = 256d;
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    static double worldSize(float zoom) {
        return TILE * Math.pow(2, zoom);
    }

    static double toX(double lng, double world) {
        return (lng + 180d) / 360d * world;
    }

    static double toY(double lat, double world) {
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5d - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    static double toLng(double x, double world) {
        return x / world * 360d - 180d;
    }

    static double toLat(double y, double world) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
    }

    public Point toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double world = worldSize(camera.zoom);
        double x = toX(latLng.longitude, world) - toX(camera.target.longitude, world) + map.width() / 2d;
        double y = toY(latLng.latitude, world) - toY(camera.target.latitude, world) + map.height() / 2d;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        CameraPosition camera = map.getCameraPosition();
        double world = worldSize(camera.zoom);
        double x = toX(camera.target.longitude, world) + point.x - map.width() / 2d;
        double y = toY(camera.target.latitude, world) + point.y - map.height() / 2d;
        return new LatLng(toLat(y, world), toLng(x, world));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng southwest = fromScreenLocation(new Point(0, map.height()));
        LatLng northeast = fromScreenLocation(new Point(map.width(), 0));
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    /** Metres one pixel spans at the camera target. */
    double metersPerPixel() {
        CameraPosition camera = map.getCameraPosition();
        return 2 * Math.PI * 6371000d * Math.cos(Math.toRadians(camera.target.latitude)) / worldSize(camera.zoom);
    }
}
