/*
 * Shows a list of recommended apps, fetched again with one request each time the list refreshes.
 * onRefresh calls loadGoodApps, which checks for a network, sends the common parameters and, on
 * success, parses every "AppItem" element into a QuickItemData before giving the whole list to the
 * adapter. Request errors stop the refresh header and show a toast, and paging is not used because
 * onLoadMore is empty.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.adapter.AppRecommendAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.QuickItemData;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.XListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GoodAppActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {

    private XListView listView;

    /**
     * One list is reused across refreshes and handed to the adapter after each response.
     */
    private ArrayList<QuickItemData> items;
    private AppRecommendAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodapp);
        items = new ArrayList<QuickItemData>();
        findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.header_title)).setText("精品推荐");
        listView = (XListView) findViewById(R.id.goodapp_list);
        listView.setXListViewListener(this);
        adapter = new AppRecommendAdapter(this);
        listView.setAdapter(adapter);
        listView.startRefresh();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.header_back:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onRefresh() {
        loadGoodApps();
    }

    @Override
    public void onLoadMore() {
    }

    private void loadGoodApps() {
        // Without a network only a toast is shown and no request is sent.
        if (!Utility.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
        } else {
            String url = AppConfig.getInstance(this).getQualitySpreadUrl();
            HashMap<String, String> params = CommonParams.buildCommonParams(this);
            new BaseRequest.Builder().setUrl(url).setHeaders(params).execute(new ResultCallback<XmlHelperData>() {
                @Override
                public void onError(Request request, Exception e) {
                    listView.stopRefresh();
                    showToastResId(R.string.friendly_error_toast);
                }

                @Override
                public void onSuccess(XmlHelperData response) throws XmlPullParserException, IOException {
                    // The refresh header is stopped before parsing, so it ends whether parsing
                    // works or fails.
                    listView.stopRefresh();
                    // Clearing first makes a refresh replace the old entries instead of appending
                    // to them.
                    items.clear();
                    XmlPullParser parser = response.getParser();
                    try {
                        int eventType = parser.getEventType();
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            if (eventType == XmlPullParser.START_TAG) {
                                String tagName = parser.getName();
                                // Only "AppItem" start tags count; their appname, appdesc, applogo
                                // and appurl attributes fill title, subtitle, picture and target,
                                // and other elements are skipped.
                                if ("AppItem".equals(tagName)) {
                                    QuickItemData item = new QuickItemData();
                                    item.setTitle(parser.getAttributeValue(null, "appname"));
                                    item.setSubTitle(parser.getAttributeValue(null, "appdesc"));
                                    item.setPic(parser.getAttributeValue(null, "applogo"));
                                    item.setTarget(parser.getAttributeValue(null, "appurl"));
                                    items.add(item);
                                }
                            }
                            eventType = parser.next();
                        }
                        // The adapter is updated only after the whole document has parsed. If
                        // parsing throws, the catch hands the adapter an emptied list and shows
                        // an error toast.
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        items.clear();
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        showToastResId(R.string.friendly_error_toast);
                    }
                }

                @Override
                public void onFailure(String error) {
                    listView.stopRefresh();
                    // The failure text from the callback is appended to the toast message.
                    showToast("请求出现异常:" + error);
                }
            });
        }
    }

}
