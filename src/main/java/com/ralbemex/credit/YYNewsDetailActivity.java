/*
 * Shows one news item in the inherited web page and adds a header icon that collects or uncollects
 * it. The item arrives as a serializable extra. A tap checks login and sends the request; on
 * success the code flips isCollect, redraws the icon and posts the item on EventBus so the collect
 * list can merge the change.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.BeanYYNews;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class YYNewsDetailActivity extends WebActivity {

    /**
     * 新闻资讯相关数据传递介质
     */
    private BeanYYNews.NewsListBean newsBean;

    /**
     * 收藏按钮
     */
    private ImageView collectIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to a new bean when the extra is missing, so later getter calls do not run on
        // null.
        newsBean = (BeanYYNews.NewsListBean) getIntent().getSerializableExtra("newsListBean");
        if (newsBean == null) {
            newsBean = new BeanYYNews.NewsListBean();
        }
        initCookie();
    }

    /**
     * 初始化收藏按钮
     */
    private void initCookie() {
        collectIcon = (ImageView) findViewById(R.id.header_collect);
        collectIcon.setVisibility(View.VISIBLE);
        collectIcon.setOnClickListener(this);
        initHeader();
    }

    private void initHeader() {
        // Only "1" counts as collected; null or any other value shows the other drawable.
        if ("1".equals(newsBean.getIsCollect())) {
            collectIcon.setImageResource(R.drawable.wjx_shi);
        } else {
            collectIcon.setImageResource(R.drawable.wjx_kong);
        }
    }

    @Override
    public void onClick(View v) {
        // The inherited handler runs first for every click; only the collect icon is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_collect:
                // If the user is not logged in, this opens the login screen and sends nothing, so
                // the user must tap again after logging in.
                if (!AppConfig.getInstance(this).isLogin()) {
                    startActivity(new Intent(YYNewsDetailActivity.this, LoginActivity.class));
                } else {
                    initDownloadListener();
                }
                break;
        }
    }

    /**
     * 收藏或取消收藏当前资讯
     */
    private void initDownloadListener() {
        // Without a newsId no request is sent, so a bean that has no id cannot be toggled.
        if (!TextUtils.isEmpty(newsBean.getNewsId())) {

            String loadUrl = AppConfig.getInstance(this).getNewsCollectUrl();
            HashMap<String, String> params = CommonParams.buildCommonParams(this);
            params.put("newsId", newsBean.getNewsId());
            // func=add is set only when the item is not yet collected; the request without it is
            // the one sent when uncollecting.
            if (!"1".equals(newsBean.getIsCollect())) {
                params.put("func", "add");
            }
            new BaseRequest.Builder()
                    .setUrl(loadUrl)
                    .setHeaders(params)
                    .execute(new ResultCallback<JSONObject>() {

                        @Override
                        public void onError(Request request, Exception e) {
                            showToast("操作失败");
                        }

                        @Override
                        public void onSuccess(JSONObject response) throws XmlPullParserException, IOException {
                            String code = Utility.getJsonString(response, "code");
                            if ("1".equals(code)) {
                                // The flag flips only after the server answers 1, so a failed call
                                // leaves the icon and the state unchanged.
                                if ("1".equals(newsBean.getIsCollect())) {
                                    newsBean.setIsCollect("0");
                                    showToast("取消成功");
                                } else {
                                    newsBean.setIsCollect("1");
                                    showToast("收藏成功");
                                }
                                initHeader();
                                // 告诉收藏列表添加/取消资讯
                                List<BeanYYNews.NewsListBean> itemList = new ArrayList<>();
                                itemList.add(newsBean);
                                // A list is the event type that YYNewsCollectActivity subscribes
                                // to; the item's isCollect value tells that screen whether to
                                // insert it or remove it.
                                EventBus.getDefault().post(itemList);
                            } else {
                                // Other codes pass the server's desc text to onFailure, which
                                // shows it as a toast.
                                onFailure(Utility.getJsonString(response, "desc"));
                            }
                        }

                        @Override
                        public void onFailure(String errMsg) {
                            showToast(errMsg);
                        }
                    });
        }

    }

}
