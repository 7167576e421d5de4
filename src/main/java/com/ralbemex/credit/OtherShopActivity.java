/*
 * Shows a paged list of discount stores for one business whose id comes from the intent, fetching
 * 15 rows per page from the store-list URL. loadShops sends the request with paging and location
 * values as headers. The callback parses the XML reply into a page-count record and a list of
 * ShopInfoData, then posts both to the handler, which updates state and the adapter on the
 * handler's thread. The recordCount field is shared by these steps: it decides the next page
 * number, whether more pages exist, and whether a result replaces or extends the list.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralbemex.adapter.OtherShopAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.RecordCount;
import com.ralbemex.data.ShopInfoData;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.LoadMoreListView;
import com.ralbemex.util.AppConfig;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 某商户的所有优惠门店，分页加载
 *
 */
public class OtherShopActivity extends BaseActivity implements View.OnClickListener {
    private LoadMoreListView listView;
    private OtherShopAdapter adapter;
    private View emptyView;
    private String businessId;
    /**
     * Page position from the latest reply: getPn is the page just loaded and getTp the total
     * pages. It stays null until the first count tag arrives, and while it is null no further page
     * can be requested.
     */
    private RecordCount recordCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_othershop);
        businessId = getIntent().getStringExtra("BUSINESS_ID");
        listView = (LoadMoreListView) findViewById(R.id.other_shop_list);
        findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.header_title)).setText("所有优惠门店");
        emptyView = findViewById(R.id.othershop_nodata);
        adapter = new OtherShopAdapter(this);
        listView.setAdapter(adapter);
        // Runs when the list wants more rows. A request goes out only if a count is known and the
        // current page is below the total: pn 1 of tp 3 loads page 2, while pn 3 of tp 3 does
        // nothing.
        listView.setLoadMoreListen(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (recordCount != null && recordCount.getPn() < recordCount.getTp()) {
                    loadShops(true);
                    listView.showFooter();
                }
            }
        });
        // The first load asks for page 1, so its result replaces whatever the adapter holds.
        loadShops(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_back:
                this.finish();
                break;
        }
    }

    /**
     * Message codes for the handler; they only need to differ from each other.
     */
    private static final int SHOW_MSG = 1<<20;
    private static final int UPDATE_COUNT = SHOW_MSG + 1;
    private static final int UPDATE_DATA = SHOW_MSG + 9;
    /**
     * Built without a looper argument, so it binds to the looper of the thread that constructs the
     * activity; the network callbacks reach the views only through these messages.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Error text from onError or onFailure is shown as a toast, and the list's loading
                // state is ended.
                case SHOW_MSG:
                    showToast("出问题啦:" + msg.obj);
                    listView.onLoadComplete();
                    break;
                case UPDATE_COUNT:
                    recordCount = (RecordCount) msg.obj;
                    break;
                case UPDATE_DATA:
                    ArrayList<ShopInfoData> shops = (ArrayList<ShopInfoData>) msg.obj;
                    // The count message is sent during parsing, before the data message of the
                    // same reply, so recordCount already reflects this page here. Page 1, or no
                    // count at all, means a fresh list; any later page is appended.
                    if(recordCount==null || recordCount.getPn()==1){
                        // An empty first page swaps the list for the empty view and leaves without
                        // calling onLoadComplete or notifying the adapter.
                        if(shops==null || shops.size()<1){
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            break;
                        }else{
                            emptyView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            adapter.setShops(shops);
                        }
                    }else{
                        adapter.appendShops(shops);
                    }
                    listView.onLoadComplete();
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Builds and sends one store-list request. With isMore it asks for the page after
     * recordCount's current one (pn 2 gives "3"), and it returns without sending anything when no
     * count is known yet.
     */
    private void loadShops(boolean isMore){
        HashMap<String,String> headers = CommonParams.buildCommonParams(this);
        String url = AppConfig.getInstance(this).getStoreListUrl();
        String pn="1";
        if(isMore){
            if(recordCount==null) return;
            pn = (recordCount.getPn()+1)+"";
        }
        String cityId = GpsConfig.getInstance(this).getCityCode();
        // Falls back to a fixed city code when location has none.
        headers.put("icityid", TextUtils.isEmpty(cityId)?"010":cityId);
        headers.put("ibusinessid", businessId);
        headers.put("pn",pn);
        // Page size is fixed at 15 rows.
        headers.put("ps","15");
        new BaseRequest.Builder().setUrl(url).setHeaders(headers).execute(new ResultCallback<XmlHelperData>() {
            @Override
            public void onError(Request request, Exception e) {
                Message msg = Message.obtain();
                msg.what = SHOW_MSG;
                msg.obj = e.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(XmlHelperData response) throws XmlPullParserException, IOException {
                // Walks the pull parser event by event until END_DOCUMENT and acts only on start
                // tags, where the tag's attributes can be read.
                XmlPullParser parser = response.getParser();
                int eventType = parser.getEventType();
                ArrayList<ShopInfoData> datas=new ArrayList<ShopInfoData>();
                while (XmlPullParser.END_DOCUMENT != eventType) {
                    String nodeName = parser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            // A count tag yields a RecordCount that is posted at once, ahead of
                            // the row list.
                            if ("count".equals(nodeName)) {
                                RecordCount count = new RecordCount();
                                int tp = 0;
                                int pn = 0;
                                try {
                                    tp = Integer.valueOf(parser.getAttributeValue(null, "tp"));
                                    pn = Integer.valueOf(parser.getAttributeValue(null, "pn"));
                                } catch (Exception e) {
                                    // an unreadable count stops further paging
                                    tp = 0;
                                }
                                count.setTp(tp);
                                count.setPn(pn);
                                Message msg = handler.obtainMessage();
                                msg.what = UPDATE_COUNT;
                                msg.obj = count;
                                handler.sendMessage(msg);
                            } else if ("row".equals(nodeName)) {
                                ShopInfoData shopInfoData = new ShopInfoData();
                                String name = parser.getAttributeValue(null, "cstorename");
                                shopInfoData.setName(name);
                                String address = parser.getAttributeValue(null, "caddress");
                                shopInfoData.setAddress(address);
                                String telPhone = parser.getAttributeValue(null, "ctel");
                                shopInfoData.setPhoneNum(telPhone);
                                String lat = parser.getAttributeValue(null, "clat");
                                shopInfoData.setLat(lat);
                                String lng = parser.getAttributeValue(null, "clng");
                                shopInfoData.setLng(lng);
                                datas.add(shopInfoData);
                            }
                            break;
                    }
                    eventType = parser.next();
                }
                // The whole page is posted once after the document ends, even when it holds no
                // rows, so the handler can show the empty view.
                Message msg = Message.obtain();
                msg.obj = datas;
                msg.what = UPDATE_DATA;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(String msg) {
                Message message = Message.obtain();
                message.what = SHOW_MSG;
                message.obj = msg;
                handler.sendMessage(message);
            }
        });

    }

}
