/*
 * Hosts a loan web page in a WebView inside a pull-to-refresh view, and each refresh reloads the
 * page URL. onCreate builds that URL from the fragment arguments, switches the host for test
 * domains and appends the package name and source. It also registers a receiver so that city
 * change, login and logout broadcasts start a refresh. LoanWebViewClient hands mail, map, phone
 * and APK links to other apps, stops the spinner when a page finishes and shows a bundled error
 * page when loading fails. Page alerts appear as app dialogs, and scripts can call a JsBridge
 * object.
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
import android.text.TextUtils;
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

import com.ralbemex.chazhengxin.R;
import com.ralbemex.ui.AlertDialogHelper;
import com.ralbemex.ui.refreshview.XRefreshView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.JsBridge;
import com.ralbemex.util.Utility;

public class FragmentLoan extends Fragment implements MainActivity.TabRefreshListener{

    private WebView webView;
    private XRefreshView refreshView;
    /**
     * Start page used when the arguments carry no URL.
     */
    private String url = "https://www.loanportal.example/5/dk/?qd=loanportal&xt=&wz=loan";
    /**
     * Bundled asset loaded in place of a page that failed to load.
     */
    private final String errorPageUrl = "file:///android_asset/h5loadfail.html";
    public FragmentLoan() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralbemex.BC_CHANGECITY");
        filter.addAction("com.ralbemex.action_login_success");
        filter.addAction("com.ralbemex.action_logout");
        // Registered on the host activity and unregistered in onDestroy, so the receiver lives as
        // long as the fragment rather than its view.
        getActivity().registerReceiver(networkReceiver, filter);
        if (getArguments() != null) {
            // A missing "key_fragment" entry yields null, and the check below restores the
            // default.
            url = getArguments().getString("key_fragment");
        }
        if (TextUtils.isEmpty(url)) {
            url = "https://www.loanportal.example/5/dk/?qd=loanportal&xt=&wz=loan";
        }
        // When the configured domain is either test server, the production host in the URL is
        // swapped for the test host.
        if ("http://test.loanportal.example".equals(AppConfig.getInstance(getActivity()).getDomain())  || "http://192.168.1.76:18085".equals(AppConfig.getInstance(getActivity()).getDomain())) {
            url = url.replace("www.loanportal.example", "test.loanportal.example");
        }
        // Appended with '&', so the URL needs an existing query string; "...?qd=x" becomes
        // "...?qd=x&bm=<package>&source=<source>".
        String addurl = "&bm=" + getActivity().getPackageName() + "&source=" + AppConfig.getInstance(getActivity()).getSource();
        url += addurl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loan, null);
        initViews(view);
        // The page is loaded only from the refresh listener's onRefresh, so this first refresh is
        // what brings in the first page.
        refreshView.startRefresh();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews(View view) {
        webView = (WebView) view.findViewById(R.id.fragment_loan_webview);
        initWebView();
        refreshView = (XRefreshView) view.findViewById(R.id.custom_view);
        // Pull-up loading is disabled; if onLoadMore is still called, it only stops the spinner
        // after 2 s.
        refreshView.setPullLoadEnable(false);
        refreshView.setPinnedTime(1000);
        refreshView.setXRefreshViewListener(new XRefreshView.RefreshListener() {
            @Override
            public void onRefresh() {
                webView.loadUrl(url);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.stopLoadMore();
                    }
                }, 2000);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
        if (networkReceiver != null) {
            getActivity().unregisterReceiver(networkReceiver);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        // JavaScript is turned on so the page scripts and the JsBridge interface can run.
        webView.getSettings().setJavaScriptEnabled(true);// 设置WebView属性,运行执行
        // js脚本
        webView.getSettings().setAppCacheEnabled(true); // 设置缓存运行
        webView.getSettings().setSupportZoom(true); // 支持缩放
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 排序方式
        webView.getSettings().setSupportMultipleWindows(true); // 允许支持多窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDatabaseEnabled(true); // 数据库存储API是否可用
        webView.getSettings().setDomStorageEnabled(true); // 是否启用 DOM storage API
        webView.getSettings().setSaveFormData(true); // 是否保存表单数据
        // From Honeycomb on, pinch zoom is enabled but the on-screen zoom buttons are hidden;
        // older versions turn built-in zoom off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
        } else {
            webView.getSettings().setBuiltInZoomControls(false);
        }
        webView.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setGeolocationEnabled(true);
        // Caching is turned off, so every refresh fetches the page again from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.requestFocus();

        webView.setWebViewClient(new LoanWebViewClient());// 设置WebViewClient类
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // Windows the page opens go through Utility.openNewWindowIn with the window
                // message; returning true tells WebView the request has been handled.
                Utility.openNewWindowIn(webView, resultMsg);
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
        public boolean onJsAlert(WebView view, String url, String message,
                    JsResult result) {
            // Returning true takes over the alert; showJsAlert confirms the JsResult later so the
            // page script can continue.
            showJsAlert(message, result);
            return true;
            }
        });
        // Page scripts reach the JsBridge object under the name RalbemexAndroid.
        webView.addJavascriptInterface(new JsBridge(getActivity()), "RalbemexAndroid");
    }

    class LoanWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // Mail, map and phone schemes and APK links go to an external app through
                // ACTION_VIEW, and the WebView does not load them.
                if ((url != null && url.startsWith("mailto:"))
                                || url.startsWith("geo:")
                                || url.startsWith("tel:")
                                || url.endsWith(".apk")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                }
                // URLs containing this host open customer service, but the method still returns
                // false, so the WebView loads them too.
                if (url.contains("live800.com")) {
                    Utility.openCustomerService(getActivity(), "");
                }
            } catch (Exception ex) {
                // A failure here, such as no app handling the intent, is only logged, and the
                // WebView then loads the URL itself.
                Log.e("FragmentLoan", ex.toString());
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            refreshView.stopRefresh();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                        String description, String failingUrl) {
            refreshView.stopRefresh();
            // Stops the spinner and replaces the failed page with the bundled error page.
            webView.loadUrl(errorPageUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Pages with certificate errors are cancelled and not shown.
            handler.cancel();
        }
    }

    /**
     * The JsResult is confirmed in onDismiss, which covers both the button and a touch outside the
     * dialog; until it is confirmed, the page's alert call stays blocked.
     */
    private void showJsAlert(String message, final JsResult result) {
        AlertDialogHelper.Builder builder = new AlertDialogHelper.Builder(
                getActivity());
        builder.setTitle("温馨提示").setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialogHelper dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // The dialog's dismiss listener is the only place where the result is confirmed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (result != null) {
                    result.confirm();
                }
            }
        });
        dialog.show();
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // All three registered actions lead to the same refresh, which reloads the page with
            // the same URL.
            if (intent != null) {
                if ("com.ralbemex.BC_CHANGECITY".equals(intent
                        .getAction())) {
                    refreshView.startRefresh();
                } else if ("com.ralbemex.action_login_success".equals(intent.getAction()) || "com.ralbemex.action_logout".equals(intent.getAction())) {
                    refreshView.startRefresh();
                }
            }
        }
    };

        /**
         * A tab refresh requested by MainActivity does nothing here.
         */
        @Override
        public void onTabRefresh(boolean isRefresh) {

        }
}
