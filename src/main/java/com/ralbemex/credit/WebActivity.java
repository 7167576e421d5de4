/*
 * Hosts one web page in a WebView under a native header bar and turns page events into native
 * dialogs, pickers and system intents. onCreate reads the launch extras into fields, builds the
 * header, configures the WebView with a page client, a chrome client, a download listener and a
 * JavaScript bridge, can seed cookies, and then loads url. Photos reach the page by two routes.
 * Bridge calls start the camera or gallery with UPLOAD_IMG_PIC, and the result is scaled and
 * Base64-encoded on a worker thread, then handed to handler, which injects it through a
 * javascript: URL. A page file input goes through onShowFileChooser with
 * PICK_PICTURE_FROM_PICK_LOLLIPOP and answers the stored callback. Leaving through header back,
 * close or the back key can show an exit survey chosen by applyCardType, which may write or update
 * an apply record and post on EventBus. A receiver reloads the page on login or logout and is
 * unregistered in onDestroy.
 */
package com.ralbemex.credit;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ApplyCardRecordData;
import com.ralbemex.data.OpenCardDetailData;
import com.ralbemex.database.ApplyRecordDao;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.BitmapScaler;
import com.ralbemex.util.JsBridge;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.ContentLoadingSmoothProgressBar;
import com.ralbemex.ui.AlertDialogHelper;
import com.ralbemex.ui.ListPopup;
import com.ralbemex.ui.SingleChoiceDialog;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Implements View.OnClickListener so that one onClick switch handles the header back, close and
 * share views wired in initHeader.
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult and sorted in onActivityResult:
     * UPLOAD_IMG_PIC feeds the bridge photo flow and PICK_PICTURE_FROM_PICK_LOLLIPOP feeds the
     * page's file chooser; the two must stay distinct.
     */
    private static final int UPLOAD_IMG_PIC = 4097;
    private static final int PICK_PICTURE_FROM_PICK_LOLLIPOP = 8193;
    /**
     * The Message.what that handler recognises for a finished photo encoding; it shares a numeric
     * space only with handler messages, not with request codes.
     */
    private static final int UPLOAD_PAYLOAD_RECIEVED = 4098;

    private WebView webView;//页面视图
    private TextView titleView;
    /**
     * title starts as the launch extra, is overwritten by onReceivedTitle, and on share is re-read
     * from the header text; applyCardType selects the exit-survey branch in handleCloseAction.
     */
    private String title, url, applyCardType, guangfangQueryId;
    private String shareLogUrl, shareContent;
    /**
     * Written by the download thread started in readIntentExtras and read when share is tapped; it
     * stays null until that download finishes or if no logo URL was given.
     */
    private Bitmap shareBitmap;
    private int shareType;
    /**
     * Set by every bridge photo call and copied into the payload when the image is encoded; an
     * empty key makes the page receive onReceivePhoto instead of onReceivePhotoWithKey.
     */
    private String imageKey;
    private ContentLoadingSmoothProgressBar progressBar;
    /**
     * Bundled asset page that onReceivedError loads in place of any page that fails.
     */
    private final String errorPageUrl = "file:///android_asset/h5loadfailCR.html";

    private boolean needToken = false;
    private boolean needExtendInfo = false;
    /**
     * The launch extra is read into this flag, but initHeader then recomputes it from shareType
     * alone.
     */
    private boolean showShare = true;
    private boolean showOnlyClose = false;
    /**
     * Appended to the cookie string exactly as it arrives, so the extra must already be in cookie
     * syntax.
     */
    private String extendInfo;
    private String[] applyCardFeedItems;
    private String[] o2oFeedItems;
    private String[] guangfangQueryItems;
    private ListPopup popupMenu;
    private AlertDialogHelper serviceDialog;
    private View rootView;
    private OpenCardDetailData applyCardData;

    /**
     * Built once in onCreate and re-applied by syncCookies whenever the cookie for url is found
     * empty during loading.
     */
    private StringBuilder cookieBuffer = new StringBuilder();
    private View closeButton;
    /**
     * Created lazily by showPickPictureDialog and reused; pickRequestCode decides which flow each
     * selection serves.
     */
    Dialog photoPickerDialog;
    private int pickRequestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept because the survey's customer-service ListPopup uses it as its
        // anchor.
        rootView = View.inflate(this, R.layout.activity_web, null);
        setContentView(rootView);

        // The order of entries in these arrays is the order of the survey choices, and
        // handleCloseAction acts on each choice by position.
        applyCardFeedItems = getResources().getStringArray(R.array.apply_card_feed_list);
        o2oFeedItems = getResources().getStringArray(R.array.apply_card_o2o_feed_list);
        guangfangQueryItems = getResources().getStringArray(R.array.apply_card_guangwang_query_feed_list);


        // Must run before initHeader and before loadUrl, since both read title, url,
        // showOnlyClose, shareType and the cookie flags set here.
        readIntentExtras(getIntent());

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralbemex.action_login_success");
        filter.addAction("com.ralbemex.action_logout");
        // Registered for the whole activity life; onDestroy unregisters it.
        registerReceiver(loginReceiver, filter);

        initHeader();


        webView = (WebView) findViewById(R.id.alipay_web_view);
        progressBar = (ContentLoadingSmoothProgressBar) findViewById(R.id.progress_bar);
        // Stays visible until onProgressChanged reports 100.
        progressBar.setVisibility(View.VISIBLE);
        //WebView加载web资源

        webView.getSettings().setJavaScriptEnabled(true);
        // The storage settings let page scripts use DOM storage and databases, while LOAD_NO_CACHE
        // below still makes every load fetch from the network.
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Multiple-window support routes window.open and target=_blank to onCreateWindow instead
        // of navigating in place.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSaveFormData(true);
        // On Honeycomb and later, pinch zoom works but the on-screen zoom buttons are hidden;
        // older releases get no built-in zoom.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
        } else {
            webView.getSettings().setBuiltInZoomControls(false);
        }
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setGeolocationEnabled(true);
        webView.requestFocus();
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {

            // Hands the new-window message to Utility.openNewWindowIn with the main WebView;
            // returning true tells WebView that a window was supplied.
            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                Utility.openNewWindowIn(webView, resultMsg);
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // The page's origin gets the location only once the user allows it.
                AlertDialogHelper.Builder builder = new AlertDialogHelper.Builder(WebActivity.this);
                builder.setMessage(origin + " 请求获取您的位置");
                // The third invoke argument is false on both buttons, so the choice is not
                // remembered and the origin is asked again on its next request.
                builder.setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, true, false);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Any value below 100 shows the bar again, so a redirect or new navigation brings
                // it back after it was hidden.
                if (newProgress == 100) {
                    progressBar.hide();
                } else {
                    progressBar.show();
                }
                // When login cookies are wanted and the cookie for url is empty at this point, the
                // buffer is written again; exceptions from CookieManager are ignored so a progress
                // update never fails.
                if ((needExtendInfo || needToken)) {
                    try {
                        CookieManager cookieManager = CookieManager.getInstance();
                        String cookie = cookieManager.getCookie(url);
                        if (TextUtils.isEmpty(cookie)) {
                            syncCookies();
                        }
                    } catch (Exception e) {
                    }
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String t) {
                super.onReceivedTitle(view, t);
                // Only the field changes; the header view keeps the text set in initHeader.
                title = t;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                showAlertDialog(message, result);
                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                fileChooserCallback = filePathCallback;
                openPhotoPicker("");
                return true;
            }
        });

        initDownloadListener();
        // Page scripts reach PageJsBridge as the global object named here; only its
        // @JavascriptInterface methods are callable.
        webView.addJavascriptInterface(new PageJsBridge(this), "RalbemexAndroid");

        // All existing cookies are removed first, so the page starts with only what the buffer
        // holds, for example "&TOKEN=T&APPID=A&ALLEDN" for token T and app id A, with extendInfo
        // appended after it when requested.
        if (needExtendInfo || needToken) {
            cookieBuffer = new StringBuilder();
            //删除老cookie
            CookieManager.getInstance().removeAllCookie();

            // The token part is added only when a token is stored, so without login only
            // extendInfo, if requested, is set.
            if (needToken && !TextUtils.isEmpty(AppConfig.getInstance(this).getAtlToken())) {
                cookieBuffer.append("&TOKEN=").append(AppConfig.getInstance(this).getAtlToken())
                        .append("&APPID=").append(AppConfig.getInstance(this).getAtlAppId()).append("&ALLEDN");
            }
            if (needExtendInfo) {
                cookieBuffer.append(extendInfo);
            }
            syncCookies();
        }
        webView.loadUrl(url);

    }

    /**
     * Opens the bottom camera-or-gallery dialog under the file-chooser request code, so the result
     * goes to fileChooserCallback.
     */
    private void openPhotoPicker(String key) {
        showPickPictureDialog(PICK_PICTURE_FROM_PICK_LOLLIPOP);
    }

    //页面单点登录
    private void syncCookies() {
        // An empty buffer writes nothing, so pages opened without the token or extend flags keep
        // no injected cookie.
        if (!TextUtils.isEmpty(cookieBuffer.toString())) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setCookie(url, cookieBuffer.toString());
        }
    }

    /**
     * A null intent keeps the field defaults, such as showShare true and shareType left at 0
     * rather than the -1 that getIntExtra would give for a missing extra.
     */
    private void readIntentExtras(Intent data) {
        if (data != null) {
            title = data.getStringExtra("WEBPAGE_TITLE");
            url = data.getStringExtra("WEBPAGE_URL");
            needToken = data.getBooleanExtra("WEBPAGE_NEEDTOKEN", false);
            needExtendInfo = data.getBooleanExtra("WEBPAGE_NEEDEXTENDINFO", false);
            showShare = data.getBooleanExtra("WEBPAGE_SHOWSHARE", true);
            showOnlyClose = data.getBooleanExtra("WEBPAGE_SHOWONLYCLOSE", false);
            extendInfo = data.getStringExtra("WEBPAGE_EXTENDINFO");
            applyCardType = data.getStringExtra("IS_APPLYCARD");
            shareLogUrl = data.getStringExtra("SHARE_LOG_URL");
            shareContent = data.getStringExtra("SHARE_CONTENT");
            shareType = data.getIntExtra(Utility.SHARE_TYPE_KEY, -1);
            guangfangQueryId = data.getStringExtra("GUANGFANG_QUERY_APPLYID");
            applyCardData = (OpenCardDetailData) data.getSerializableExtra("APPLYCARD_DATA");

            // The share logo is downloaded on a plain thread, named by the current time in
            // milliseconds; tapping share before the download ends passes a null bitmap.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(shareLogUrl)) {
                        shareBitmap = Utility.downloadAndDecodeBitmap(WebActivity.this, System.currentTimeMillis() + "", shareLogUrl);
                    }
                }
            }).start();
        }
    }

    private void initHeader() {

        titleView = (TextView) findViewById(R.id.header_title);
        titleView.setVisibility(View.VISIBLE);
        // Falls back to the app name when no title was passed, then shrinks the text so long
        // titles fit the header.
        if (TextUtils.isEmpty(title)) {
            titleView.setText(getString(R.string.app_name));
        } else {

            titleView.setText(title);
        }
        Utility.shrinkTextToFit(this, titleView);
        titleView.setOnClickListener(this);

        View back = findViewById(R.id.header_back);
        back.setOnClickListener(this);
        // Hiding back leaves the close button as the only way out besides the hardware back key.
        if (showOnlyClose) {
            back.setVisibility(View.GONE);
        } else {
            back.setVisibility(View.VISIBLE);
        }
        closeButton = findViewById(R.id.header_close);
        closeButton.setOnClickListener(this);

        View menuBtn = findViewById(R.id.header_share);
        menuBtn.setOnClickListener(this);
        // Only the three listed share types show the button; any other value, including the
        // default when no type was passed, hides it whatever the showShare extra said.
        if (shareType == Utility.SHARE_TYPE_FIRST || shareType == Utility.SHARE_TYPE_FOURTH || shareType == Utility.SHARE_TYPE_THIRD) {
            showShare = true;
        } else {
            showShare = false;
        }
        if (showShare) {

            // INVISIBLE rather than GONE keeps the button's space, so the title stays centred
            // whether or not share is offered.
            if (Utility.isCreditApp(this)) {
                menuBtn.setVisibility(View.VISIBLE);
            } else {
                menuBtn.setVisibility(View.INVISIBLE);
            }
        } else {
            menuBtn.setVisibility(View.INVISIBLE);
        }

    }

    private void initDownloadListener() {
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Only package-archive downloads are sent to the browser; downloads of any other
                // MIME type start no action.
                if (mimetype.equals("application/vnd.android.package-archive")) {
                    Utility.openInBrowser(WebActivity.this, url);
                }
            }
        });
    }

    class PageWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if ((url != null && url.startsWith("mailto:")) || url.startsWith("geo:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.endsWith(".apk")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.contains("live800.com")) {
                    Utility.openCustomerService(WebActivity.this, "");
                }
            } catch (Exception e) {
                Log.e("WebActivity", e.toString());
            }

            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling on every SSL error means such a page is never shown, and WebView treats
            // it as a failed load.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Replaces any failed load with the bundled error page.
            webView.loadUrl(errorPageUrl);
        }
    }

    /**
     * Bridge methods run on a WebView binder thread, not the main thread, so those that touch the
     * WebView or show a dialog post to it.
     */
    private class PageJsBridge extends JsBridge {

        public PageJsBridge(Context context) {
            super(context);
        }

        @JavascriptInterface
        public void jsCallClose() {
            WebActivity.this.finish();
        }

        @JavascriptInterface
        public void jsCallGoBack() {
            // canGoBack and goBack must run on the UI thread, hence the post; with no history the
            // activity closes.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        WebActivity.this.finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void jsCallPicImgLib() {
            openGallery(UPLOAD_IMG_PIC);
            imageKey = "";
        }

        @JavascriptInterface
        public void jsCallCamera() {
            openCamera(UPLOAD_IMG_PIC);
            imageKey = "";
        }

        @JavascriptInterface
        public void jsCallCameraOrLib() {
            // Posted because a dialog cannot be built on the binder thread; the dialog remembers
            // UPLOAD_IMG_PIC as its request code.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    showPickPictureDialog(UPLOAD_IMG_PIC);
                }
            });
            imageKey = "";
        }

        @JavascriptInterface
        public void jsCallPicImgLibWithKey(String key) {
            openGallery(UPLOAD_IMG_PIC);
            imageKey = key;
        }

        @JavascriptInterface
        public void jsCallCameraWithKey(String key) {
            openCamera(UPLOAD_IMG_PIC);
            imageKey = key;
        }

        @JavascriptInterface
        public void jsCallCameraOrLibWithKey(String key) {
            // jsCallCameraOrLib clears imageKey first, so the key must be assigned afterwards to
            // survive.
            jsCallCameraOrLib();
            imageKey = key;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.header_back:
                // Page history is used first; with no history, a page on the bank-apply path
                // closes directly and any other page goes through handleCloseAction.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    if (!TextUtils.isEmpty(url) && !url.contains("www.yixiang.example/bankapply")) {
                        handleCloseAction();
                    } else {
                        finish();
                    }
                }
                break;

            case R.id.header_close:
                // A set applyCardType that is not one of the three survey types closes at once;
                // otherwise the same URL test as header back decides between the survey and
                // finishing.
                if (!TextUtils.isEmpty(applyCardType) && !"IS_APPLYCARD_GUANGFANG".equals(applyCardType)
                        && !"IS_APPLYCARD_GUANGFANG_QUERY".equals(applyCardType)
                        && !"IS_APPLYCARD_O2O".equals(applyCardType)) {
                    finish();
                } else {

                    if (!TextUtils.isEmpty(url) && !url.contains("www.yixiang.example/bankapply")) {
                        handleCloseAction();
                    } else {
                        finish();
                    }
                }

                break;

            case R.id.header_share:
                // The title shared is whatever the header shows, not the title last reported by
                // the page.
                title = titleView.getText().toString().trim();
                //分享出去
                int appMgr = Utility.getMetaDataIntOrDefault(this, "APPMGR", 0);
                String mgr;
                String desc;
                if (appMgr == 0) {
                    mgr = "【飞鸟卡包】";
                    desc = "只做你的私人卡管家！";
                } else if (20001 == appMgr) {
                    mgr = "【飞鸟信誉】";
                    desc = "点滴信用，贵在积累";
                } else if (10001 == appMgr) {
                    mgr = "【飞鸟理财】";
                    desc = "链接更大的财富世界";
                } else {
                    mgr = "易享";
                    desc = "易享、乐生活";
                }

                Utility.showShareDialog(shareType, this, title, TextUtils.isEmpty(shareContent) ? (mgr + desc) : shareContent, url, shareBitmap);

                break;

        }

    }

    /**
     * Both actions reload the current page, so it picks up the new session state; webView is
     * null-checked because a broadcast can in principle arrive before onCreate assigns it.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            if (data != null && ("com.ralbemex.action_login_success"
                    .equals(data.getAction()) || "com.ralbemex.action_logout"
                    .equals(data.getAction()))) {
                if (webView != null) {
                    webView.reload();
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks page history; with none, a set applyCardType routes through
        // handleCloseAction and consumes the key, and otherwise the default handling closes the
        // activity; unlike header back, no URL test is made here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();// 返回前一个页面
                return true;
            } else {
                if (!TextUtils.isEmpty(applyCardType)) {
                    handleCloseAction();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleCloseAction() {
        // Each survey branch acts on the position chosen in the dialog: 0 saves a record and
        // finishes, 1 opens the card list, 2 offers customer service, 4 finishes; any other
        // position does nothing in these two branches.
        if ("IS_APPLYCARD_GUANGFANG".equals(applyCardType)) {
            List<String> items = Arrays.asList(applyCardFeedItems);
            SingleChoiceDialog dialog = new SingleChoiceDialog(WebActivity.this, "表走!你真的狠心离开吗~", new SingleChoiceDialog.OnChoiceSelectedListener() {

                @Override
                public void onChoiceSelected(int pos) {
                    Log.i("feedback", "pos=" + pos);
                    switch (pos) {
                        case 0:
                            // The record is built only when card data came with the intent; the
                            // apply id is the current time in milliseconds, the status is "0" with
                            // a pending description, and the date text has a leading space from
                            // the pattern.
                            if (applyCardData != null) {
                                ApplyRecordDao dao = ApplyRecordDao.getInstance(WebActivity.this);
                                ApplyCardRecordData data = new ApplyCardRecordData();
                                data.setCardId(applyCardData.getIcardid());
                                data.setApplyDate(new SimpleDateFormat(" yyyy-MM-dd").format(new Date()));
                                data.setCardImageUrl(applyCardData.getCcardimg());
                                data.setCardTitle(applyCardData.getCcardname());
                                data.setBankId(applyCardData.getBankId());
                                data.setApplyStatusDesc("审核中");
                                data.setApplyId(System.currentTimeMillis() + "");
                                data.setApplyStatus("0");

                                // A broadcast and the EventBus event are sent only when the insert
                                // reports a positive result; the activity finishes either way.
                                if (dao.insertRecord(data, "1") > 0) {
                                    sendBroadcast(new Intent("have_new_apply"));
                                    EventBus.getDefault().post("0");
                                }
                            }
                            WebActivity.this.finish();
                            break;
                        case 1:
                            Intent intent = new Intent(WebActivity.this,
                                    OpenCardListActivity.class);
                            intent.putExtra("bankId", "");
                            // Opens the card list for a result with an empty bank id, then calls
                            // finishAllButMain.
                            startActivityForResult(intent, 101);
                            finishAllButMain();
                            break;
                        case 2:
                            ArrayList<String> menuItems = new ArrayList<>();
                            menuItems.add("在线客服");
                            menuItems.add("电话客服");
                            // The popup is kept in a field so that its own listener can dismiss it
                            // after handling the choice.
                            popupMenu = new ListPopup(WebActivity.this,
                                    null, menuItems, new ListPopup.OnItemSelectListener() {
                                @Override
                                public void onItemSelected(int pos, String text) {
                                    if (pos == 0) {
                                        Utility.openCustomerService(WebActivity.this, "");
                                    } else {
                                        showServiceDialog(WebActivity.this);
                                    }
                                    popupMenu.dismiss();
                                }
                            });
                            popupMenu.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                            break;
                        case 4:
                            WebActivity.this.finish();
                            break;
                    }
                }
            });
            dialog.setItems(items);
            dialog.toggleDialog();
        } else if ("IS_APPLYCARD_O2O".equals(applyCardType)) {
            List<String> items = Arrays.asList(o2oFeedItems);
            SingleChoiceDialog dialog = new SingleChoiceDialog(WebActivity.this, "表走!你真的狠心离开吗~", new SingleChoiceDialog.OnChoiceSelectedListener() {

                @Override
                public void onChoiceSelected(int pos) {
                    switch (pos) {
                        // The O2O record uses fixed values, with apply id "0000" and type "2",
                        // instead of card data.
                        case 0:
                            //保存记录
                            if (applyCardData != null) {
                                ApplyRecordDao dao = ApplyRecordDao.getInstance(WebActivity.this);
                                ApplyCardRecordData data = new ApplyCardRecordData();
                                data.setApplyDate(new SimpleDateFormat(" yyyy-MM-dd").format(new Date()));
                                data.setCardTitle("预约办卡");
                                data.setApplyStatusDesc("审核中");
                                data.setApplyId("0000");
                                data.setApplytype("2");
                                data.setApplyStatus("0");

                                // existsRecord runs first and short-circuits, so a matching record
                                // is never inserted twice and no duplicate broadcast is sent.
                                if (!dao.existsRecord(data) && dao.insertRecord(data, "2") > 0) {
                                    sendBroadcast(new Intent("have_new_apply"));
                                    EventBus.getDefault().post("0");
                                }
                            }

                            WebActivity.this.finish();
                            break;
                        case 1:
                            Intent intent = new Intent(WebActivity.this,
                                    OpenCardListActivity.class);
                            intent.putExtra("bankId", "");
                            startActivityForResult(intent, 101);
                            finishAllButMain();
                            break;
                        case 2:
                            ArrayList<String> menuItems = new ArrayList<>();
                            menuItems.add("在线客服");
                            menuItems.add("电话客服");
                            // This popup is not kept in a field, and its listener does not dismiss
                            // it after a choice.
                            new ListPopup(WebActivity.this,
                                    null, menuItems, new ListPopup.OnItemSelectListener() {
                                @Override
                                public void onItemSelected(int pos, String text) {
                                    if (pos == 0) {
                                        Utility.openCustomerService(WebActivity.this, "");
                                    } else {
                                        showServiceDialog(WebActivity.this);
                                    }
                                }
                            }).showAtLocation(rootView, Gravity.CENTER, 0, 0);
                            break;

                        case 4:
                            WebActivity.this.finish();
                            break;
                    }
                }
            });
            dialog.setItems(items);
            dialog.toggleDialog();
        } else if ("IS_APPLYCARD_GUANGFANG_QUERY".equals(applyCardType)) {
            // With an empty url the activity just closes; on the bank-apply path it also closes;
            // on any other page it asks how the query turned out.
            if(TextUtils.isEmpty(url)){
                finish();
            }else if(!url.contains("yixiang.example/bankapply")){
                List<String> items = Arrays.asList(guangfangQueryItems);
                SingleChoiceDialog dialog = new SingleChoiceDialog(WebActivity.this, "客官!查询结果如何~", new SingleChoiceDialog.OnChoiceSelectedListener() {

                    @Override
                    public void onChoiceSelected(int pos) {
                        // Choice positions map to stored status codes: 0 gives "1" (pass), 1 gives
                        // "2", 2 gives "0", and any other gives "3"; for example choosing position
                        // 1 stores status "2" with the not-passed text.
                        ApplyRecordDao dao = ApplyRecordDao.getInstance(WebActivity.this);
                        if (!TextUtils.isEmpty(guangfangQueryId)) {
                            ApplyCardRecordData data = dao.findRecord(guangfangQueryId);
                            String title;
                            String status;
                            if (pos == 0) {
                                title = getResources().getString(R.string.apply_recoder_pass);
                                status = "1";
                            } else if (pos == 1) {
                                title = getResources().getString(R.string.apply_recoder_not_pass);
                                status = "2";
                            } else if (pos == 2) {
                                title = getResources().getString(R.string.apply_recoder_ing);
                                status = "0";
                            } else {
                                title = getResources().getString(R.string.apply_recoder_no_recoder);
                                status = "3";
                            }
                            // Marks the record as queried and writes it back under its own apply
                            // type; with an empty query id no record is touched, but the event is
                            // still posted and the activity closes.
                            data.setHaveQuered(1);
                            data.setApplyStatusDesc(title);
                            data.setApplyStatus(status);
                            dao.updateRecord(data, data.getApplytype());
                        }
                        EventBus.getDefault().post("0");
                        WebActivity.this.finish();
                    }
                });
                dialog.setItems(items);
                dialog.toggleDialog();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Built once and cached, so the phone number is read only on the first call; a second call
     * while the dialog is showing does not show it again.
     */
    public void showServiceDialog(Context context) {
        final String phone;
        if (serviceDialog == null) {
            phone = Utility.getServicePhone(context);
            AlertDialogHelper.Builder builder = new AlertDialogHelper.Builder(context);
            builder.setMessage("是否拨打客服电话：" + phone);
            builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The number is captured when the dialog is built and is reused for every
                    // later call.
                    Utility.callPhone(context, phone);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            serviceDialog = builder.create();
        }
        if (!serviceDialog.isShowing()) {
            serviceDialog.show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // WebView.destroy runs after super.onDestroy; the last upload bitmap is recycled if one is
        // still held, and the receiver registered in onCreate is released.
        webView.destroy();
        if (uploadBitmap != null) {
            uploadBitmap.recycle();
        }
        if (loginReceiver != null) unregisterReceiver(loginReceiver);
    }

    private void showAlertDialog(String message, final JsResult result) {
        // The back key cannot cancel this dialog, but a touch outside it can.
        AlertDialogHelper.Builder builder = new AlertDialogHelper.Builder(this);
        builder.setTitle("温馨提示")
                .setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialogHelper alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        // Confirming in the dismiss listener answers the script on every path (button, outside
        // touch), so the page's alert call always returns.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (result != null)
                    result.confirm();
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {

        // 文件选择被取消时也要回调空结果，否则网页无法再次选择文件
        if (resultCode == RESULT_CANCELED && requestCode != PICK_PICTURE_FROM_PICK_LOLLIPOP) return;

        // Past the early return, a cancelled result can only be the file-chooser code, which is
        // passed on so the page callback still gets answered.
        switch (requestCode) {
            case UPLOAD_IMG_PIC:
                uploadImgFromSysPhotos(resultCode, data);
                break;
            case PICK_PICTURE_FROM_PICK_LOLLIPOP:
                // The array callback wins when both are set; uploadCallback receives a single URI,
                // or null when the pick was cancelled or returned no data.
                if (uploadCallback != null || fileChooserCallback != null) {
                    Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                    if (fileChooserCallback != null) {
                        handleFileChooserResult(requestCode, resultCode, data);
                    } else if (uploadCallback != null) {
                        uploadCallback.onReceiveValue(result);
                        uploadCallback = null;
                    }
                }
                break;


        }

    }

    /**
     * Each stored callback must get exactly one onReceiveValue and then be cleared, since the page
     * cannot open another chooser while one is pending.
     */
    private ValueCallback<Uri[]> fileChooserCallback;
    private ValueCallback<Uri> uploadCallback;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        // A result under another request code, or with no callback waiting, is dropped.
        if (requestCode != PICK_PICTURE_FROM_PICK_LOLLIPOP) return;
        if (fileChooserCallback == null) return;
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            // A camera answers with no intent or with one that carries no picture: the photo is
            // in the temp file it was given.
            if (intent == null || intent.getDataString() == null && intent.getClipData() == null) {
                // Falls back to the temp file name that openCamera gave the camera as its output.
                File picDir = getPhotoDirectory();
                File tempPic = new File(picDir, "webpictemp.jpg");
                if (tempPic != null) {
                    results = new Uri[]{Uri.fromFile(tempPic)};
                }
            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // A multi-select answer fills one URI per clip item; a data string, when present,
                // then replaces that array with its single URI.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // A cancelled or failed pick leaves results null, which tells the page that nothing was
        // chosen.
        fileChooserCallback.onReceiveValue(results);
        fileChooserCallback = null;
    }

    /**
     * uploadBitmap and uploadUri are shared between the UI thread, which sets the URI, and the
     * encoding thread, which loads, scales and recycles the bitmap.
     */
    private Bitmap uploadBitmap;
    private Uri uploadUri;
    /**
     * Created on the main thread while the activity is built, so handleMessage runs there; any
     * message dismisses the loading dialog before dispatch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissLoadingDialog();
            switch (msg.what) {
                case UPLOAD_PAYLOAD_RECIEVED:
                    final UploadPayload payload = (UploadPayload) msg.obj;
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null) {
                                if (!TextUtils.isEmpty(payload.getKey())) {
                                    // A non-empty key is escaped into a JS string literal; the
                                    // Base64 text is placed directly between quotes, since Base64
                                    // output has no quote characters.
                                    webView.loadUrl("javascript:onReceivePhotoWithKey(" + toJsStringLiteral(payload.getKey()) + ",'" + payload.getBase64() + "')");
                                } else {
                                    webView.loadUrl("javascript:onReceivePhoto('" + payload.getBase64() + "')");
                                }

                            }
                        }
                    });
                    break;
            }
        }
    };

    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    @JavascriptInterface
    private void uploadImgFromSysPhotos(int resultCode, Intent intent) {
        try {
            uploadUri = null;
            if (intent == null || intent.getData() == null) {
                File picDir = getPhotoDirectory();
                File tempPic = new File(picDir, "webpictemp.jpg");
                if (tempPic != null) {
                    uploadUri = Uri.fromFile(tempPic);
                }
            } else {
                uploadUri = intent.getData();
            }

            if (uploadUri != null) {
                // The previous upload bitmap is recycled before a new one is loaded from the URI.
                if (uploadBitmap != null) {
                    uploadBitmap.recycle();
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            UploadPayload payload = new UploadPayload();
                            payload.setKey(imageKey);
                            uploadBitmap = MediaStore.Images.Media.getBitmap(WebActivity.this.getContentResolver(), uploadUri);
                            // The decoded image is passed to BitmapScaler with 1024 by 1024 as its
                            // limits before JPEG and Base64 encoding.
                            uploadBitmap = BitmapScaler.scaleBitmap(uploadBitmap, 1024.0F, 1024.0F);
                            String base64 = Base64.encodeToString(bitmapToJpegBytes(uploadBitmap), Base64.DEFAULT);
                            payload.setBase64(base64);
                            Message msg = handler.obtainMessage(UPLOAD_PAYLOAD_RECIEVED);
                            msg.what = UPLOAD_PAYLOAD_RECIEVED;
                            msg.obj = payload;
                            handler.sendMessage(msg);
                            // Recycled after sending, since the payload carries only the Base64
                            // string.
                            if (uploadBitmap != null) {
                                uploadBitmap.recycle();
                            }
                        } catch (Exception e) {
                            // On failure no message is sent to handler.
                            showToast("图片转换失败");
                        }
                    }
                }).start();
                showDefaultLoadingDialog();
            } else {
                showToast("未获取到图片");
            }
        } catch (Exception e) {

        }

    }

    public byte[] bitmapToJpegBytes(Bitmap bitmap) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG quality; closing a ByteArrayOutputStream has no effect,
        // and toByteArray still returns the written bytes afterwards.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);// 将位图压缩为JPEG写入内存流
        outStream.flush();
        outStream.close();
        return outStream.toByteArray();
    }

    private void openGallery(int pickPictureByPick) {
        // ACTION_PICK over external images; the resolveActivity check avoids starting an intent
        // that no app can handle and shows a toast instead.
        Intent openAlbumIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        openAlbumIntent.setType("image/*");
        if (openAlbumIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(openAlbumIntent, pickPictureByPick);
        } else {
            showToast("无法打开图库");
        }
    }

    private void openCamera(int pickPictureByPick) {
        // The camera is told to write to one fixed temp file, overwritten by each shot, which is
        // why both result readers fall back to that same file name.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File picDir = getPhotoDirectory();
        File tempPic = new File(picDir, "webpictemp.jpg");
        if (tempPic != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempPic));
        }
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, pickPictureByPick);
        } else {
            showToast("无法打开相机应用");
        }
    }

    /**
     * Returns null when external storage is not mounted; on Froyo and later it is the public DCIM
     * folder, and before that a fixed folder under the storage root, created if missing.
     */
    private File getPhotoDirectory() {
        File photoDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                photoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            } else {
                String dcim = "/data/com.caiyi.lottery/";
                File sdfile = new File(Environment.getExternalStorageDirectory() + dcim);
                if (!sdfile.exists()) {
                    sdfile.mkdirs();
                }
                photoDir = sdfile;
            }
        }
        return photoDir;
    }

    private void showPickPictureDialog(final int requestCode) {
        // 对话框只创建一次，请求码每次更新
        pickRequestCode = requestCode;
        // Listeners read the pickRequestCode field at click time rather than the requestCode
        // argument, so the reused dialog serves whichever flow opened it last.
        if (photoPickerDialog == null) {
            photoPickerDialog = new Dialog(this, R.style.takepicturedialog);
            photoPickerDialog.getWindow().setGravity(Gravity.BOTTOM);
            View dialogView = LayoutInflater.from(this).inflate(
                    R.layout.dialog_pick_picture, null);
            photoPickerDialog.setContentView(dialogView);
            photoPickerDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView takepicture = (TextView) dialogView.findViewById(R.id.takepicture);
            TextView selectpicture = (TextView) dialogView
                    .findViewById(R.id.selectpicture);
            TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
            // 拍照
            takepicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss, unlike cancel, does not fire the cancel listener, so picking camera
                    // or gallery does not send an empty result.
                    photoPickerDialog.dismiss();
                    openCamera(pickRequestCode);
                }
            });

            // 图库
            selectpicture.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    photoPickerDialog.dismiss();
                    openGallery(pickRequestCode);
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancelling here, or by back or an outside touch, fires the cancel listener
                    // below.
                    photoPickerDialog.cancel();
                }
            });
            photoPickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Sends a cancelled result with no data, so a file-chooser callback is
                    // answered with null; under UPLOAD_IMG_PIC the early return in
                    // onActivityResult drops it.
                    onActivityResult(pickRequestCode, RESULT_CANCELED, null);
                }
            });
        }

        photoPickerDialog.show();
    }

    /**
     * Carries the image key and Base64 text from the encoding thread to handler as Message.obj.
     */
    private class UploadPayload {
        private String key;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        private String base64;

        public String getBase64() {
            return base64;
        }

        public void setBase64(String base64) {
            this.base64 = base64;
        }
    }

}
