/*
 * Shows a card-services web page in a WebView inside a pull-to-refresh view, under a city label
 * and a search button. onCreate picks the page URL from the configured domain and registers a
 * receiver for city-change, login and logout broadcasts. Each of these broadcasts, and each view
 * creation, calls startRefresh. No other code loads cardUrl, so the page always arrives through
 * the refresh listener's onRefresh. ServiceWebViewClient stops the indicator when a page finishes
 * or fails, and shows a bundled error page on failure. JavaScript alerts open in a native dialog,
 * and page scripts can reach a JsBridge.
 */
package com.ralbemex.credit;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.gps.ui.CityPickerActivity;
import com.ralbemex.ui.AlertDialogHelper;
import com.ralbemex.ui.refreshview.XRefreshView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.JsBridge;
import com.ralbemex.util.Utility;

/**
 * onTabRefresh is implemented empty, so tab refresh requests from MainActivity leave this page as
 * it is.
 */
public class FragmentService extends Fragment implements View.OnClickListener,MainActivity.TabRefreshListener{
    private TextView locationView;
    private WebView webView;
    private XRefreshView refreshView;
    /**
     * onCreate always replaces this: it picks the test gateway page for either of two test domains
     * and otherwise keeps this same production page.
     */
    private String cardUrl="https://www.cardservice.example/5/cardGuanjia/";
    /**
     * A bundled asset page that onReceivedError loads in place of a page that failed to load.
     */
    private final String errorUrl = "file:///android_asset/h5loadfail.html";
    private Handler handler = new Handler() {};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered on the host activity, so onDestroy must unregister the same
        // object from getActivity().
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralbemex.BC_CHANGECITY");
        filter.addAction("com.ralbemex.action_login_success");
        filter.addAction("com.ralbemex.action_logout");
        getActivity().registerReceiver(receiver, filter);
        // equals is called on the literals, so a null domain is handled and falls to the
        // production page like any unmatched domain.
        if ("http://test.gateway.example".equals(AppConfig.getInstance(getActivity()).getDomain())||"http://192.168.1.76:18085".equals(AppConfig.getInstance(getActivity()).getDomain())){
            cardUrl = "https://test.gateway.example/5/cardGuanjia/";
        }else {
            cardUrl = "https://www.cardservice.example/5/cardGuanjia/";
        }
    }
    /**
     * Runs on a city-change broadcast: it reloads the page through the refresh listener and shows
     * GpsConfig's current city name. It uses refreshView and locationView, so initViews must
     * already have run.
     */
    private void updateCity(){
        refreshView.startRefresh();
        locationView.setText(GpsConfig.getInstance(getActivity()).getCityName());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service, null);
        initViews(rootView);
        // Starts the first load through the refresh listener set in initViews.
        refreshView.startRefresh();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * webView is assigned and configured before the refresh listener is set, because onRefresh
     * calls webView.loadUrl.
     */
    private void initViews(View rootView){
		locationView = (TextView)rootView.findViewById(R.id.mainnew_citylocation);
		locationView.setOnClickListener(this);
		locationView.setText(GpsConfig.getInstance(getActivity()).getCityName());
		rootView.findViewById(R.id.mainnew_search).setOnClickListener(this);

        webView = (WebView)rootView.findViewById(R.id.fragment_service_webview);
        initWebView();
        refreshView = (XRefreshView) rootView.findViewById(R.id.refresh_view);
        // Only pull-down refresh is used; the load-more callback below stops the load-more state
        // after 2000 ms without loading anything.
        refreshView.setPullLoadEnable(false);
        refreshView.setPinnedTime(1000);
        refreshView.setXRefreshViewListener(new XRefreshView.RefreshListener() {
            @Override
            public void onRefresh() {
                webView.loadUrl(cardUrl);
            }
            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.stopLoadMore();
                    }
                },2000);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
        if (receiver!=null){
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Turns on JavaScript, DOM storage, the database, the app cache, form saving and geolocation,
     * and lets scripts open windows. LOAD_NO_CACHE makes each refresh fetch the page from the
     * network.
     */
    @SuppressLint("JavascriptInterface")
    private void initWebView(){
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        //支持双击和单击缩放
        webView.getSettings().setSupportZoom(true);
        //设置页面的排版方式 ：总是以一列的宽度来显示
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSaveFormData(true);
        // setDisplayZoomControls exists only from API 11. Newer devices get pinch zoom with the
        // on-screen buttons hidden, and older ones get no built-in zoom.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
        } else {
            webView.getSettings().setBuiltInZoomControls(false);
        }
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        //定位Webview
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.requestFocus();
        webView.setWebViewClient(new ServiceWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            //当window.open的时候，出来的界面是都会作为当前webView的子视图显示
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // 点击某个链接弹出的子窗口在当前页面内打开
                Utility.openNewWindowIn(webView, resultMsg);
                // Returning true obliges the app to send resultMsg with a WebView for the new
                // window. That is left to Utility.openNewWindowIn, which is given this same
                // webView.
                return true;
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                showAlert(message,result);
                // Returning true means the app owns the alert, and the page's script waits until
                // result is confirmed. showAlert does that when its dialog closes.
                return true;
            }
        });
        // Page scripts reach a JsBridge bound to the host activity through the global name
        // RalbemexAndroid.
        webView.addJavascriptInterface(new JsBridge(getActivity()), "RalbemexAndroid");
    }
    /**
     * result is confirmed from the dismiss listener rather than the button, so the page's alert
     * call returns however the dialog closes. A null result is skipped.
     */
    private void showAlert(String message,final JsResult result){
        AlertDialogHelper.Builder builder = new AlertDialogHelper.Builder(getActivity());
        builder.setTitle("温馨提示").setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialogHelper dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (result!=null){
                    result.confirm();
                }
            }
        });
        dialog.show();
    }
    @Override
    public void onTabRefresh(boolean refresh) {

    }

    @Override
    public void onClick(View view) {
        // Both screens start with FLAG_ACTIVITY_NEW_TASK. The city picker is started through the
        // activity and search through the fragment. Clicks on views with other ids do nothing.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        switch (view.getId()){
            case R.id.mainnew_citylocation:
                intent.setClass(getActivity(), CityPickerActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.mainnew_search:
                intent.setClass(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * A city-change broadcast updates the label and reloads the page. Login and logout broadcasts
     * only reload it. A null intent and other actions are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent!=null){
                if ("com.ralbemex.BC_CHANGECITY".equals(intent.getAction())){
                    updateCity();
                }else if ("com.ralbemex.action_login_success".equals(intent.getAction())
                        ||"com.ralbemex.action_logout".equals(intent.getAction())){
                    refreshView.startRefresh();
                }
            }
        }
    };
    class ServiceWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // mailto, geo and tel links and any URL ending in .apk are handed to the system
                // with ACTION_VIEW and are not loaded here. A null url passes the first check, but
                // the next startsWith throws, so the catch returns false.
                if ((url != null && url.startsWith("mailto:")) ||
                        url.startsWith("geo:") ||
                        url.startsWith("tel:") || url.endsWith(".apk")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                    return true;
                }else if (url.contains("live800.com")) {
                    Utility.openCustomerService(getActivity(),"");
                }
            }catch (Exception e){
                Log.e("FragmentService",e.toString());
            }
            return false;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            // Ends the pull indicator; this also runs when the error page finishes.
            refreshView.stopRefresh();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The indicator is stopped before the bundled error page replaces the failed one.
            refreshView.stopRefresh();
            webView.loadUrl(errorUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // cancel aborts the load on any certificate error, so such a page is not shown.
            handler.cancel();
        }
    }
}
