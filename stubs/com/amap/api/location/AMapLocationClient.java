/* Stand-in for the AMap location SDK's AMapLocationClient. The "device" is a setting, the Java
 * system property amap.location:
 *   "lat,lng,city,cityCode,adCode"  a fix with those values, e.g. "31.2304,121.4737,上海市,021,310000";
 *   "lat,lng"                       a fix whose city fields come from the nearest row of the POI data
 *                                   file (stubs/com/amap/api/services/pois.txt);
 *   "off"                           every request fails with error code 12 (location not permitted).
 * Default: the app's own Beijing fallback, the values LocationHelper seeds and MainActivity falls
 * back to: 39.904989,116.405285, 北京市, 010, 110100.
 * As with the SDK, fixes reach the listener asynchronously on the main looper. */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiTable;

public class AMapLocationClient {
    public static final String SETTING = "amap.location";
    private static final String DEFAULT_FIX = "39.904989,116.405285,北京市,010,110100";
    private static final long INTERVAL_MS = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (listener == null) {
                return;
            }
            listener.onLocationChanged(readDevice());
            if (!option.isOnceLocation()) {
                handler.postDelayed(this, INTERVAL_MS);
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Asks for a fix; a request already waiting is replaced. */
    public void startLocation() {
        handler.removeCallbacks(locate);
        handler.post(locate);
    }

    public void stopLocation() {
        handler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation readDevice() {
        String setting = System.getProperty(SETTING, DEFAULT_FIX).trim();
        AMapLocation location = new AMapLocation("lbs");
        if ("off".equals(setting)) {
            location.setErrorCode(12);
            return location;
        }
        String[] parts = setting.split(",");
        double lat = Double.parseDouble(parts[0].trim());
        double lng = Double.parseDouble(parts[1].trim());
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        if (parts.length >= 5) {
            location.setCity(parts[2].trim());
            location.setCityCode(parts[3].trim());
            location.setAdCode(parts[4].trim());
        } else {
            PoiTable.Row nearest = PoiTable.nearest(lat, lng);
            location.setCity(nearest.city);
            location.setCityCode(nearest.cityCode);
            location.setAdCode(nearest.adCode);
        }
        return location;
    }
}
