/* Stand-in for the AMap search SDK's RouteSearch, answered without AMap's servers: every route is
 * one path along the straight line from start to target (for driving through the given waypoints in
 * order), timed at the speed of its kind (see BusPath, DrivePath, WalkPath). Transit is searched in
 * the bus query's city (a city code, adcode or name, as PoiSearch takes it): a start whose nearest
 * place in the POI data file lies in another city gets no bus path. The mode, night bus flag and
 * avoid areas/road do not change a straight line. Results reach the listener on the main looper
 * with code 1000 (success), as from the SDK. */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteSearch {

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);
    }

    public static class FromAndTo {
        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class BusRouteQuery {
        final FromAndTo fromAndTo;
        final String city;

        public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
            this.fromAndTo = fromAndTo;
            this.city = city == null ? "" : city;
        }
    }

    public static class DriveRouteQuery {
        final FromAndTo fromAndTo;
        final List<LatLonPoint> passedByPoints;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.passedByPoints = passedByPoints;
        }
    }

    public static class WalkRouteQuery {
        final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateBusRouteAsyn(BusRouteQuery query) {
        FromAndTo ft = query.fromAndTo;
        PoiTable.Row start = PoiTable.nearest(ft.from.getLatitude(), ft.from.getLongitude());
        boolean inCity = !query.city.isEmpty() && (query.city.equals(start.cityCode)
                || query.city.equals(start.adCode) || start.city.startsWith(query.city));
        final BusRouteResult result = new BusRouteResult(ft, inCity
                ? Collections.singletonList(new BusPath(Arrays.asList(ft.from, ft.to))) : Collections.<BusPath>emptyList());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBusRouteSearched(result, 1000);
                }
            }
        });
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        FromAndTo ft = query.fromAndTo;
        List<LatLonPoint> line = new ArrayList<LatLonPoint>();
        line.add(ft.from);
        if (query.passedByPoints != null) {
            line.addAll(query.passedByPoints);
        }
        line.add(ft.to);
        final DriveRouteResult result = new DriveRouteResult(ft, Collections.singletonList(new DrivePath(line)));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDriveRouteSearched(result, 1000);
                }
            }
        });
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        FromAndTo ft = query.fromAndTo;
        final WalkRouteResult result = new WalkRouteResult(ft, Collections.singletonList(new WalkPath(ft.from, ft.to)));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onWalkRouteSearched(result, 1000);
                }
            }
        });
    }
}
