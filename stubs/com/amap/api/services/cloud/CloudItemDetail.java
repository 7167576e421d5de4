/* Stand-in for the AMap search SDK's CloudItemDetail: a cloud row looked up by id. The app only
 * names it in OnCloudSearchListener and never asks for a detail. */
package com.amap.api.services.cloud;

import com.amap.api.services.core.LatLonPoint;

import java.util.HashMap;

public class CloudItemDetail extends CloudItem {
    public CloudItemDetail(String id, LatLonPoint latLonPoint, String title, String snippet, HashMap<String, String> customfield) {
        super(id, latLonPoint, title, snippet, customfield);
    }
}
