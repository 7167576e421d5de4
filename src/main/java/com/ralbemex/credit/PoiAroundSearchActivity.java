/*
 * Shows a map of places that match a keyword within 10 km of a center point, and lets the user
 * open a tapped place in an external map app. onCreate takes the center from MainActivity.location
 * or else parses it from a GpsConfig string. init then wires up the map, and searchPois starts an
 * asynchronous search for page 0. onPoiSearched accepts only results for the current query. It
 * then draws them through PoiMarkerOverlay, lists suggested cities, or shows an error toast.
 * getInfoWindow saves the shown marker's title and position, and onInfoWindowClick reads them back
 * to launch a geo: intent. Good location fixes move the search center and are passed on to the
 * map's location layer while it is active.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.InfoWindowAdapter;
import com.amap.api.maps2d.AMap.OnInfoWindowClickListener;
import com.amap.api.maps2d.AMap.OnMapClickListener;
import com.amap.api.maps2d.AMap.OnMarkerClickListener;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.LocationSource.OnLocationChangedListener;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.Query;
import com.amap.api.services.poisearch.PoiSearch.SearchBound;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.mapcluster.PoiMarkerOverlay;

import java.util.List;

public class PoiAroundSearchActivity extends BaseActivity implements OnClickListener, OnItemSelectedListener,
        AMapLocationListener,
        InfoWindowAdapter,
        OnInfoWindowClickListener,
        OnMapClickListener,
        OnMarkerClickListener,
        LocationSource,
        PoiSearch.OnPoiSearchListener {
    /**
     * Filled once in init. The null check there keeps a later call from re-adding the listeners
     * and the center marker.
     */
    private AMap aMap;
    private PoiResult poiResult;

    private Marker centerMarker;
    /**
     * Kept so onPoiSearched can ignore any result whose query is not equal to this one, such as a
     * reply to an older search.
     */
    private Query query;
    private PoiSearch poiSearch;

    private PoiMarkerOverlay poiOverlay;
    /**
     * Items of the latest accepted result. onMarkerClick records a selection only while this list
     * is non-empty and an overlay exists.
     */
    private List<PoiItem> poiItems;// poi数据

    private Marker selectedMarker;
    private OnLocationChangedListener locationListener;
    private String keyWord;
    /**
     * infoTitle, infoSnippet and detailLatlng are written each time getInfoWindow builds a window.
     * onInfoWindowClick reads them, so it relies on that window having been built for the clicked
     * marker.
     */
    private String infoTitle;
    private String infoSnippet;

    private LatLng detailLatlng;
    private TextView headerTitle;
    private ProgressDialog progressDialog = null;// 搜索时进度条

    /**
     * With size 10 and page 0, each search returns at most ten places.
     */
    private final static int PAGESIZE = 10;// 每页显示POI数量
    /**
     * searchPois resets currentPage to 0 and copies firstPage, which is 0, into lastPage, so only
     * the first page is ever requested.
     */
    private int lastPage = 0;
    private int firstPage = 0;
    private int currentPage = 0;

    /**
     * The starting value is replaced in onCreate, and again by every good location fix.
     */
    private LatLonPoint llpSearch = new LatLonPoint(39.908127, 116.375257);// 默认搜索中心点

    /**
     * Static, so the last good fix stays readable after this activity is gone.
     */
    public static AMapLocation currentLocation = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poisearch_lbsmap);
        keyWord = getIntent().getStringExtra("keyWord");

        if (MainActivity.location != null) {
            llpSearch.setLatitude(MainActivity.location.getLatitude());
            llpSearch.setLongitude(MainActivity.location.getLongitude());
        } else {
            // The stored text is read as "lat,lng". For "31.23,121.47", the part before the first
            // comma gives latitude 31.23 and the rest gives longitude 121.47. The string must
            // contain a comma.
            String latlng = GpsConfig.getInstance(PoiAroundSearchActivity.this).getPosition();
            llpSearch.setLatitude(Double.valueOf(latlng.substring(0, latlng.indexOf(","))));
            llpSearch.setLongitude(Double.valueOf(latlng.substring(latlng.indexOf(",") + 1)));
        }
        init();
        searchPois();
    }

    private void init() {
        if (aMap == null) {
            // The fragment must already exist in the layout set by setContentView before getMap is
            // read.
            SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            aMap = fragment.getMap();
            setupMapListeners();
            setupMarkerListeners();

            findViewById(R.id.header_back).setOnClickListener(this);
            headerTitle = (TextView) findViewById(R.id.header_title);
            headerTitle.setText(keyWord + "网点");
            // anchor(0.5, 1.0) puts the bottom-middle of the icon on the point, so the pin's tip
            // marks the search center.
            centerMarker = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 1.0f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.point))
                    .position(new LatLng(llpSearch.getLatitude(), llpSearch.getLongitude()))
                    .title("西单为中心点，查其周边"));
            centerMarker.showInfoWindow();//显示标题

            BitmapDescriptorFactory.fromResource(R.drawable.detail_location);
        }
    }

    /**
     * 设置监听器
     */
    private void setupMapListeners() {
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnInfoWindowClickListener(this);
        setupLocationStyle();
    }

    /**
     * 设置当前位置点的样式
     */
    private void setupLocationStyle() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
        myLocationStyle.strokeColor(getResources().getColor(R.color.transparent));
        myLocationStyle.radiusFillColor(getResources().getColor(R.color.transparent));

        myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setLocationSource(this);// 设置定位资源
        // Both branches hide the default location button; only the matched-city branch also turns
        // the location layer off.
        if (GpsConfig.getInstance(this).isGpsCityMatched()) {
            aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
            aMap.setMyLocationEnabled(false);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        } else {
            aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        }
    }

    private void setupMarkerListeners() {
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
    }

    /**
     * 显示进度条
     */
    private void showProgressDialog() {
        // Created once and reconfigured on each call. It cannot be cancelled, so it stays on
        // screen until onPoiSearched dismisses it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("正在搜索中");
        progressDialog.show();
    }

    /**
     * 隐藏进度条
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 开始进行poi搜索
     */
    protected void searchPois() {
        showProgressDialog();// 显示进度框
        // Once the listener is cleared, taps on the map no longer reach onMapClick.
        aMap.setOnMapClickListener(null);// 进行poi搜索时清除掉地图点击事件
        currentPage = 0;
        // 第一个参数表示搜索字符串，第二个参数表示poi类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query = new Query(keyWord, "", "");
        query.setPageSize(PAGESIZE);
        query.setPageNum(currentPage);// 设置查询页码

        lastPage = firstPage;
        // A new PoiSearch is made for every call, tied to the query object that onPoiSearched
        // compares against.
        if (llpSearch != null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // 设置搜索区域为以lp点为圆心，其周围10000米范围
            poiSearch.setBound(new SearchBound(llpSearch, 10000, true));
            poiSearch.searchPOIAsyn();// 异步搜索
        }
    }

    /**
     * 点击marker回调
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Returns false so the click is not consumed and the map's default marker handling still
        // runs.
        if (poiOverlay != null && poiItems != null && poiItems.size() > 0) {
            selectedMarker = marker;
        }
        return false;
    }

    /**
     * infowindow内容回调
     */
    @Override
    public View getInfoContents(Marker marker) {
        // getInfoWindow always returns a full view, so this content hook just returns null.
        return null;
    }

    /**
     * 监听自定义infowindow事件回调
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // Inflated fresh for each window with no parent. Saving the title, snippet and position
        // here is what onInfoWindowClick later reads.
        View view = LayoutInflater.from(getApplication()).inflate(R.layout.lbs_info_window, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        TextView tvContent = (TextView) view.findViewById(R.id.content);
        infoTitle = marker.getTitle();
        infoSnippet = marker.getSnippet();
        detailLatlng = marker.getPosition();

        tvTitle.setText(infoTitle);
        tvContent.setText(infoSnippet);
        return view;
    }

    /**
     * poi没有搜索到数据，返回一些推荐城市的信息回调
     */
    private void showSuggestedCities(List<SuggestionCity> cities) {
        // Adds one line per city with its name, city code and ad code, and shows them all in a
        // single toast.
        String infomation = "推荐城市\n";
        for (int i = 0; i < cities.size(); i++) {
            infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:" + cities.get(i).getCityCode()
                    + "城市编码:" + cities.get(i).getAdCode() + "\n";
        }
        showToast(infomation);

    }

    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        dismissProgressDialog();// 隐藏对话框
        // Only code 1000 goes on to read results. Codes 27 and 32 each get their own fixed toast,
        // and any other code is shown with its number, e.g. "error_other:1802".
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // A result for a superseded query is dropped with no toast; the dialog was already
                // dismissed above.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

                    if (poiItems != null && poiItems.size() > 0) {
                        // Clearing the map also removes the center marker. The overlay then adds
                        // the new items and zooms so they all fit on screen.
                        aMap.clear();// 清理之前的图标
                        poiOverlay = new PoiMarkerOverlay(aMap, poiItems, this);
                        poiOverlay.removeFromMap();
                        poiOverlay.addToMap();
                        poiOverlay.zoomToSpan();
                    } else if (suggestionCities != null
                            && suggestionCities.size() > 0) {
                        showSuggestedCities(suggestionCities);
                    } else {
                        showToast("" + "no result");
                    }
                }
            } else {
                showToast("" + "no result");
            }
        } else if (rCode == 27) {
            showToast("" + "error_network");
        } else if (rCode == 32) {
            showToast("" + "error_key");
        } else {
            showToast("error_other:" + rCode);
        }
    }

    /**
     * POI详情查询回调方法
     */
    @Override
    public void onPoiItemSearched(PoiItem result, int rCode) {
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Each tap adds another marker and shows its title. llpSearch is left unchanged, so
        // searches keep the old center.
        centerMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 1.0f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.point))
                .position(latLng).title("点击选择为中心点"));
        centerMarker.showInfoWindow();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // 去掉标题中括号及之后的部分，没有括号时使用完整标题
        int end = infoTitle.indexOf("(");
        // For example, a title "Branch A(North)" navigates with "Branch A", at the position saved
        // by getInfoWindow.
        openMapNavigation(detailLatlng, end >= 0 ? infoTitle.substring(0, end) : infoTitle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aloc) {

        // Only a fix with error code 1000 updates the search center and the static
        // currentLocation; any other fix is ignored.
        if (aloc != null && aloc.getErrorCode() == 1000) {
            currentLocation = aloc;
            Double geoLat = aloc.getLatitude();
            Double geoLng = aloc.getLongitude();
            llpSearch.setLatitude(geoLat);
            llpSearch.setLongitude(geoLng);
            if (locationListener != null && aloc != null
                    && aloc.getErrorCode() == 1000) {
                // locationListener is non-null only between activate and deactivate, so the fix
                // reaches the map only while its location layer is active.
                locationListener.onLocationChanged(aloc);// 显示系统小蓝点
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // The map calls this when its location layer starts and hands over the listener that draws
        // the position.
        locationListener = listener;
    }

    @Override
    public void deactivate() {
        locationListener = null;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void openMapNavigation(LatLng latLng, String title) {
        try {
            // For example, latitude 39.9, longitude 116.4 and title "Bank" give
            // geo:39.9,116.4?q=Bank.
            Uri uri = Uri.parse("geo:" + latLng.latitude + "," + latLng.longitude + "?q=" + title);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        } catch (Exception e) {
            // Any exception here, such as no app able to handle the geo URI, shows this toast
            // instead of crashing.
            Toast.makeText(this.getApplication(), "沒有地图应用", Toast.LENGTH_SHORT).show();
        }
    }
}
