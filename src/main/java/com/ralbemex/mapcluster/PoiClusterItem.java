/*
 * Pairs a map position with its point-of-interest record so the clusterer can place the point and
 * build its icon from that record.
 */
package com.ralbemex.mapcluster;

import com.amap.api.maps2d.model.LatLng;
import com.ralbemex.data.POIResultData;

public class PoiClusterItem implements ClusterItem {
	private LatLng position;
	private POIResultData poiData;

	public PoiClusterItem(LatLng latLng, POIResultData poi) {
		this.position = latLng;
		this.poiData = poi;
	}

	@Override
	public LatLng getPosition() {
		return this.position;
	}

	public POIResultData getPoiData() {
		return poiData;
	}
}
