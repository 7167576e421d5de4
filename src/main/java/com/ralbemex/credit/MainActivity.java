/*
 * Hosts the app's main tab screen and starts the background work that runs for its lifetime.
 * onCreate builds the tab set from the APPMGR manifest meta-data value, handles any push payload
 * in the launch intent, and starts a config download, a login-gated message listener and location
 * updates. It then uploads device details and schedules a delayed start-up request. The static
 * location field holds the latest known coordinates for any code that reads it: it is seeded from
 * saved GPS config, then replaced by each location result. A broadcast receiver starts and stops
 * the message listener on login and logout, and onDestroy unregisters it and releases location and
 * listener resources.
 */
package com.ralbemex.credit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.avos.avoscloud.AVInstallation;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.City;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.MainConfigData;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.gps.LocationHelper;
import com.ralbemex.net.ApiClient;
import com.ralbemex.net.ApplyCardRequestThread;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.NewFragmentTabHost;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import de.a.a.e;
import de.a.a.f;
import de.a.a.i;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends BaseActivity {
    private NewFragmentTabHost tabHost;
    /**
     * Time of the last back press that showed the exit toast. It is 0 until then, so the first
     * back press on tab 0 always shows the toast.
     */
    private long lastBackPressTime = 0;
    private LocationHelper locationHelper;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Names of the tabs actually added, in order. addTab appends a name only after the tab passes
     * its filters and has config, so the tab-change listener refreshes only these.
     */
    private List<String> tabIds;

    /**
     * Shared across the app as a static. It stays null until onCreate seeds it, and each location
     * result then replaces the whole object rather than updating it in place.
     */
    public static AMapLocation location = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered first so that a login or logout broadcast during start-up already reaches the
        // receiver. loginReceiver is a field initializer and is therefore non-null here.
        registerBroadcastReceiver();
        // Must exist before setupTabs runs, because addTab appends to it.
        tabIds = new ArrayList<String>();
        setupTabs();
        if(!Utility.isNetworkAvailable(this)){
            showToast("您的网络没有连接!");
        }
        Utility.checkAppVersion(this, false);
        //如果是推送过来的消息而启动应用，则先跳转到相应页面或者链接
        handlePushIntent(getIntent());
        fetchAppConfig();
        // Does nothing unless a user is already logged in; a later login starts it through
        // loginReceiver.
        startMessagePolling();


        // Seeded before any fix arrives, so location is never null once onCreate has run.
        location = new AMapLocation("ralbemex");
        try{
            // The saved position is a "lat,lng" string, and an empty value falls back to the fixed
            // default string below.
            String position = GpsConfig.getInstance(this).getPosition();
            if(TextUtils.isEmpty(position)){
                position = "39.904989,116.405285";
            }
            String[] posArr = position.split(",");
            double lat = Double.valueOf(posArr[0]);
            double lng = Double.valueOf(posArr[1]);
            location.setLongitude(lng);
            location.setLatitude(lat);
        } catch(Exception e){
            location.setLongitude(116.405285);
            location.setLatitude(39.904989);
        }

        locationHelper = new LocationHelper(this);
        locationHelper.setAutoSwitch(true);
        locationHelper.setListener(new LocationHelper.LocationCallback(){

            @Override
            public void onLocationError(int code) {
            }

            @Override
            public void onLocationResult(AMapLocation coordinate, City city) {
                location = coordinate;
            }
        });
        locationHelper.startLocation();
        // Sends this device's installation id with its city and bank details, and the result is
        // not used.
        uploadDeviceInfo(AVInstallation.getCurrentInstallation().getInstallationId());

        requestAppStart();
    }
    
    private void requestAppStart() {
    	// The Handler binds to the main thread's looper because onCreate runs there, so the
    	// request is issued 30000 ms (30 s) after start-up.
    	new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ApiClient.request(MainActivity.this, "/credit/appStart.go", new ApiClient.ApiCallback(){

					@Override
					public void onSuccess(String data) {
						// The response body is stored as-is as the domain setting, and a failure
						// leaves the previous value.
						AppConfig.getInstance(MainActivity.this).setDomain(data);
						
					}

					@Override
					public void onFailure(String error) {
					}});
				
			}
		}, 30000L);
		
	}

	private void setupTabs() {
        prefs = getSharedPreferences("AppStartInfo", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // APPMGR comes from manifest meta-data and is 0 when absent. Its range picks a fixed tab
        // list, and values with no matching branch (for example 9, 10002 or 30500) add no tabs at
        // all.
        int appmgr = Utility.getMetaDataIntOrDefault(this, "APPMGR", 0);

        tabHost = (NewFragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.main_tabcontent);

        // Each addTab call may still drop its tab, so the tab counts below are only upper bounds.
        if (appmgr < 10001) {
            switch (appmgr) {
                case 0:
                    addTab("main003");
                    addTab("main006");
                    addTab("main004");
                    break;
                case 1:
                    addTab("main001");
                    addTab("main002");
                    addTab("main005");
                    addTab("main003");
                    addTab("main004");
                    break;
                case 2:
                    addTab("main008");
                    addTab("main002");
                    addTab("main003");
                    addTab("main004");
                    break;
                case 3:
                    addTab("main007");
                    addTab("main005");
                    addTab("main004");
                    break;
                case 4:
                    addTab("main002");
                    addTab("main005");
                    addTab("main004");
                    break;
                case 5:
                    addTab("main007");
                    addTab("main009");
                    addTab("main004");
                    break;
                case 6:
                    addTab("main002");
                    addTab("main009");
                    addTab("main004");
                    break;
                case 7:
                    addTab("main010");
                    addTab("main007");
                    addTab("main005");
                    addTab("main004");
                    break;
                case 8:
                    addTab("main011");
                    addTab("main002");
                    addTab("main004");
                    break;
            }
        } else if (appmgr < 20001) {
            switch (appmgr) {
                case 10001:
                    addTab("main012");
                    addTab("main013");
                    addTab("main017");
                    break;
            }
        } else if (appmgr < 30001) {
            switch (appmgr) {
                case 20001:
                    addTab("main014");
                    addTab("main015");
                    addTab("main016");
                    break;
            }
        } else if(appmgr < 50001){
            if (appmgr >= 31001) {
                // The first tab is derived from the value itself: 31005 gives "main" + 1005 =
                // "main1005".
                addTab("main" + (appmgr - 30000));
                addTab("main1000");
                addTab("main002");
                addTab("main018");
                addTab("main019");

            }
        } else if(appmgr >= 50001){
            addTab("main001");
            addTab("main002");
            addTab("main005");
            addTab("main003");
            addTab("main004");
        }

        // 更新tab之后需要刷新的
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // Refreshes the newly selected fragment only if addTab recorded its tab and the
                // fragment implements TabRefreshListener. The fragment is looked up using the tab
                // id as its tag.
                if (tabIds.size() >= 1) {
                    for (String id : tabIds) {
                        if (tabId.equals(id)) {
                            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabId);
                            if (fragment != null && fragment instanceof TabRefreshListener) {
                                ((TabRefreshListener) fragment).onTabRefresh(true);
                            }
                        }
                    }
                }
            }
        });
    }

    private void addTab(String tabName) {
        // Re-reads APPMGR and the closed flag on every call, so each tab is filtered against the
        // current values.
        int appmgr = Utility.getMetaDataIntOrDefault(this, "APPMGR", 0);
        boolean isHotCreditBankClosed = AppConfig.getInstance(this).isDkbkClosed();
        // when closed, only channel 8 keeps main002/main007/main015; main005/009/011/018 are always hidden
        if (!isHotCreditBankClosed || (((8 == appmgr) || (!"main002".equals(tabName)
                && !"main007".equals(tabName) && !"main015".equals(tabName))) && !"main005".equals(tabName)
                && !"main009".equals(tabName) && !"main011".equals(tabName) && !"main018".equals(tabName))) {
            // A name with no config entry is skipped entirely and gets neither a tab nor a tabIds
            // entry.
            MainConfigData configData = RalbemexMap.getMainConfigDataByKey(tabName);
            Bundle bundle = null;
            if (configData != null && !TextUtils.isEmpty(configData.getParams())) {
                // The params reach the fragment under key_fragment only when they are non-empty;
                // otherwise the fragment gets a null bundle.
                bundle = new Bundle();
                bundle.putString("key_fragment", configData.getParams());
            }
            if (configData != null) {
                final View tabIndicator = LayoutInflater.from(this).inflate(R.layout.main_tab_indicator, null);
                TextView title = (TextView) tabIndicator.findViewById(R.id.tab_indicator_title);
                title.setText(configData.getTabName());
                ImageView img = (ImageView) tabIndicator.findViewById(R.id.tab_indicator_img);
                img.setImageResource(configData.getTabSelector());
                // The tab name doubles as the tab spec id, which is what onTabChanged and tabIds
                // compare against.
                tabHost.addTab(tabHost.newTabSpec(tabName).setIndicator(tabIndicator), configData.getFg(), bundle);
                tabIds.add(tabName);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Defaulting to the current tab means an intent without FLAG_FRAGMENT_ID leaves the
        // selection unchanged. The extra is a tab index, not a tab name.
        int defVal = tabHost.getCurrentTab();
        int id = intent.getIntExtra("FLAG_FRAGMENT_ID", defVal);
        tabHost.setCurrentTab(id);
        handlePushIntent(intent);
    }

    // 如果是通过点击推送信息的通知栏进入应用，则先跳转对应页面 或 外部链接
    private void handlePushIntent(Intent intent) {
        // -1 marks the absence of a push payload. Any value from 0 up is passed on as a string,
        // together with the alert, the data URL and the second data field.
        int value = intent.getIntExtra("PUSH_VALUE_TYPE_KEY", -1);
        if (value >= 0) {
            String alert = intent.getStringExtra("PUSH_ALERT_KEY");
            String dataUrl = intent.getStringExtra("PUSH_DATA_KEY");
            String channelId = intent.getStringExtra("PUSH_DATA2_KEY");
            Utility.openPageByType(this, "PUSH", value + "", alert, dataUrl, channelId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics library sees each foreground session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // loginReceiver was registered in onCreate and is unregistered here when the activity is
        // destroyed.
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
        }
        if (locationHelper != null) {
            locationHelper.release();
        }
        stopMessagePolling();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back is handled entirely here and consumed. From any other tab it first returns to tab
        // 0, and only on tab 0 does it count towards exiting.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int current = tabHost.getCurrentTab();
            if (current != 0) {
                tabHost.setCurrentTab(0);
            } else {
                long now = System.currentTimeMillis();
                // Two presses on tab 0 within 2000 ms exit the app. A press at t=0 shows the toast
                // and one at t=1500 finishes all activities, but a second press at t=2500 shows
                // the toast again and restarts the window.
                if (now - lastBackPressTime > 2000) {
                    lastBackPressTime = System.currentTimeMillis();
                    showToastResId(R.string.double_back_exit_toast);
                } else {
                    finishAllActivities();
                }
            }
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * Fragments that implement this are told when their tab is selected, and onTabChanged always
     * passes true.
     */
    public interface TabRefreshListener {

        void onTabRefresh(boolean isTabClick);
    }

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Login starts the listener and logout stops it. Only these two actions are
            // registered, so no other action reaches this method.
            if (intent != null) {
                if ("com.ralbemex.action_login_success".equals(intent.getAction())) {
                    startMessagePolling();
                } else if ("com.ralbemex.action_logout".equals(intent.getAction())) {
                    stopMessagePolling();
                }
            }
        }
    };

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralbemex.action_login_success");
        filter.addAction("com.ralbemex.action_logout");
        registerReceiver(loginReceiver, filter);
    }

    /**
     * Kept in a field so that stopMessagePolling can reach the instance started last; each start
     * replaces it.
     */
    e httpClient;
    
    // websocket
    private void startMessagePolling() {
        // Skipped entirely when no user is logged in, which leaves httpClient unchanged.
        if (AppConfig.getInstance(this).isLogin()) {
            // Example URL: base + "?appId=A&accessToken=T", with the values read from AppConfig at
            // the moment of the call.
            String wsUrl = AppConfig.getInstance(this).getValidMessageCountWsUrl() + "?appId=" + AppConfig.getInstance(this).getAtlAppId() + "&accessToken=" + AppConfig.getInstance(this).getAtlToken();
            httpClient = new e();
            i opts = new i();
            opts.a(60*1000);
    	    try {
    	    	httpClient.a(wsUrl, new f(){

					@Override
					public void a() {
						super.a();
					}

					@Override
					public void a(String text) {
						super.a(text);
						try {
							// Only a JSON message whose type is "1" has an effect: it sets the
							// new-message flag and broadcasts the refresh action so that listening
							// screens update. Other types and unparsable text are ignored.
							JSONObject result = new JSONObject(text);
							String type = Utility.getJsonString(result, "type");
							Utility.getJsonString(result, "desc");
							if("1".equals(type)){
								AppConfig.getInstance(MainActivity.this).setNewUserMsg(true);
								Intent newMsgIntent = new Intent("com.ralbemex.action.BCAST_REFRESHMSGALARM");
								sendBroadcast(newMsgIntent);
							}
						} catch (Exception e) {
						}
					}


					@Override
					public void a(int code, String reason) {
						super.a(code, reason);
					}
    	    		
    	        }, opts);
            } catch (Exception e) {
            }
        }
    }

    private void stopMessagePolling() {
        // Calls b() only when a client exists and its a() returns true, so it does nothing before
        // any start.
        if (httpClient != null && httpClient.a()) {
            httpClient.b();
        }
    }

    private void fetchAppConfig() {
        // The request thread reports back through dataHandler, and no extra headers are sent.
        String url = AppConfig.getInstance(this).getApplyCreditFieldUrl();
        HashMap<String, String> headers = new HashMap<String, String>();
        new ApplyCardRequestThread(this, dataHandler, url, headers).start();
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there.
     */
    private Handler dataHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1048582:
                    // Stores the list in a static field of OpenCardExclusiveListActivity for that
                    // screen to read. Other message codes are ignored.
                    OpenCardExclusiveListActivity.applySupplementList = (ArrayList) msg.obj;
                    break;
                default:
                    break;
            }
        }
    };

    private void uploadDeviceInfo(String leanCloudId) {
        String url = AppConfig.getInstance(this).getLeanCloudUserBindUrl();
        // Sends the common params plus device identity, device type, city code and the '#'-joined
        // followed bank ids. All three callbacks are empty, so failures are silent.
        HashMap<String, String> headers = CommonParams.buildCommonParams(this);
        headers.put("leanCloudId", leanCloudId);
        headers.put("deviceType", "android");
        headers.put("cityId", GpsConfig.getInstance(this).getCityCode());
        headers.put("bankId", AppConfig.getInstance(this).getAtlUserBank());
        new BaseRequest.Builder()
                .setUrl(url)
                .setHeaders(headers)
                .execute(new ResultCallback<String>() {
                    @Override
                    public void onFailure(String errorMessage) {

                    }

                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onSuccess(String response) throws XmlPullParserException, IOException {

                    }
                });
    }
}
