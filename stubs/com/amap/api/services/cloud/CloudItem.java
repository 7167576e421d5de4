/* Stand-in for the AMap search SDK's CloudItem: one row of an AMap cloud table, with its name
 * (title), address (snippet), position, distance in metres from the search centre and the table's
 * own fields (customfield). */
package com.amap.api.services.cloud;

import com.amap.api.services.core.LatLonPoint;

import java.util.HashMap;

public class CloudItem {
    private final String id;
    private final LatLonPoint latLonPoint;
    private final String title;
    private final String snippet;
    private final HashMap<String, String> customfield;
    private int distance = -1;

    public CloudItem(String id, LatLonPoint latLonPoint, String title, String snippet, HashMap<String, String> customfield) {
        this.id = id;
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
        this.customfield = customfield;
    }

    public String getID() {
        return id;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public HashMap<String, String> getCustomfield() {
        return customfield;
    }
}
