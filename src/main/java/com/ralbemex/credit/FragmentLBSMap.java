/*
 * Shows offer points from AMap cloud tables on a 2D map, with the radar button as a manual search
 * trigger. Opening the view centres the camera on a stored coordinate. Each finished camera move
 * picks a cloud table by zoom level and calls searchNearby, which builds a query from
 * CreditSaleActivity.poiSearchKey and starts the radar spin. onCloudSearched turns the returned
 * items into POIResultData, drops shops beyond the search radius and hands the rest to the
 * MarkerClusterer. A cluster tap either opens the result list dialog or zooms in on that point,
 * and searchHandler stops the radar half a second after a result arrives.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.VisibleRegion;
import com.amap.api.services.cloud.CloudItem;
import com.amap.api.services.cloud.CloudItemDetail;
import com.amap.api.services.cloud.CloudResult;
import com.amap.api.services.cloud.CloudSearch;
import com.amap.api.services.core.LatLonPoint;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.POIResultData;
import com.ralbemex.data.POISearchkeyData;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.mapcluster.ClusterClickListener;
import com.ralbemex.mapcluster.ClusterItem;
import com.ralbemex.mapcluster.MarkerClusterer;
import com.ralbemex.mapcluster.PoiClusterItem;
import com.ralbemex.ui.ResultListDialog;
import com.ralbemex.util.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 优惠地图
 */
public class FragmentLBSMap extends Fragment implements View.OnClickListener, AMap.OnCameraChangeListener, LocationSource, CloudSearch.OnCloudSearchListener, ClusterClickListener {
    private MapView mapView;
    private AMap aMap;
    private UiSettings uiSettings;
    /**
     * Listener the map passes to activate; refreshLocation pushes MainActivity.location into it to
     * move the blue dot.
     */
    private LocationSource.OnLocationChangedListener locationListener;

    private CloudSearch cloudSearch;
    /**
     * Most recent query sent; onCloudSearched ignores any result whose query does not equal it, so
     * a slower earlier search cannot overwrite newer markers.
     */
    private CloudSearch.Query cloudQuery;
    private List<CloudItem> cloudItems;
    /**
     * Table searched next. onCameraChangeFinish swaps it by zoom level, and searchNearby adds the
     * keyword and filters only while it holds this starting value.
     */
    private String tableId = "5566d2aee4b0c7832b4245c7";

    /**
     * Created in setupMapSettings once aMap exists; cleared and refilled on every search that
     * returns items.
     */
    private MarkerClusterer clusterManager;

    /**
     * Reused between searches and cleared only when a search returns at least one item.
     */
    private ArrayList<POIResultData> poiResults;//从云图获取数据
    private ResultListDialog resultDialog;
    private String pendingKeyword = "";
    private String lastKeyword = "";

    private ImageView radarButton;
    private Animation radarAnimation;
    /**
     * Reset in onCreate and set in onCreateView, so the initial camera move happens once per
     * fragment instance and not again when only the view is rebuilt.
     */
    private boolean locationInitialized = false;
    /**
     * Set when a result arrives and cleared when a new search starts, so a delayed stop message
     * from an older search cannot stop the spin of a newer one.
     */
    private boolean searchFinished = false;

    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after the fragment is detached are dropped, so the radar view is
            // not touched once it has gone.
            if (isAdded() == false) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by onCloudSearched with a 500 ms delay.
                case 1001:
                    if (searchFinished) {
                        stopRadarAnimation();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        poiResults = new ArrayList<POIResultData>();
        locationInitialized = false;
        // Loaded once per fragment. The linear interpolator keeps the radar rotation at a constant
        // speed.
        radarAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_anim);
        LinearInterpolator lin = new LinearInterpolator();
        radarAnimation.setInterpolator(lin);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_lbsmap, container, false);
        radarButton = (ImageView) v.findViewById(R.id.lbsmap_radar);
        radarButton.setOnClickListener(this);

        mapView = (MapView) v.findViewById(R.id.lbsmap_mapview);
        // The MapView's lifecycle is forwarded from the fragment's, and this call comes before
        // initMap reads the map from it.
        mapView.onCreate(savedInstanceState);
        resultDialog = new ResultListDialog(getActivity());
        initMap();
        if (!locationInitialized) {
            locationInitialized = true;
            String gpsCity = "";
            // Uses the GPS city value when it matches, otherwise the stored position; both are
            // read as "lat,lon" text.
            if (GpsConfig.getInstance(getActivity()).isGpsCityMatched()) {
                gpsCity = GpsConfig.getInstance(getActivity()).getGpsCity();
            } else {
                gpsCity = GpsConfig.getInstance(getActivity()).getPosition();
            }
            if (TextUtils.isEmpty(gpsCity)) {
                // Fixed fallback coordinate used when neither stored value is set.
                gpsCity = "39.904989,116.405285";
            }
            // A value with fewer than two comma parts leaves the camera at the zoom set by
            // setupMapSettings; for example, "30.5,114.3" moves it to latitude 30.5, longitude
            // 114.3 at zoom 16.
            String[] temp = gpsCity.split(",");
            if (temp.length > 1) {
                double lat = Double.valueOf(temp[0]);
                double lon = Double.valueOf(temp[1]);
                moveCamera(16, new LatLng(lat, lon));
            }
        }
        return v;
    }

    private void initMap() {
        // Setup runs again only when the MapView hands back a different map object, for example
        // after the view is rebuilt, so listeners and the clusterer are bound to the map that is
        // currently shown.
        if (aMap == null || aMap != mapView.getMap()) {
            aMap = mapView.getMap();
            uiSettings = aMap.getUiSettings();

            cloudSearch = new CloudSearch(getActivity());
            cloudSearch.setOnCloudSearchListener(this);
            aMap.setOnCameraChangeListener(this);

            setupMapSettings();
        }
    }

    private void setupMapSettings() {
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setCompassEnabled(false);
        // Passing a null target only sets zoom 16; onCreateView then recentres the camera.
        moveCamera(16, null);
        clusterManager = new MarkerClusterer(aMap, 80, getActivity());
        clusterManager.setClusterClickListener(this);
        setupLocationStyle();
    }

    private void setupLocationStyle() {
        // 自定义系统定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
        // The transparent stroke and fill hide the accuracy circle, so only the custom icon is
        // drawn.
        myLocationStyle.strokeColor(getResources().getColor(R.color.transparent));
        myLocationStyle.radiusFillColor(getResources().getColor(R.color.transparent));
        myLocationStyle.strokeWidth(1);
        aMap.setMyLocationStyle(myLocationStyle);
        // Makes this fragment the location source, so the map calls activate when the my-location
        // layer is turned on.
        aMap.setLocationSource(this);// 设置定位监听
        // The my-location button and layer are turned on only when the GPS city matches; otherwise
        // the button is hidden and the layer is not enabled here.
        if (GpsConfig.getInstance(getActivity()).isGpsCityMatched()) {
            aMap.getUiSettings().setMyLocationButtonEnabled(true);
            aMap.setMyLocationEnabled(true);
        } else {
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        deactivate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map is destroyed with the view. A rebuilt view creates a new MapView, and initMap
        // then binds to its new map.
        mapView.onDestroy();

    }

    @Override
    public void activate(OnLocationChangedListener arg0) {
        // Centres on the stored GPS city coordinate and keeps the listener for refreshLocation.
        String gpsKey = GpsConfig.getInstance(getActivity()).getGpsCity();
        moveToCoordinates(gpsKey);
        locationListener = arg0;
    }

    @Override
    public void deactivate() {

    }

    /**
     * Searches a circle around the camera centre whose radius is half the visible diagonal. The
     * float is cast to int before the integer division, so a 4000.7 m southwest-to-northeast
     * distance gives a 2000 m radius.
     */
    public void searchNearby() {
        if (aMap == null) {
            return;
        }
        VisibleRegion visibleReqion = aMap.getProjection().getVisibleRegion();
        LatLngBounds bounds = visibleReqion.latLngBounds;

        // Static search keys shared with CreditSaleActivity; when they are null, the query has no
        // keyword or filters.
        POISearchkeyData poiSearchPara = CreditSaleActivity.poiSearchKey;
        float dis = AMapUtils.calculateLineDistance(
                new LatLng(bounds.southwest.latitude, bounds.southwest.longitude),
                new LatLng(bounds.northeast.latitude, bounds.northeast.longitude));
        LatLng center = aMap.getCameraPosition().target;
        LatLonPoint centerPoint = new LatLonPoint(center.latitude, center.longitude);
        CloudSearch.SearchBound bound = new CloudSearch.SearchBound(centerPoint, (int) dis / 2);
        try {
            // Keyword and filters apply only to the table used at zoom 16 and above; the two
            // coarser tables always get a plain query.
            if (poiSearchPara != null && "5566d2aee4b0c7832b4245c7".equals(tableId)) {
                String bankTerms = "";
                if (!TextUtils.isEmpty(poiSearchPara.getBankKey())) {
                    bankTerms = poiSearchPara.getBankKey();
                    // This marker value is replaced by the user's saved banks. The '#'-separated
                    // ids from AppConfig are mapped to short names and joined with '|', so ids
                    // "a#b" become "ShortA|ShortB"; with nothing saved, the keyword is empty.
                    if ("FOCUSBANK_KEY".equals(bankTerms)) {
                        StringBuilder sb = new StringBuilder();
                        String atluserbank = AppConfig.getInstance(getActivity()).getAtlUserBank();
                        if (TextUtils.isEmpty(atluserbank)) {
                            bankTerms = "";
                        } else {
                            String[] arr = atluserbank.split("#");
                            for (int i = 0; i < arr.length; i++) {
                                if (sb.length() > 0) {
                                    sb.append("|");
                                }
                                Log.d("FragmentLBSMapTAG", "tempBank" + i + ":" + arr[i]);
                                sb.append(RalbemexMap.getBankInfoById(arr[i]).getShortName());
                            }
                            bankTerms = sb.toString();
                        }
                    }
                }
                cloudQuery = new CloudSearch.Query(tableId, bankTerms, bound);
                // Sub-level filters are added only under a set parent: the second category needs
                // the first, the zone needs the district, and the district needs the city.
                if (!TextUtils.isEmpty(poiSearchPara.getChannelKeyLv1())) {
                    cloudQuery.addFilterString("ipcategoryid", poiSearchPara.getChannelKeyLv1());
                    if (!TextUtils.isEmpty(poiSearchPara.getChannelKeyLv2())) {
                        cloudQuery.addFilterString("icategoryid", poiSearchPara.getChannelKeyLv2());
                    }
                }
                if (!TextUtils.isEmpty(poiSearchPara.getCityKey())) {
                    cloudQuery.addFilterString("icityid", poiSearchPara.getCityKey());
                    if (!TextUtils.isEmpty(poiSearchPara.getPositionKeyLv1())) {
                        cloudQuery.addFilterString("idistrictid", poiSearchPara.getPositionKeyLv1());
                        if (!TextUtils.isEmpty(poiSearchPara.getPositionKeyLv2())) {
                            cloudQuery.addFilterString("izoneid", poiSearchPara.getPositionKeyLv2());
                        }
                    }
                }
                if (!TextUtils.isEmpty(poiSearchPara.getTypeKey())) {
                    cloudQuery.addFilterString("cptype", poiSearchPara.getTypeKey());
                }
            } else {
                cloudQuery = new CloudSearch.Query(tableId, "", bound);
            }
            // Each query asks for up to 100 items per page.
            cloudQuery.setPageSize(100);
            cloudSearch.searchCloudAsyn(cloudQuery);
            // Starting the spin also clears searchFinished, so a stop message still pending from
            // an earlier result is ignored.
            startRadarAnimation();
        } catch (Exception e) {
            // If building or sending the query fails, the error is only logged and the radar does
            // not start.
            e.printStackTrace();
        }
    }

    @Override
    public void onCloudItemDetailSearched(CloudItemDetail arg0, int arg1) {

    }

    @Override
    public void onCloudSearched(CloudResult result, int rcode) {
        // The asynchronous result can arrive after the fragment is detached, when getActivity
        // would no longer be usable.
        if (isAdded() == false) {
            return;
        }
        searchFinished = true;
        // The stop is delayed 500 ms rather than done at once, so the spin stays visible briefly
        // even on fast replies.
        searchHandler.sendEmptyMessageDelayed(1001, 500);
        // Any other result code only shows a timeout toast and leaves the current markers in
        // place.
        if (rcode == 1000) {
            if (result != null && result.getQuery() != null) {
                if (result.getQuery().equals(cloudQuery)) {
                    cloudItems = result.getClouds();
                    if (cloudItems != null && cloudItems.size() > 0) {
                        poiResults.clear();
                        for (CloudItem item : cloudItems) {
                            POIResultData m = new POIResultData();
                            m.setId(item.getID());
                            m.setLongitude(item.getLatLonPoint().getLongitude());
                            m.setLatitude(item.getLatLonPoint().getLatitude());
                            m.setName(item.getTitle());
                            m.setAddress(item.getSnippet());
                            // Custom fields are copied by key name; keys not listed here are
                            // ignored.
                            for (Map.Entry<String, String> entry : item.getCustomfield().entrySet()) {
                                Object key = entry.getKey();
                                Object value = entry.getValue();
                                if ("ctel".equals(key)) {
                                    m.setTelphone("" + value);
                                } else if ("ctitle".equals(key)) {
                                    m.setTitle("" + value);
                                } else if ("ccontent".equals(key)) {
                                    m.setContent("" + value);
                                } else if ("icategoryid".equals(key)) {
                                    m.setCategoryId("" + value);
                                } else if ("ipcategoryid".equals(key)) {
                                    m.setPCategoryId("" + value);
                                } else if ("cbusiness_logo".equals(key)) {
                                    m.setLogo("" + value);
                                } else if ("cbank".equals(key)) {
                                    m.setBankList("" + value);
                                } else if ("store_id".equals(key)) {
                                    m.setStoreId("" + value);
                                } else if ("ipointtype".equals(key)) {
                                    m.setPointType("" + value);
                                } else if ("icount".equals(key)) {
                                    m.setShopCount("" + value);
                                } else if ("cptype".equals(key)) {
                                    m.setSaleType("" + value);
                                } else if ("salelevel".equals(key)) {
                                    m.setSaleLevel("" + value);
                                }
                            }
                            // Points with no type or type "1" get a distance in metres from
                            // MainActivity.location when the GPS city matches and a fix exists.
                            // Those farther than the search radius are skipped; without a fix the
                            // distance is blank, and other point types get no distance at all.
                            if (TextUtils.isEmpty(m.getPointType()) || "1".equals(m.getPointType())) {
                                if (GpsConfig.getInstance(getActivity()).isGpsCityMatched() && MainActivity.location != null) {
                                    float dis = AMapUtils.calculateLineDistance(
                                            new LatLng(MainActivity.location.getLatitude(), MainActivity.location.getLongitude()),
                                            new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude()));
                                    POISearchkeyData poiSearchPara = CreditSaleActivity.poiSearchKey;
                                    if (poiSearchPara != null && dis > poiSearchPara.getSearchR()) {
                                        continue;
                                    }
                                    m.setDistance("" + dis);
                                } else {
                                    m.setDistance("");
                                }
                            }
                            poiResults.add(m);
                        }
                        // All markers, items and clusters are cleared before refilling, so points
                        // from the previous search do not stay on the map.
                        clusterManager.clearMarkers();
                        clusterManager.clearItems();
                        clusterManager.clearClusters();
                        for (POIResultData u : poiResults) {
                            // The cluster mode is set just before each item is added. Points with
                            // no type or type "1" turn clustering on, and points of other types
                            // with a non-zero count turn it off; those with an empty or "0" count
                            // are not shown.
                            if (TextUtils.isEmpty(u.getPointType()) || "1".equals(u.getPointType())) {
                                clusterManager.setClusterEnabled(true);
                            } else {
                                if (!TextUtils.isEmpty(u.getShopCount()) && !"0".equals(u.getShopCount())) {
                                    clusterManager.setClusterEnabled(false);
                                } else {
                                    continue;
                                }
                            }
                            clusterManager.addItem(new PoiClusterItem(new LatLng(u.getLatitude(), u.getLongitude()), u));
                        }
                        // Redraws the markers for the current zoom after all items are added.
                        clusterManager.onZoomChanged();
                    } else {
                        // A successful search with no items clears the map and requests a redraw.
                        clusterManager.clearMarkers();
                        clusterManager.clearItems();
                        clusterManager.clearClusters();
                        aMap.postInvalidate();
                    }
                }
            } else {
                // A null result or a result without its query also clears the map.
                clusterManager.clearMarkers();
                clusterManager.clearItems();
                clusterManager.clearClusters();
                aMap.postInvalidate();
            }
        } else {
            Toast.makeText(getActivity(), "网络超时", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lbsmap_radar:
                searchNearby();
                break;
        }
    }

    @Override
    public void onCameraChange(CameraPosition arg0) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition pos) {
        // 按缩放级别切换云图数据表
        if (pos.zoom < 11.5f) {
            tableId = "55780063e4b0b2971627abf6";
        } else if (pos.zoom < 16.0f) {
            tableId = "5578003ee4b0b2971627abc3";
        } else {
            tableId = "5566d2aee4b0c7832b4245c7";
            // Only the detail band re-clusters the existing markers before the new search.
            clusterManager.onZoomChanged();
        }
        // Every finished camera move starts a new search of the area now in view.
        searchNearby();
    }

    private void moveCamera(float zoom, LatLng latlng) {
        // Calls made before initMap has run are ignored.
        if (aMap == null) {
            return;
        }
        CameraUpdate update = null;
        // A null target changes only the zoom and keeps the current centre.
        if (latlng == null) {
            update = CameraUpdateFactory.zoomTo(zoom);
        } else {
            update = CameraUpdateFactory.newLatLngZoom(latlng, zoom);
        }
        aMap.moveCamera(update);
    }

    @Override
    public void onClusterClick(Marker marker, List<ClusterItem> clusterItems) {
        // More than one item always opens the list. A single item with no type or type "1" also
        // opens it. Type "2" removes its marker and zooms to 18, which is the detail table's band,
        // and type "3" zooms to 13.75, which is the middle band. Any other type does nothing.
        if (clusterItems != null && clusterItems.size() >= 1) {
            ArrayList<POIResultData> rdatas = new ArrayList<POIResultData>();
            for (ClusterItem item : clusterItems) {
                PoiClusterItem poiItem = (PoiClusterItem) item;
                rdatas.add(poiItem.getPoiData());
            }
            if (clusterItems.size() > 1) {
                resultDialog.setData(rdatas);
                resultDialog.show();
            } else {
                POIResultData r = rdatas.get(0);
                String ptype = r.getPointType();
                if (TextUtils.isEmpty(ptype) || "1".equals(ptype)) {
                    resultDialog.setData(rdatas);
                    resultDialog.show();
                } else if ("2".equals(ptype)) {
                    marker.remove();
                    moveCamera(18, new LatLng(r.getLatitude(), r.getLongitude()));
                } else if ("3".equals(ptype)) {
                    marker.remove();
                    moveCamera(13.75f, new LatLng(r.getLatitude(), r.getLongitude()));
                }
            }
        }

    }

    /**
     * Moves the blue dot only when a listener has been set through activate and the GPS city
     * matches, then searches again in either case.
     */
    public void refreshLocation() {
        if (locationListener != null && GpsConfig.getInstance(getActivity()).isGpsCityMatched()) {
            locationListener.onLocationChanged(MainActivity.location);
        }
        searchNearby();
    }

    /**
     * Parses the same "lat,lon" text as onCreateView; an empty string or one with a single part is
     * ignored.
     */
    public void moveToCoordinates(String gpsKey) {
        if (!TextUtils.isEmpty(gpsKey)) {
            String[] temp = gpsKey.split(",");
            if (temp.length >= 2) {
                double lat = Double.valueOf(temp[0]);
                double lon = Double.valueOf(temp[1]);
                this.moveCamera(16, new LatLng(lat, lon));
            }
        }
    }

    private void startRadarAnimation() {
        if (radarButton != null) {
            searchFinished = false;
            radarButton.startAnimation(radarAnimation);
        }
    }

    private void stopRadarAnimation() {
        if (radarButton != null) {
            // Stops the spin at once; the next search starts it again.
            radarButton.clearAnimation();
        }
    }
}
