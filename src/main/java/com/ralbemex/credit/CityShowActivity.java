/*
 * Lists the child areas of a chosen region and drives the next step of address picking. Tapping an
 * entry appends its name and id, joined with "-", to the stored choose_user_houseAddress and
 * choose_user_houseAddress_id values. It then POSTs the city id and the saved bank id to the area
 * URL. The JSON reply is parsed into DataEntity items and routed through handler2. A non-empty
 * result opens AreaShowActivity with it, an empty one trims both stored values back to their first
 * segment, and a failure ends as a toast.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbemex.adapter.ApplyCardAreaAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ApplyCardAreaIdData.DataEntity;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CityShowActivity extends ProvinceShowActivity {
	private List<DataEntity> helpList;
	private TextView  titleView;
	/**
	 * cityId and cityName hold the last tapped entry; cityName is later forwarded to
	 * AreaShowActivity.
	 */
	private String cityId;
	private ListView listView;
	private String  cityName;
	private ProgressDialog progressDialog;
	/**
	 * Address kind taken from the launching intent's "address" extra. It selects the ltype
	 * parameter and is passed on to AreaShowActivity, and it must be non-null because
	 * sendCityRequest calls equals on it.
	 */
	private String address3;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provice_show);
		addActivity2(this);
		initViews();
		Intent intent2 = getIntent();
		address3 = intent2.getStringExtra("address");
		// helpLists gives the entries to list and cname gives the header title; both come from the
		// caller's intent.
		helpList = intent2.getParcelableArrayListExtra("helpLists");
		String cname = intent2.getStringExtra("cname");
		titleView.setText(cname);
		listView.setAdapter(new ApplyCardAreaAdapter(this, helpList, new CitySelectListener()));
		Log.i("ProvinceShowActivity", "helpLists" + helpList.toString());
	}
	/**
	 * Each tap updates the stored values before sending the request, so two taps append two
	 * segments, e.g. "P-A" and then "P-A-B".
	 */
	class CitySelectListener implements ApplyCardAreaAdapter.OnAreaSelectListener {
		@Override
		public void onAreaSelected(DataEntity data) {
			cityId = data.getIcityid();
			cityName = data.getCname();

			// 更新数据:cityName
			String cityChooseArea = AppConfig.getInstance(CityShowActivity.this).getOpenCardValue(
					"choose_user_houseAddress", "") + "-" + cityName;
			// With "Province" stored and "City" tapped, the value becomes "Province-City"; with
			// nothing stored it becomes "-City".
			AppConfig.getInstance(CityShowActivity.this).setOpenCardValue(
					"choose_user_houseAddress", cityChooseArea);
			// 更新数据cityId
			String cityAddressIds = AppConfig.getInstance(CityShowActivity.this).getOpenCardValue(
					"choose_user_houseAddress_id", "") + "-" + cityId;
			// The id chain is built the same way, so names and ids stay aligned segment by
			// segment.
			AppConfig.getInstance(CityShowActivity.this).setOpenCardValue(
					"choose_user_houseAddress_id", cityAddressIds);
			//更新请求参数cityId
			String bankId = AppConfig.getInstance(CityShowActivity.this).getOpenCardValue(
					 "oc_step2_bankid", "");
			// The bank id comes from the saved oc_step2_bankid value and is empty if none was
			// saved.
			String url =
					AppConfig.getInstance(CityShowActivity.this).getApplyCreditAreaUrl();
			sendCityRequest(cityId,bankId,url);

		}
	     private void sendCityRequest(String icityid, String ibankid,String url){

				// A new loading dialog is created for every request; handler2 dismisses it when
				// the result arrives.
				progressDialog = Utility.createDefaultLoadingDialog(CityShowActivity.this);
				progressDialog.show();

				HttpUtils httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();
				params.addBodyParameter("ibankid", ibankid);
				params.addBodyParameter("icityid", icityid);
				String bankid4 = RalbemexMap.getBankIdByName("民生银行");
				// ltype comes from Utility.getAddressFlag for every address kind except
				// "supplement_id_address". For that kind it is "1" only when the bank id equals
				// the id that RalbemexMap returns for a fixed bank name; otherwise no ltype is
				// sent.
				if(!address3.equals("supplement_id_address")){
					params.addBodyParameter("ltype",  Utility.getAddressFlag(CityShowActivity.this, address3));
				}

				if(address3.equals("supplement_id_address")){
					if( ibankid.equals(bankid4)){
						params.addBodyParameter("ltype",  "1");
					}
				}
				//Timeout
				httpUtils.configSoTimeout(30 * 1000);
				// The socket read and connection timeouts are both 30 000 ms, and cached responses
				// expire after 500 ms.
				httpUtils.configTimeout(30 * 1000);
				httpUtils.configCurrentHttpCacheExpiry(500); //设置默认缓存 的存活时间
				httpUtils.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>(){
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result = responseInfo.result;
						String arrayData;
						try {
							// The "data" member is read as text and parsed by Gson into a
							// DataEntity list; a reply without it, or one that is not JSON, goes
							// to the catch and becomes a 9002 message.
							JSONObject json = new JSONObject( result);
							arrayData = json.getString("data");
							//解析json数据 gson
							List<DataEntity> areaInfos =  new Gson().fromJson(arrayData, new TypeToken<List<DataEntity>>(){}.getType());
							Message msg = Message.obtain();
							// A null parse result is also reported as 9002 with the generic error
							// text.
							if (areaInfos != null) {
								msg.what = 9001;
								msg.obj = areaInfos;
							} else {
								msg.what = 9002;
								msg.obj = getResources().getString(
										R.string.friendly_error_toast);
							}

							handler2.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							Message msg = Message.obtain();
							msg.what = 9002;
							msg.obj = getResources().getString(
									R.string.friendly_error_toast);
							handler2.sendMessage(msg);
						}

				}
					//请求失败
					@Override
					public void onFailure(HttpException error, String arg1) {
						Message msg = Message.obtain();
						msg.what = 9002;
						// On failure, the network is checked at that moment to choose between the
						// timeout text and the not-connected text.
						if (Utility.isNetworkAvailable(CityShowActivity.this)) {
							msg.obj = getResources().getString(
									R.string.access_time_out);
						} else {
							msg.obj = getResources().getString(
									R.string.network_not_connected);
						}
						handler2.sendMessage(msg);
					}
				});

		}
     }
	/**
	 * Created on the activity's main thread, so showCities and the toasts run on the UI thread;
	 * the dialog is dismissed before any case runs.
	 */
	private Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			switch (msg.what) {
			case 9001:
				List<DataEntity> helpList2 = (List<DataEntity>) msg.obj;

				showCities(helpList2);
				break;
			case 9002:
				String errorMsg = (String) msg.obj;
				showToast(errorMsg);
				break;

			}
		}

	};
	private void  showCities(List<DataEntity> helpList){
		// With no child areas, both stored values are cut back to their first "-" segment, e.g.
		// "Province-City" becomes "Province", which also drops any segments added before this
		// screen.
		if (helpList.size() == 0) {
			showToast("已没有下级城市");

			String oc_step2_user_houseAddress = AppConfig
					.getInstance(CityShowActivity.this).getOpenCardValue(
							"choose_user_houseAddress", "");
		
			String[] houseAddress = oc_step2_user_houseAddress.split("-");
			AppConfig.getInstance(CityShowActivity.this).setOpenCardValue(
					"choose_user_houseAddress", houseAddress[0]);
			
			
			
			String oc_step2_user_houseAddressids = AppConfig.getInstance(
					CityShowActivity.this).getOpenCardValue(
					"choose_user_houseAddress_id", "");
			String[] houseAddressIds = oc_step2_user_houseAddressids.split("-");
			AppConfig.getInstance(CityShowActivity.this).setOpenCardValue(
					"choose_user_houseAddress_id", houseAddressIds[0]);
			
		

		}else {
			// With child areas, AreaShowActivity receives the address kind, the tapped city name
			// and the new list.
			Intent intent3 = new Intent(CityShowActivity.this,
					AreaShowActivity.class);
			intent3.putExtra("address", address3);
			intent3.putExtra("cityName", cityName);
			intent3.putParcelableArrayListExtra("helpLists", (ArrayList<DataEntity>) helpList);
			startActivity(intent3);
		}
	}
	private void initViews() {

		// initViews runs after setContentView in onCreate, so these lookups find views in the
		// current layout.
		listView = (ListView) findViewById(R.id.list_data);

		// The back header uses this activity as its listener; its onClick comes from the
		// superclass chain.
		findViewById(R.id.header_back).setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.header_title);


	}

}
