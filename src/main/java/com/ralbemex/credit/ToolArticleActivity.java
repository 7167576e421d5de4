/*
 * Lists articles of one type, fetched from a server as XML. onCreate reads the header title and
 * type id from the intent and starts a refresh on the list. Each refresh goes through onRefresh to
 * loadArticles, which checks the network, sends a request with common headers plus type and tool
 * ids, and parses each ArticleItem element into the shared list. The adapter then shows that list,
 * and every result path stops the refresh indicator.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.adapter.ArticleAdapter2;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ToolQuickItemData;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.XListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class ToolArticleActivity extends BaseActivity implements View.OnClickListener,XListView.XListViewListener{
    private TextView headerTitle;
    private XListView articleList;
    private ArticleAdapter2 articleAdapter;
    private ArrayList<ToolQuickItemData> articleItems;
    private String typeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolarticle_activity);
        articleItems = new ArrayList<ToolQuickItemData>();
        bindViews();
        headerTitle.setText(getIntent().getStringExtra("TITLE_KEY"));
        // typeId is read before the refresh starts because loadArticles puts it into the request
        // headers.
        typeId = getIntent().getStringExtra("TYPEID_KEY");
        articleList.startRefresh();
    }

    private void bindViews() {
        findViewById(R.id.header_back).setOnClickListener(this);
        headerTitle = (TextView)findViewById(R.id.header_title);
        articleList = (XListView)findViewById(R.id.article_list);
        articleList.setXListViewListener(this);
        articleAdapter = new ArticleAdapter2(this);
        articleList.setAdapter(articleAdapter);
    }
    @Override
    public void onRefresh() {
        loadArticles();
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
        }
    }
    /**
     * Without a network connection it stops the refresh and shows a toast without sending any
     * request.
     */
    private void  loadArticles() {
        if (!Utility.isNetworkAvailable(this)) {
            articleList.stopRefresh();
            Toast.makeText(this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
        } else {
            String articleUrl = AppConfig.getInstance(this).getToolArticleUrl();
            HashMap<String,String> header = CommonParams.buildCommonParams(this);
            header.put("typeid",typeId);
            int appMgrMetaData = Utility.getMetaDataIntOrDefault(this, "APPMGR", 0 );
            // The tool id is the APPMGR meta-data value minus 30000; for example, 30012 gives
            // "12", and missing meta-data defaults to 0, giving "-30000".
            String toolId = "" + (appMgrMetaData-30000);
            header.put("toolid",toolId);

            new BaseRequest.Builder().setUrl(articleUrl).setHeaders(header).execute(new ResultCallback<XmlHelperData>() {
                @Override
                public void onError(Request request, Exception e) {
                    articleList.stopRefresh();
                    showToastResId(R.string.friendly_error_toast);
                }

                @Override
                public void onSuccess(XmlHelperData response) {
                    articleList.stopRefresh();
                    // The list is cleared on success, so each refresh replaces the earlier
                    // articles rather than appending to them.
                    articleItems.clear();
                    XmlPullParser parser = response.getParser();
                    try {
                        int eventType = parser.getEventType();
                        // Walks every parser event up to the end of the document. Only start tags
                        // named ArticleItem create an item, filled from four attributes whose
                        // names are used exactly as written.
                        while (eventType != parser.END_DOCUMENT) {
                            if (eventType==parser.START_TAG && "ArticleItem".equals(parser.getName())) {
                                ToolQuickItemData item = new ToolQuickItemData();
                                item.setTitle(parser.getAttributeValue(null, "articletitle"));
                                item.setSubTitle(parser.getAttributeValue(null, "articlesubtitle"));
                                item.setPic(parser.getAttributeValue(null, "articlepic"));
                                item.setTarget(parser.getAttributeValue(null, "artitleurl"));
                                articleItems.add(item);
                            }
                            eventType = parser.next();
                        }
                        articleAdapter.setArticles(articleItems);
                        articleAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        articleAdapter.notifyDataSetChanged();
                        showToastResId(R.string.friendly_error_toast);
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    articleList.stopRefresh();
                    showToast(errorMsg);
                }
            });
        }
    }
}
