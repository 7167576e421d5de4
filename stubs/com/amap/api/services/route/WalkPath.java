/* Stand-in for the AMap search SDK's WalkPath: a walk, timed at 1.2 m/s. Its straight line is told
 * as two steps, first half and second half, e.g. "向东北步行617米" (action 直行) and
 * "向东北步行617米到达终点" (no action). */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WalkPath extends Path {
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};
    private final List<WalkStep> steps = new ArrayList<WalkStep>();

    WalkPath(LatLonPoint start, LatLonPoint target) {
        super(Arrays.asList(start, target), 1.2f);
        LatLonPoint middle = new LatLonPoint((start.getLatitude() + target.getLatitude()) / 2,
                (start.getLongitude() + target.getLongitude()) / 2);
        String toward = "向" + direction(start, target) + "步行";
        float first = PoiTable.distance(start, middle);
        float second = PoiTable.distance(middle, target);
        steps.add(new WalkStep(toward + Math.round(first) + "米", "直行", first));
        steps.add(new WalkStep(toward + Math.round(second) + "米到达终点", "", second));
    }

    /** The compass direction (8 points) from a to b. */
    private static String direction(LatLonPoint a, LatLonPoint b) {
        double north = b.getLatitude() - a.getLatitude();
        double east = (b.getLongitude() - a.getLongitude()) * Math.cos(Math.toRadians(a.getLatitude()));
        double degrees = (Math.toDegrees(Math.atan2(east, north)) + 360) % 360;
        return DIRECTIONS[(int) Math.round(degrees / 45) % 8];
    }

    public List<WalkStep> getSteps() {
        return steps;
    }
}
