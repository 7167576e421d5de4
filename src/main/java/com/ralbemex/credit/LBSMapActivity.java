/*
 * Shows a map with the user's start point and a shop's target point, and plans a bus, car or
 * walking route between them with the AMap route search. onCreate reads the shop's location, name
 * and address from the launching intent and builds the map. It runs a first bus search only when
 * GpsConfig reports a matched city. Tapping a transport tab sets transportType, restyles the tabs
 * and starts an asynchronous search; the matching on…Searched callback clears the map and draws
 * the first returned path. Bus results also fill the horizontal path strip, whose scroll
 * completion redraws the chosen path, and walk results fill the step list in the flow view.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.BusRouteOverlay;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.maps2d.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.FlowView;
import com.ralbemex.ui.MyHorizontalScrollView;

import java.util.List;

public class LBSMapActivity extends BaseActivity implements View.OnClickListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener, RouteSearch.OnRouteSearchListener {

    /**
     * Raw target location text from the "GPS_VALUE" extra; Utility.parseLatLng turns it into
     * targetLatLng.
     */
    private String gpsValue;
    /**
     * Either may be null after parsing; initMap then adds no marker for it, and moveCamera with a
     * null centre only changes the zoom.
     */
    private LatLng startLatLng, targetLatLng;
    private ImageView carIcon, busIcon, walkIcon;
    private TextView carText, busText, walkText;

    private String userCity;
    private String shopName, shopAddress;
    private FlowView flowView;
    private MyHorizontalScrollView busPathScroll;
    private AMap aMap;
    private MapView mapView;
    private UiSettings uiSettings;
    private Marker startMarker, targetMarker;
    private RouteSearch routeSearch;
    /**
     * Kept after each successful search of that mode; the scroll listener in onCreate reads other
     * bus paths from busRouteResult.
     */
    private BusRouteResult busRouteResult;// 公交模式查询结果
    private DriveRouteResult driveRouteResult;// 驾车模式查询结果
    private WalkRouteResult walkRouteResult;// 步行模式查询结果
    /**
     * Mode values passed unchanged into the matching query in searchRoute; all three stay 0 here.
     */
    private int busMode = 0;// 公交默认模式
    private int driveMode = 0;// 驾车默认模式
    private int walkMode = 0;// 步行默认模式

    /**
     * Reset to 0 whenever a bus or drive result arrives.
     */
    protected int selectedPathIndex;
    // 线路类型，默认为公交
    private int transportType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lbsmap);
        gpsValue = getIntent().getStringExtra("GPS_VALUE");
        shopName = getIntent().getStringExtra("SHOP_NAME");
        shopAddress = getIntent().getStringExtra("SHOP_ADDRESS");
        // userCity is the text startLatLng is parsed from; when the city check fails it is set to
        // an empty string.
        if (GpsConfig.getInstance(this).isGpsCityMatched()) {
            userCity = GpsConfig.getInstance(this).getGpsCity();
        } else {
            userCity = "";
        }
        findViewById(R.id.other_map).setOnClickListener(this);
        startLatLng = Utility.parseLatLng(userCity);
        targetLatLng = Utility.parseLatLng(gpsValue);

        // 默认为公交导航
        transportType = 1;
        carIcon = (ImageView) findViewById(R.id.lbsmap_car);
        carText = (TextView) findViewById(R.id.lbsmap_car_text);
        carIcon.setOnClickListener(this);
        carText.setOnClickListener(this);
        busIcon = (ImageView) findViewById(R.id.lbsmap_bus);
        busText = (TextView) findViewById(R.id.lbsmap_bus_text);
        busIcon.setOnClickListener(this);
        busText.setOnClickListener(this);
        walkIcon = (ImageView) findViewById(R.id.lbsmap_walk);
        walkText = (TextView) findViewById(R.id.lbsmap_walk_text);
        walkIcon.setOnClickListener(this);
        walkText.setOnClickListener(this);
        mapView = (MapView) findViewById(R.id.lbsmap_mapview);
        busPathScroll = (MyHorizontalScrollView) findViewById(R.id.map_horizontal_scrollView);
        flowView = (FlowView) findViewById(R.id.map_flow);
        findViewById(R.id.lbsmap_back).setOnClickListener(this);

        // The MapView must get onCreate with the saved state before initMap asks it for its map.
        mapView.onCreate(savedInstanceState);
        initMap();
        // Centres on the shop at zoom 16, overriding the zoom-only move made in setupMapControls.
        moveCamera(16f, targetLatLng);
        // Without a matched city no search runs here; the loading dialog and the first search then
        // wait until a tab is tapped.
        if (GpsConfig.getInstance(this).isGpsCityMatched()) {
            updateTransportTabs();
        }

        // 添加滚动监听事件
        busPathScroll.setOnScrollCompleteListener(new MyHorizontalScrollView.OnScrollCompleteListener() {
            @Override
            public void onScrollComplete(int position) {
                // position indexes the same path list handed to setPaths in onBusRouteSearched, so
                // it reads from the stored bus result.
                BusPath busPath = busRouteResult.getPaths().get(position);
                // clear() removes everything on the map, including the start and target markers,
                // before the chosen path is drawn.
                aMap.clear();
                BusRouteOverlay busRouteOverlay = new BusRouteOverlay(
                        LBSMapActivity.this, aMap, busPath,
                        busRouteResult.getStartPos(),
                        busRouteResult.getTargetPos());
                // removeFromMap before addToMap clears any items of this overlay, then zoomToSpan
                // fits the camera to the drawn path.
                busRouteOverlay.removeFromMap();
                busRouteOverlay.addToMap();
                busRouteOverlay.zoomToSpan();
            }

        });
    }

    /**
     * Does nothing until initMap has set aMap; a null centre keeps the current position and
     * applies only the zoom.
     */
    private void moveCamera(float zoom, LatLng center) {
        if (aMap != null) {
            CameraUpdate cameraUpdate;
            if (center == null) {
                cameraUpdate = CameraUpdateFactory.zoomTo(zoom);
            } else {
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(center, zoom);
            }
            aMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // Guard so repeated calls do not create a second RouteSearch or duplicate markers.
        if (aMap == null) {
            aMap = mapView.getMap();
            uiSettings = aMap.getUiSettings();
            routeSearch = new RouteSearch(this);
            // Search results come back to this activity's onBusRouteSearched, onDriveRouteSearched
            // and onWalkRouteSearched.
            routeSearch.setRouteSearchListener(this);
            aMap.setOnMarkerClickListener(this);
            aMap.setOnInfoWindowClickListener(this);
            aMap.setInfoWindowAdapter(this);
            setupMapControls();
            if (startLatLng != null) {
                // Anchor (0.5, 1.0) is the bottom centre of the icon, so the pin tip sits on the
                // coordinate.
                startMarker = aMap
                        .addMarker(new MarkerOptions()
                                .anchor(0.5f, 1.0f)
                                .icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.lbsmap_start))
                                .position(startLatLng).title("您的位置"));
                // Outside car mode getInfoWindow and getInfoContents both return null, so the
                // map's own window with the title is shown.
                startMarker.showInfoWindow();
            }
            if (targetLatLng != null) {
                targetMarker = aMap
                        .addMarker(new MarkerOptions()
                                .anchor(0.5f, 1.0f)
                                .icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.lbsmap_target))
                                .position(targetLatLng).title(shopName));
                targetMarker.showInfoWindow();
            }
        }
    }

    /**
     * 设置地图控件的样式
     */
    private void setupMapControls() {
        // Also zooms to 16 without choosing a centre; onCreate centres on the target afterwards.
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setCompassEnabled(true);
        CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(16);
        aMap.moveCamera(cameraUpdate);
    }

    /**
     * 开始搜索路径规划方案
     */
    public void searchRoute(LatLonPoint startLatlngPoint, LatLonPoint targetLatlngPoint) {
        // With a missing endpoint no callback will come, so the loading dialog opened by
        // updateTransportTabs is dismissed here.
        if (startLatlngPoint == null || targetLatlngPoint == null) {
            dismissLoadingDialog();
            return;
        }
        if (TextUtils.isEmpty(GpsConfig.getInstance(this).getCityName())) {

        }
        // One start and end pair is shared by whichever of the three query types transportType
        // selects.
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startLatlngPoint, targetLatlngPoint);
        if (transportType == 1) {// 公交路线查询
            RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, busMode, GpsConfig.getInstance(this).getGpsGdcode(), 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市区号，第四个参数表示是否计算夜班车，0表示不计算
            routeSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
        } else if (transportType == 2) {// 驾车路线查询
            // 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, driveMode, null, null, "");
            routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        } else if (transportType == 3) {// 步行路线查询
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, walkMode);
            routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
        }
    }

    /**
     * Each lifecycle callback is forwarded to the MapView so the map's rendering follows the
     * activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();

    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Builds a window showing shop name and address only for a marker whose position equals
     * targetLatLng while in car mode; any other marker gets null.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = null;
        if (transportType == 2 && marker.getPosition().equals(targetLatLng)) {
            infoWindow = LayoutInflater.from(getApplication()).inflate(
                    R.layout.lbs_info_window, null);
            TextView titleTV = (TextView) infoWindow.findViewById(R.id.title);
            TextView contentTV = (TextView) infoWindow.findViewById(R.id.content);
            titleTV.setText(shopName);
            contentTV.setText(shopAddress);
        }
        return infoWindow;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Only a tap on that custom target window in car mode hands off to an external map app.
        if (transportType == 2 && marker != null && marker.getPosition().equals(targetLatLng)) {
            openExternalMap();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the map's default handling of the marker click in place.
        return false;
    }

    private void openExternalMap() {
        try {
            // Builds a geo URI from the target coordinates with the shop name as query; for
            // example (31.2, 121.5) and shop "A" give "geo:31.2,121.5?q=A".
            Uri uri = Uri.parse("geo:" + targetLatLng.latitude + "," + targetLatLng.longitude + "?q=" + shopName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getApplication(), "沒有地图应用", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {
        // Results can arrive after the user has left; a finishing activity ignores them so its
        // views are not touched.
        if (isFinishing()) {
            return;
        }
        dismissLoadingDialog();
        // The path strip is shown even when the search failed.
        busPathScroll.setVisibility(View.VISIBLE);
        // 1000 is treated as success; 27 and 32 get their own messages and any other code is shown
        // as a number.
        if (rCode == 1000) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                this.busRouteResult = result;
                this.selectedPathIndex = 0;
                // Fills the strip whose scroll completion selects a path by index, and the first
                // path is drawn by default.
                busPathScroll.setPaths(result.getPaths());
                BusPath busPath = this.busRouteResult.getPaths().get(0);
                aMap.clear();
                BusRouteOverlay busRouteOverlay = new BusRouteOverlay(this, aMap, busPath, busRouteResult.getStartPos(), busRouteResult.getTargetPos());
                busRouteOverlay.removeFromMap();
                busRouteOverlay.addToMap();
                busRouteOverlay.zoomToSpan();
            } else {
                showToast("暂无合适的公交路线");
            }
        } else if (rCode == 27) {
            showToast("网络错误");
        } else if (rCode == 32) {
            showToast("key错误");
        } else {
            showToast("错误码" + rCode);
        }
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        if (isFinishing()) {
            return;
        }
        dismissLoadingDialog();
        if (rCode == 1000) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                // Clears the bus options from the strip so it no longer holds the earlier bus
                // paths.
                busPathScroll.resetPaths();
                this.selectedPathIndex = 0;
                this.driveRouteResult = result;
                DrivePath drivePath = this.driveRouteResult.getPaths().get(0);
                aMap.clear();
                DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(this, aMap, drivePath, driveRouteResult.getStartPos(), driveRouteResult.getTargetPos());
                drivingRouteOverlay.removeFromMap();
                drivingRouteOverlay.addToMap();
                drivingRouteOverlay.zoomToSpan();
                // After clear() the original target marker is gone, so this copies the markers now
                // on screen and opens the window of any whose position equals targetLatLng, which
                // getInfoWindow then fills with shop details.
                final Marker[] markers = aMap.getMapScreenMarkers().toArray(new Marker[0]);
                for (Marker m : markers) {
                    if (transportType == 2 && m != null && m.getPosition().equals(targetLatLng)) {
                        m.showInfoWindow();
                    }
                }
            } else {
                showToast("暂无驾车路线结果");
            }
        } else if (rCode == 27) {
            showToast("网络错误");
        } else if (rCode == 32) {
            showToast("key错误");
        } else {
            showToast("错误码" + rCode);
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
        if (isFinishing()) {
            return;
        }
        dismissLoadingDialog();
        if (rCode == 1000) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                // The step list shows the first walking path, the same path drawn below.
                flowView.setVisibility(View.VISIBLE);
                this.walkRouteResult = result;
                WalkPath walkPath = this.walkRouteResult.getPaths().get(0);
                List<WalkStep> steps = walkPath.getSteps();
                flowView.setWalkSteps(steps);
                // The step list is collapsed 400 ms after being filled.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flowView.collapse();

                    }
                }, 400);

                aMap.clear();
                WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(this, aMap, walkPath, this.walkRouteResult.getStartPos(), this.walkRouteResult.getTargetPos());
                walkRouteOverlay.removeFromMap();
                walkRouteOverlay.addToMap();
                walkRouteOverlay.zoomToSpan();
            } else {
                showToast("暂无路线结果");
            }
        } else if (rCode == 27) {
            showToast("网络错误");
        } else if (rCode == 32) {
            showToast("key错误");
        } else {
            showToast("错误码" + rCode);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lbsmap_back:
                finish();
                break;
            case R.id.lbsmap_car:
            case R.id.lbsmap_car_text:
                // Car hides both the bus strip and the step list; bus hides only the step list,
                // since a bus result shows the strip again; walk hides only the strip, since a
                // walk result shows the step list.
                busPathScroll.setVisibility(View.GONE);
                flowView.setVisibility(View.GONE);
                transportType = 2;
                updateTransportTabs();
                break;
            case R.id.lbsmap_bus:
            case R.id.lbsmap_bus_text:
                flowView.setVisibility(View.GONE);
                transportType = 1;
                updateTransportTabs();
                break;
            case R.id.lbsmap_walk:
            case R.id.lbsmap_walk_text:
                busPathScroll.setVisibility(View.GONE);
                transportType = 3;
                updateTransportTabs();
                break;
            // Opens the external map in any transport mode, not only car.
            case R.id.other_map:
                openExternalMap();
                break;
            default:
                break;
        }

    }

    private void updateTransportTabs() {
        // The dialog opened here is dismissed either by the early return in searchRoute or by the
        // search callbacks.
        showDefaultLoadingDialog();
        // The selected tab gets its _act icon and header_title_color, the other two their plain
        // icon and read_color.
        switch (transportType) {
            case 1:
                busIcon.setImageResource(R.drawable.lbsmap_bus_act);
                carIcon.setImageResource(R.drawable.lbsmap_car);
                walkIcon.setImageResource(R.drawable.lbsmap_walk);
                busText.setTextColor(getResources().getColor(R.color.header_title_color));
                carText.setTextColor(getResources().getColor(R.color.read_color));
                walkText.setTextColor(getResources().getColor(R.color.read_color));
                break;
            case 2:
                busIcon.setImageResource(R.drawable.lbsmap_bus);
                carIcon.setImageResource(R.drawable.lbsmap_car_act);
                walkIcon.setImageResource(R.drawable.lbsmap_walk);
                busText.setTextColor(getResources().getColor(R.color.read_color));
                carText.setTextColor(getResources().getColor(R.color.header_title_color));
                walkText.setTextColor(getResources().getColor(R.color.read_color));
                break;
            case 3:
                busIcon.setImageResource(R.drawable.lbsmap_bus);
                carIcon.setImageResource(R.drawable.lbsmap_car);
                walkIcon.setImageResource(R.drawable.lbsmap_walk_act);
                busText.setTextColor(getResources().getColor(R.color.read_color));
                carText.setTextColor(getResources().getColor(R.color.read_color));
                walkText.setTextColor(getResources().getColor(R.color.header_title_color));
                break;
        }
        // RouteSearch takes LatLonPoint, so both map coordinates are converted before searching.
        searchRoute(Utility.toLatLonPoint(startLatLng), Utility.toLatLonPoint(targetLatLng));
    }
}
