/*
 * Shows a paged list of nearby branches for one bank, identified by the bankId extra. Each
 * loadData call advances pageNumber and sends several values to the bank-point URL: the common
 * parameters, the page, a page size of 10, the city and the current coordinates. The callback
 * parses the XML reply into BankAddrData rows and a total page count taken from the count tag.
 * Results reach the UI only through the handler, where code 1048581 carries the rows in obj and
 * the page count in arg1, and code 1048576 marks a failure. handleResult replaces the adapter's
 * items on page 1 and appends them on later pages, while the empty and network-error views act as
 * retry buttons that restart from page 1.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.adapter.BankAddrAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.BankAddrData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.LoadMoreListView;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BankAddrListActivity extends BaseActivity implements View.OnClickListener{

    private LoadMoreListView listView;
    private BankAddrAdapter adapter;
    private List<BankAddrData> bankAddrList;
    private View nodataView;
    private TextView nodataHint;
    private View netErrorView;

    private String bankId;

    /**
     * totalPages is overwritten by each reply's tp attribute and becomes -1 when a reply has no
     * parsable count tag, which stops further load-more requests; pageNumber is the page last
     * requested, 0 before the first request.
     */
    private int totalPages = 0;
    private int pageNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_addr_list);
        Intent intent = getIntent();
        // bankId is read once here and reused by every page request and by the map search button.
        this.bankId = intent.getStringExtra("bankId");
        initView();
        loadData();
    }

    private void initView(){
        this.listView = (LoadMoreListView) findViewById(R.id.bank_addr_list);
        findViewById(R.id.header_back).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.header_title);
        textView.setText("\u94f6\u884c\u7f51\u70b9");
        ImageView rightImg = (ImageView) findViewById(R.id.header_right_img);
        rightImg.setImageResource(R.drawable.dw_icon);
        rightImg.setVisibility(View.VISIBLE);
        rightImg.setOnClickListener(this);
        this.nodataView = findViewById(R.id.nodata);
        this.nodataHint = (TextView) nodataView.findViewById(R.id.nodata_hint);
        nodataHint.setText("\u6ca1\u6709\u67e5\u8be2\u5230\u9644\u8fd1\u94f6\u884c");
        this.netErrorView = findViewById(R.id.neterror);
        this.nodataView.setOnClickListener(this);
        this.netErrorView.setOnClickListener(this);
        adapter = new BankAddrAdapter(this);
        listView.setAdapter(adapter);
        // Another page is requested only while the last requested page is below the reported
        // total: with totalPages 3 and pageNumber 3, scrolling to the end does nothing.
        listView.setLoadMoreListen(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(pageNumber<totalPages){
                    loadData();
                }
            }
        });
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.header_back:
                finish();
                break;
            case R.id.nodata:
            case R.id.neterror:
                reload();
                break;
            // Opens a nearby-place search seeded with the bank's full name, looked up from bankId.
            case R.id.header_right_img:
                Intent intent = new Intent(BankAddrListActivity.this, PoiAroundSearchActivity.class);
                intent.putExtra("keyWord",RalbemexMap.getFullBankNameById(bankId));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void handleResult(Message msg){
        // arg1 holds the tp value parsed from this reply, so every response replaces totalPages.
        bankAddrList = (List<BankAddrData>) msg.obj;
        totalPages = msg.arg1;
        // An empty first page goes to the empty or error view; an empty later page is still handed
        // to appendItems.
        if(bankAddrList.size()<=0&&pageNumber==1){
            showEmptyOrError();
        }else{
            // Page 1 replaces whatever the adapter held, so a reload from a retry view discards
            // earlier pages instead of appending to them.
            if(pageNumber==1){
                listView.setVisibility(View.VISIBLE);
                nodataView.setVisibility(View.GONE);
                netErrorView.setVisibility(View.GONE);
                adapter.resetItems(bankAddrList);
            }else{
                adapter.appendItems(bankAddrList);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void showEmptyOrError(){
        // When the last received page has rows, nothing changes here, so a failed later page
        // leaves the already loaded rows visible.
        if(!Utility.isNonEmpty(bankAddrList)){
            listView.setVisibility(View.GONE);
            // With a connection the failure is shown as no data, without one as a network error;
            // both views call reload when tapped.
            if(Utility.isNetworkAvailable(BankAddrListActivity.this)){
                netErrorView.setVisibility(View.GONE);
                nodataView.setVisibility(View.VISIBLE);
            }else{
                netErrorView.setVisibility(View.VISIBLE);
                nodataView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 加载数据
     */
    private void loadData(){
        // The counter moves before the request so that it asks for the next page; the error
        // handler moves it back so that a retry asks for the same page again.
        this.pageNumber++;
        AppConfig appConfig = AppConfig.getInstance(this);
        String url = appConfig.getBankPointUrl();
        String cityCode = GpsConfig.getInstance(this).getCityCode();
        HashMap<String,String> params = CommonParams.buildCommonParams(this);
        params.put("pn",pageNumber+"");
        params.put("ps","10");
        params.put("cityId",cityCode);
        params.put("bankId",bankId);
        // A live fix from MainActivity takes priority over the stored position.
        if(MainActivity.location!=null){
            params.put("clng",MainActivity.location.getLongitude()+"");
            params.put("clat",MainActivity.location.getLatitude()+"");
        }else{
            // The stored position is split at its first comma, with latitude before it and
            // longitude after it: "39.9,116.4" gives clat 39.9 and clng 116.4.
            String position = GpsConfig.getInstance(this).getPosition();
            params.put("clng",position.substring(position.indexOf(",")+1));
            params.put("clat", position.substring(0,position.indexOf(",")));
        }
        new BaseRequest.Builder().setUrl(url)
                .setHeaders(params)
                .execute(new ResultCallback<XmlHelperData>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Errors and failures both post code 1048576 with a text in obj; the
                        // handler ignores the text and only rolls back the page and updates the
                        // fallback views.
                        Message message = Message.obtain();
                        message.what = 1048576;
                        message.obj = "出问题啦";
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onSuccess(XmlHelperData result) throws XmlPullParserException, IOException {
                        XmlPullParser parser = result.getParser();
                        int eventType = parser.getEventType();
                        List<BankAddrData> rowlist = new ArrayList<BankAddrData>();
                        BankAddrData rowData = null;
                        int tp = -1;
                        // Every parser event is visited, but only start tags named row and count
                        // are read; all other events are skipped.
                        while (XmlPullParser.END_DOCUMENT != eventType) {
                            String tagName = parser.getName();
                            switch (eventType) {
                                case XmlPullParser.START_TAG:
                                    if ("row".equals(tagName)) {
                                        rowData = new BankAddrData();
                                        String cnetpointname = parser.getAttributeValue(null, "cnetpointname");
                                        rowData.setCnetpointname(cnetpointname);
                                        String caddr = parser.getAttributeValue(null, "caddr");
                                        rowData.setCaddr(caddr);
                                        String cphone = parser.getAttributeValue(null, "cphone");
                                        rowData.setCphone(cphone);
                                        // Coordinates and distance share one try block, so if clng
                                        // fails to parse, clat and distance are never set, but the
                                        // row with its name, address and phone is still added.
                                        try {
                                            String clng = parser.getAttributeValue(null, "clng");
                                            rowData.setClng(Double.parseDouble(clng));
                                            String clat = parser.getAttributeValue(null, "clat");
                                            rowData.setClat(Double.parseDouble(clat));
                                            String distance = parser.getAttributeValue(null, "distance");
                                            int dst = Integer.parseInt(distance);
                                            String ds = "";
                                            // The distance in metres becomes a label. 50 gives
                                            // "<100m" and 450 gives "450m". For 1234, the value
                                            // 1234/1000*10 = 12.34 is rounded to 12 and divided by
                                            // 10 into "1.2km". Zero or negative distances leave
                                            // the label empty.
                                            if (dst > 0) {
                                                if(dst<100){
                                                    ds = "<100m";
                                                }else if(dst<1000){
                                                    ds = dst + "m";
                                                }else if(dst>=1000){
                                                    ds = Math.round(((float) dst) / 1000 * 10) / 10f + "km";
                                                }
                                            }
                                            rowData.setDistance(ds);
                                        } catch (Exception e) {
                                        }
                                        rowlist.add(rowData);
                                    } else if ("count".equals(tagName)) {
                                        try {
                                            // tp is the total page count; if the attribute is
                                            // missing or not a number, tp keeps its starting value
                                            // of -1.
                                            String ttp = parser.getAttributeValue(null, "tp");
                                            tp = Integer.parseInt(ttp);
                                        } catch (Exception e) {
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            eventType = parser.next();
                        }
                        // The result is posted even when no rows were found, so an empty page
                        // still reaches handleResult.
                        Message message = Message.obtain();
                        message.what = 1048581;
                        message.arg1 = tp;
                        message.obj = rowlist;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        Message message = Message.obtain();
                        message.what = 1048576;
                        message.obj = errorMsg;
                        handler.sendMessage(message);
                    }
                });
        // The footer is shown while the request runs; the handler calls onLoadComplete for every
        // message, whether it reports success or failure.
        listView.showFooter();
    }

    private void reload(){
        // Resetting to 0 makes loadData request page 1, which handleResult treats as a fresh list.
        this.pageNumber = 0;
        loadData();
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // The loading footer is closed before dispatch, whatever the message code.
            if(listView!=null){
                listView.onLoadComplete();
            }
            switch (msg.what){
                case 1048576:
                    pageNumber--;
                    showEmptyOrError();
                    break;
                case 1048581:
                    handleResult(msg);
                    break;
            }
        }
    };
}
