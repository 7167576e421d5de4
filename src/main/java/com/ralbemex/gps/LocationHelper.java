/*
 * Runs a one-shot, high-accuracy AMap location request and turns the fix into a City. Construction
 * seeds the selected-city keys in GpsConfig with defaults when no city code is stored, then starts
 * locating at once. On success the listener records the located name, city code, ad code and
 * "lat,lng" in GpsConfig, resolves a City through CityDataManager or builds one from the fix,
 * notifies the LocationCallback, may offer a switch dialog, and broadcasts a new-location intent.
 * Because the request starts in the constructor, setListener and setAutoSwitch only affect
 * callbacks that arrive after they are called.
 */
package com.ralbemex.gps;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.ralbemex.data.City;
import com.ralbemex.database.CityDataManager;
import com.ralbemex.ui.AlertDialogHelper;

/**
 * 定位帮助类
 */
public class LocationHelper {

	private AMapLocationClient locationClient;
	private Context context;
	private AlertDialogHelper cityDialog;
	private LocationCallback listener;
	/**
	 * When true, a fix whose city code differs from the selected one, per isGpsCityMatched, opens
	 * the switch dialog.
	 */
	private boolean autoSwitch = false;
	private CityDataManager cityRepository;
	private AMapLocation lastLocation = null;

	public LocationHelper(Context context) {
		this.context = context;
		autoSwitch = false;
		cityRepository = new CityDataManager(context);
		cityRepository.init();
		// Defaults are written only when no city code is stored, so a city chosen earlier survives
		// a new helper.
		if (TextUtils.isEmpty(GpsConfig.getInstance(context).getCityCode())) {
			GpsConfig.getInstance(context).setGdcode("010");
			GpsConfig.getInstance(context).setAdcode("110100");
			GpsConfig.getInstance(context).setCityCode("100");
			GpsConfig.getInstance(context).setCityName("北京");
			GpsConfig.getInstance(context).setPosition("39.904989,116.405285");
		}
		startLocating();
	}

	private void startLocating() {
		locationClient = new AMapLocationClient(context);
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// One-shot mode: each startLocation() call yields at most one callback; startLocation()
		// below is the way to ask again.
		option.setOnceLocation(true);
		locationClient.setLocationOption(option);

		locationClient.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation location) {
				// A null location is ignored without notifying the callback.
				if (location != null) {
					if (location.getErrorCode() == 0) {
						lastLocation = location;
						Double lat = location.getLatitude();
						Double lng = location.getLongitude();
						String adCode = location.getAdCode();

						GpsConfig.getInstance(context).setGpsCityName(location.getCity());
						GpsConfig.getInstance(context).setGpsGdcode(location.getCityCode());
						GpsConfig.getInstance(context).setGpsAdcode(adCode);
						// Stored in the same "lat,lng" form as setPosition, so the switch dialog
						// can copy it straight into the position key.
						GpsConfig.getInstance(context).setGpsCity(lat + "," + lng);

						// When the city data has no entry for the ad code, a City is built from
						// the fix itself, with 市 and 县 stripped from its name.
						City city = cityRepository.findCityByAdCode(location.getAdCode());
						if (city == null) {
							city = new City();
							city.setName(removeCitySuffix(location.getCity()));
							city.setCityCode(location.getCityCode());
							city.setAdCode(location.getAdCode());
							city.setHskCode("100");
							city.setLng("" + location.getLongitude());
							city.setLat("" + location.getLatitude());
						}

						if (listener != null) {
							listener.onLocationResult(location, city);
						}

						// Runs after the GPS keys above are written, because isGpsCityMatched
						// reads them back from GpsConfig.
						if (!GpsConfig.getInstance(context).isGpsCityMatched() && autoSwitch) {
							showSwitchDialog(city);
						}
						// Sent on every successful fix, whether or not the dialog is shown.
						context.sendBroadcast(new Intent("com.ralbemex.BC_NEWLOCATION"));
					} else {
						if (listener != null) {
							// Any non-zero AMap error code is passed through unchanged.
							listener.onLocationError(location.getErrorCode());
						}
					}
				}
			}
		});
		locationClient.startLocation();
	}

	private void showSwitchDialog(final City city) {
		AlertDialogHelper.Builder builder = new AlertDialogHelper.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("检测到您当前定位城市为" + city.getName() + ",是否切换?");
		builder.setPositiveButton("切换", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				GpsConfig.getInstance(context).setCityName(city.getName());
				// The city code and position are copied from the stored GPS values rather than
				// from the City, while the selected city code key receives the City's hsk code.
				GpsConfig.getInstance(context).setGdcode(GpsConfig.getInstance(context).getGpsGdcode());
				GpsConfig.getInstance(context).setAdcode(city.getAdCode());
				GpsConfig.getInstance(context).setCityCode(city.getHskCode());
				GpsConfig.getInstance(context).setPosition(GpsConfig.getInstance(context).getGpsCity());
				context.sendBroadcast(new Intent("com.ralbemex.BC_CHANGECITY"));
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// The dialog is built for the current city each time it is shown, and it is not shown a
		// second time while already visible.
		if (cityDialog == null || !cityDialog.isShowing()) {
			cityDialog = builder.create();
			cityDialog.setCanceledOnTouchOutside(true);
			cityDialog.show();
		}
	}

	/**
	 * Asks the existing client for another one-shot fix; the result goes through the same listener
	 * as the first.
	 */
	public void startLocation() {
		if (locationClient != null) {
			locationClient.startLocation();
		}
	}

	/**
	 * Stops and destroys the client; the field still holds the destroyed client afterwards.
	 */
	public void release() {
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
	}

	public void setAutoSwitch(boolean autoSwitch) {
		this.autoSwitch = autoSwitch;
	}

	public void setListener(LocationCallback listener) {
		this.listener = listener;
	}

	private String removeCitySuffix(String cityName) {
		// replaceAll removes every occurrence of either character, not only a trailing one, e.g.
		// "北京市" becomes "北京".
		return cityName.replaceAll("市", "").replaceAll("县", "");
	}

	public interface LocationCallback {
		void onLocationResult(AMapLocation aMapLocation, City city);

		void onLocationError(int errorCode);
	}
}
