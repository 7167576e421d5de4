/*
 * Shows an article page in a WebView and lets the user like or collect it with native buttons.
 * onCreate reads the article, URL and cookie options from the Intent, fills the header and
 * counters, configures the WebView, optionally seeds cookies for the URL, and then loads it. A
 * like or collect tap sends a request on an AccountSyncTask. The reply comes back to handler,
 * which updates the counters and icons through updateActionState and posts event data on EventBus.
 * Pages can also call back through the JavaScript interface to close the screen or open the card
 * list.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ArticleData;
import com.ralbemex.data.ArticleEventData;
import com.ralbemex.net.AccountSyncTask;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.ContentLoadingSmoothProgressBar;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private ContentLoadingSmoothProgressBar progressBar;
    private TextView titleView;    //网页标题
    private TextView closeText;
    private String title;   //网页标题
    private String url;    //网页链接
    private TextView collectNumView, goodNumView;
    private ImageView collectImage, goodImage;
    private ArticleData article;
    /**
     * Template for the event posted after a successful action; parseIntent stamps it with the
     * article id.
     */
    private ArticleEventData eventData;
    //网页需要的参数
    private boolean needToken = false;
    private boolean needExtendInfo = false;
    private String extendInfo;
    /**
     * Cookie string set for url. It is rebuilt in onCreate, and syncCookies writes it only when it
     * is non-empty.
     */
    private StringBuilder cookieBuilder = new StringBuilder();
    /**
     * Last action request. While it is alive, requestAction refuses to start another, which keeps
     * actionLabel, activeState and actionType matching the reply in flight.
     */
    private AccountSyncTask requestThread;
    /**
     * Parameters of the pending action, stored by requestAction so that the handler can describe
     * and apply the reply.
     */
    String actionLabel = "";
    int activeState = -1;
    int actionType = -1;
    /**
     * 9001 applies the action locally and broadcasts it; 9002 and 1048576 only show the failure
     * toast, leaving counters and icons unchanged.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9001:
                    showToast(actionLabel + "成功");
                    updateActionState(actionType, activeState);
                    if (eventData != null) {
                        // The flags below are set on the clone, and only the clone is posted.
                        ArticleEventData event = eventData.clone();
                        // actionType 1: 点赞, 2: 收藏; activeState 1: 执行, 0: 取消
                        if (actionType == 2) {
                            if(1 == activeState){
                                event.setHavecollect(true);
                                // Collecting, but not un-collecting, also records a new favorite
                                // in AppConfig.
                                AppConfig.getInstance(ArticleDetailActivity.this).setWxArticleNewFavor(true);
                            } else if(0 == activeState){
                                event.setHavecollect(false);
                            }
                        } else if (actionType == 1) {
                            if(1 == activeState){
                                event.setHavegood(true);
                            } else if(0 == activeState){
                                event.setHavegood(false);
                            }
                        }
                        EventBus.getDefault().post(event);
                    }
                    break;
                case 9002:
                case 1048576:
                    showToast(actionLabel + "失败");
                    break;
            }
        }
    };

    /**
     * Applies a finished action. State 0 decrements the counter and shows the inactive icon; any
     * other state increments it and shows the active icon, so 5 likes with state 1 become 6 and
     * the label reads "(6)". The have-flag is flipped rather than set from state, which stays
     * consistent because onClick derives the state from the current flag.
     */
    public void updateActionState(int actionType, int state) {
        if (actionType == 1) {
            if (state == 0) {
                article.setGoodNum(article.getGoodNum() - 1);
                goodImage.setImageResource(R.drawable.dz_big);
            } else {
                article.setGoodNum(article.getGoodNum() + 1);
                goodImage.setImageResource(R.drawable.dz_big_done);
            }
            boolean isGood = article.getHaveGooded();
            article.setHaveGooded(!isGood);
            goodNumView.setText("(" + article.getGoodNum() + ")");
        } else if (actionType == 2) {
            if (state == 0) {
                article.setCollectNum(article.getCollectNum() - 1);
                collectImage.setImageResource(R.drawable.sc_grey_big_kong);
            } else {
                article.setCollectNum(article.getCollectNum() + 1);
                collectImage.setImageResource(R.drawable.sc_red_big_kong);
            }
            boolean isGood = article.getHaveCollected();
            article.setHaveCollected(!isGood);
            collectNumView.setText("(" + article.getCollectNum() + ")");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);

        // parseIntent must run before initViews, which reads title and article to fill the header
        // and counters.
        parseIntent(getIntent());
        initViews();
        webView = (WebView) this
                .findViewById(R.id.alipay_web_view);
        progressBar = (ContentLoadingSmoothProgressBar) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);// 启用javascript
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setSupportZoom(true);
        WebSettings.LayoutAlgorithm l = WebSettings.LayoutAlgorithm.NARROW_COLUMNS; // 单列渲染webview里面的H5
        webView.getSettings().setLayoutAlgorithm(l);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        //屏蔽掉原生的缩放控件
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // From HONEYCOMB on, pinch zoom stays on while the on-screen buttons are hidden; older
            // versions lack setDisplayZoomControls, so zoom is switched off there.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
        } else {
            webView.getSettings().setBuiltInZoomControls(false);
        }
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setGeolocationEnabled(true);

        // With app cache off and LOAD_NO_CACHE, every page is fetched from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.requestFocus();
        webView.setWebViewClient(new LinkWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            // Because multiple windows are enabled, pages that open a new window end up here;
            // returning true after openNewWindowIn keeps them in this WebView.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // 新窗口的链接在当前页面内打开
                Utility.openNewWindowIn(webView, resultMsg);
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides only at 100, while the cookie check below runs on every progress
                // step.
                if (newProgress == 100) {
                    progressBar.hide();
                }
                // If the cookie for url is missing while the page loads, it is written again from
                // cookieBuilder; any exception from the cookie manager is ignored.
                if (needExtendInfo || needToken) {
                    try {
                        String cookieStr = CookieManager.getInstance().getCookie(url);
                        if (TextUtils.isEmpty(cookieStr)) {
                            syncCookies();
                        }
                    } catch (Exception e) {

                    }
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // Stores the page's own title for sharing; the header text set in initViews is not
                // changed.
                ArticleDetailActivity.this.title = title;
            }
        });

        // Exposes clickAndroid to page scripts under the name RalbemexAndroid.
        webView.addJavascriptInterface(this, "RalbemexAndroid");
        // Clears every cookie, then sets one string for url before loading so that the first
        // request carries it. The string holds the token part (only when a token is stored)
        // followed by the extra info.
        if (needExtendInfo || needToken) {
            cookieBuilder = new StringBuilder();
            CookieManager.getInstance().removeAllCookie();
            if (needToken && !TextUtils.isEmpty(AppConfig.getInstance(this).getAtlToken())) {
                // With token t and app id a, this appends "&TOKEN=t&APPID=a&ALLEDN".
                cookieBuilder.append("&TOKEN=" + AppConfig.getInstance(this).getAtlToken() + "&APPID=" + AppConfig.getInstance(this).getAtlAppId() + "&ALLEDN");
            }
            if (needExtendInfo) {
                cookieBuilder.append(extendInfo);
            }
            syncCookies();
        }
        webView.loadUrl(url);

    }

    @JavascriptInterface
    public void clickAndroid(String actionCode, String actionTitle) {
        if ("JSACTION_CLOSE".equals(actionCode)) {
            finish();
        } else if ("JSACTION_MORECARD".equals(actionCode)) {
            Intent intent = new Intent(this, OpenCardListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("bankId", "");
            startActivity(intent);
            finish();
        }
    }

    private void syncCookies() {
        if (!TextUtils.isEmpty(cookieBuilder.toString())) {
            CookieManager.getInstance().setCookie(url, cookieBuilder.toString());
        }
    }

    /**
     * A null Intent leaves every field at its default; eventData gets the article id only when
     * both extras are present.
     */
    private void parseIntent(Intent intent) {
        if (intent != null) {
            title = intent.getStringExtra("WEBPAGE_TITLE");
            url = intent.getStringExtra("WEBPAGE_URL");
            needToken = intent.getBooleanExtra("WEBPAGE_NEEDTOKEN", false);
            needExtendInfo = intent.getBooleanExtra("WEBPAGE_NEEDEXTENDINFO", false);
            extendInfo = intent.getStringExtra("WEBPAGE_EXTENDINFO");
            article = (ArticleData) intent.getSerializableExtra("article");
            eventData = (ArticleEventData) intent.getSerializableExtra("eventData");
            if (article != null && eventData != null) {
                eventData.setArticleId(article.getId());
            }
        }
    }

    /**
     * activeState 1 performs the action and 0 cancels it; type 1 is a like and 2 a collect,
     * matching the handler. The label is the cancel prefix when activeState is 0, followed by the
     * type name. The request carries both values plus the article id, app id and token.
     */
    private void requestAction(int activeState, String append, int type) {
        if (requestThread != null && requestThread.isAlive()) {
            showToast("正在请求...");
        } else {
            this.activeState = activeState;
            this.actionType = type;

            actionLabel = (activeState == 0 ? "取消" : "")+(type == 1 ? "点赞" : "收藏");
            String url = AppConfig.getInstance(this).getArticleActionUrl();
            HashMap<String, String> params = new HashMap<>();
            params.put("active", activeState + "");
            params.put("imsgid", append);
            params.put("type", type + "");
            params.put("appId", AppConfig.getInstance(this).getAtlAppId());
            params.put("accessToken", AppConfig.getInstance(this).getAtlToken());
            requestThread = new AccountSyncTask(this,
                    handler, url, params);
            requestThread.start();
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.header_title);
        titleView.setVisibility(View.VISIBLE);
        // Falls back to the app name when the Intent gave no title.
        if(TextUtils.isEmpty(title)){
            titleView.setText(getString(R.string.app_name));
        }else{
            titleView.setText(title);
        }
        Utility.shrinkTextToFit(this, titleView);

        titleView.setOnClickListener(this);
        findViewById(R.id.header_back).setOnClickListener(this);
        closeText = (TextView) findViewById(R.id.header_right);
        goodImage = ((ImageView) findViewById(R.id.good_img));
        collectImage = ((ImageView) findViewById(R.id.collect_img));
        closeText.setVisibility(View.VISIBLE);
        closeText.setText("关闭");
        closeText.setOnClickListener(this);
        goodNumView = (TextView) findViewById(R.id.good_num);
        collectNumView = (TextView) findViewById(R.id.collect_num);
        findViewById(R.id.good_btn).setOnClickListener(this);
        findViewById(R.id.collect_btn).setOnClickListener(this);
        findViewById(R.id.share_btn).setOnClickListener(this);
        // Without an article, the counters and icons keep their layout defaults.
        if (article != null) {
            goodNumView.setText("(" + article.getGoodNum() + ")");
            collectNumView.setText("(" + article.getCollectNum() + ")");
            if (Boolean.TRUE.equals(article.getHaveCollected())) {
                collectImage.setImageResource(R.drawable.sc_red_big_kong);
            } else {
                collectImage.setImageResource(R.drawable.sc_grey_big_kong);
            }
            if (Boolean.TRUE.equals(article.getHaveGooded())) {
                goodImage.setImageResource(R.drawable.dz_big_done);
            } else {
                goodImage.setImageResource(R.drawable.dz_big);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                // Header back steps through web history first and closes only at its start, like
                // the hardware back key in onKeyDown; the close text finishes at once.
                if(webView.canGoBack()){
                    webView.goBack();
                }else{
                    finish();
                }
                break;
            case R.id.header_right:
                finish();
                break;
            case R.id.good_btn:
                // Proceeds only when Utility.startActivityIfLoggedIn returns true. The current
                // flag picks the request, so an article already liked sends 0 to cancel and one
                // not yet liked sends 1.
                if (Utility.startActivityIfLoggedIn(this, null, new Intent())) {
                    int type = article.getHaveGooded() ? 0 : 1;
                    requestAction(type, article.getId(), 1);
                }
                break;
            case R.id.collect_btn:
                if (Utility.startActivityIfLoggedIn(this, null, new Intent())) {
                    int type = article.getHaveCollected() ? 0 : 1;
                    requestAction(type, article.getId(), 2);
                }
                break;
            case R.id.share_btn:
                // Shares the title last received from the page, which replaces the Intent title
                // once the page reports one.
                Utility.showShareDialog(Utility.SHARE_TYPE_FIRST, this, title, title, url, null);
                break;
        }
    }

    class LinkWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads in this same WebView, and returning true keeps the system from
            // handling it; a load failure is only logged.
            try {
                webView.loadUrl(url);
            } catch (Exception e1) {
                Log.e("ArticleDetailActivity", e1.toString());
            }
            return true;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 改写物理按键——返回的逻辑
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
