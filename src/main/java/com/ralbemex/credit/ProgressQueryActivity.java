/*
 * Shows a pull-to-refresh list of card-application progress entries fetched from a server as XML.
 * The list view's onRefresh callback starts a ProgressQueryTask, which posts form parameters,
 * turns each row element of the reply into an OpenCardData and reports back through the activity's
 * handler with one of two message codes. The handler is created on the main thread, so the list,
 * the saved last-refresh time and any error toast are updated there. On success the openCards
 * list, the one given to the adapter, is refilled.
 */
package com.ralbemex.credit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.adapter.OpenCardAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.OpenCardData;
import com.ralbemex.net.XmlRequest;
import com.ralbemex.util.AppConfig;
import com.ralbemex.ui.XListView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProgressQueryActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {

    private XListView listView;
    private OpenCardAdapter<OpenCardData> adapter;
    private ProgressQueryTask queryTask;
    private SharedPreferences prefs;
    /**
     * Preference key under which the formatted time of the last successful load is saved and read
     * back in onCreate.
     */
    final String updateTimeKey = "voucher_detail_update";//保存时间

    private List<OpenCardData> openCards = new ArrayList<OpenCardData>();

    /**
     * msg.what must match the codes posted by parseBody: one carries the parsed list, the other
     * the server's error description.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1048581://请求后台OK
                    listView.stopRefresh();
                    // Uses the device's default date-time format, so the saved text is ready to
                    // display and is shown unchanged on the next launch.
                    String updateTime = DateFormat.getDateTimeInstance().format(new Date());
                    prefs.edit().putString(updateTimeKey, updateTime).apply();
                    listView.setRefreshTime(updateTime);
                    // Replaces rather than appends: the list is cleared and then filled with the
                    // new rows, so an empty result empties the screen. Setting the adapter again
                    // makes the list view rebind.
                    openCards.clear();
                    openCards.addAll((List<OpenCardData>) msg.obj);
                    listView.setAdapter(adapter);
                    break;
                case 1048576:
                    // A null description gives no toast, but the refresh indicator still stops.
                    if(msg.obj!=null)
                        showToast("出问题啦:"+msg.obj);
                    listView.stopRefresh();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankserver);
        AVAnalytics.onEvent(this,"进入办卡进度查询页面");
        View header_back_view = findViewById(R.id.header_back);
        TextView header_title_view = (TextView) findViewById(R.id.header_title);
        header_title_view.setText("办卡进度查询");
        header_back_view.setOnClickListener(this);

        listView = (XListView) findViewById(R.id.open_card_list_view);
        listView.setXListViewListener(this);
        // Preferences private to this activity; on first launch no time is saved and the empty
        // default is shown.
        prefs = getPreferences(Context.MODE_PRIVATE);
        String lastUpdateTime = prefs.getString(updateTimeKey, "");
        listView.setRefreshTime(lastUpdateTime);
        listView.stopRefresh();
        listView.startRefresh();
        adapter = new OpenCardAdapter<OpenCardData>(getApplicationContext(), openCards);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        loadProgress();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Each refresh builds and starts a new task from the configured URL; queryTask holds only the
     * latest one.
     */
    private void loadProgress(){
        String url = AppConfig.getInstance(getApplication()).getProgressQueryUrl();
        queryTask = new ProgressQueryTask(getApplication(), handler,url);
        queryTask.start();
    }

    private class ProgressQueryTask extends XmlRequest{

        public ProgressQueryTask(Context context, Handler handler, String req) {
            super(context, handler,req);
        }

        @Override
        protected HttpEntity buildEntity() throws UnsupportedEncodingException {

            // Starts from the base request parameters and appends the app id and access token from
            // AppConfig, then form-encodes them as UTF-8 so the values are percent-escaped in the
            // body.
            List<NameValuePair> datas = getRequestParams();

            String appId = AppConfig.getInstance(getContext()).getAtlAppId();
            String accessToken = AppConfig.getInstance(getContext()).getAtlToken();

            datas.add(new BasicNameValuePair("appId", appId));
            datas.add(new BasicNameValuePair("accessToken", accessToken));

            return new UrlEncodedFormEntity(datas,
                    "UTF-8");
        }

        @Override
        protected void parseBody(XmlPullParser parser, String serverCode, String serverDesc) throws XmlPullParserException, IOException {
            super.parseBody(parser,serverCode,serverDesc);

            // Only a non-empty code other than "1" counts as an error; a null or empty code falls
            // through and the body is parsed as a success.
            if(!TextUtils.isEmpty(serverCode) && !"1".equals(serverCode)){
                Message msg = Message.obtain();
                msg.obj = serverDesc;
                msg.what = 1048576;
                getHandler().sendMessage(msg);
                return;
            }

            int eventType = parser.getEventType();
            List<OpenCardData> cardBeanList = new ArrayList<OpenCardData>();
            // Walks every pull event to the end of the document. Each start tag named row becomes
            // one entry and all other tags are skipped. An absent attribute makes
            // getAttributeValue return null, so that field stays null. For example, two row
            // elements produce a two-item list.
            while(XmlPullParser.END_DOCUMENT != eventType){
                String tag = parser.getName();

                switch(eventType){
                    case XmlPullParser.START_TAG:
                        if("row".equals(tag)){
                            OpenCardData cardBean = new OpenCardData();
                            cardBean.setmBankId(parser.getAttributeValue(null, "ibankid"));
                            cardBean.setmBankName(parser.getAttributeValue(null, "cbankname"));
                            cardBean.setmLinkUrl(parser.getAttributeValue(null, "cprogressaddr"));
                            cardBean.setBankIcon(parser.getAttributeValue(null, "cbankicon"));
                            cardBeanList.add(cardBean);
                        }
                        break;
                }
                eventType = parser.next();
            }

            // Sent even when no row was found, so an empty list reaches the handler and clears the
            // entries on screen.
            Message msg = Message.obtain(getHandler());
            msg.obj = cardBeanList;
            msg.what = 1048581;
            getHandler().sendMessage(msg);
        }
    }

}
