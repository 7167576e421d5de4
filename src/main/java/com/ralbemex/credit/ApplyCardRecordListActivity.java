/*
 * Shows the user's stored card application records in a swipe list and keeps them in step with a
 * server list of banks and progress-query links. A refresh sends an XmlRequest whose parsed rows
 * come back to the handler as message 1048581, or 1048576 on a server error. The handler writes
 * matching links into stored records through ApplyRecordDao, then reloads every record into
 * records and the adapter. A refresh starts on create, on the refresh broadcast, on an EventBus
 * string "0", and on taps on the empty or error view. Selecting a record queries its status, saves
 * it back to the database and opens the result screen.
 */
package com.ralbemex.credit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ralbemex.adapter.ApplyCardRecordAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ApplyCardRecordData;
import com.ralbemex.data.OpenCardData;
import com.ralbemex.database.ApplyRecordDao;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.XmlRequest;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.SwipeListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as the adapter's ApplyRecordCallback, so row selection and row removal from the list come
 * back into this activity.
 */
public class ApplyCardRecordListActivity extends BaseActivity implements View.OnClickListener, ApplyCardRecordAdapter.ApplyRecordCallback {

    private TextView rightButton;
    private SwipeListView listView;
    private ApplyCardRecordAdapter adapter;

    private TextView nodataHintView;
    private View nodataView;
    private View netErrorView;

    /**
     * Holds the rows last shown. It is refilled wholesale from the database, never merged, and
     * showRecords and updateEmptyState decide visibility from it.
     */
    private List<ApplyCardRecordData> records;
    /**
     * Holds the bank rows from the latest server response. They are only read while matching links
     * onto stored records in the handler.
     */
    private List<OpenCardData> openCards = new ArrayList<OpenCardData>();
    /**
     * Set lazily, either in onEventMainThread or when the handler receives the list message.
     */
    private ApplyRecordDao dao;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applycard_record_list);
        // Both registrations are undone in onDestroy, so each onCreate must be paired with that
        // teardown.
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralbemex.Action.BCAST_REFRESH_LIST");
        this.registerReceiver(refreshReceiver, filter);
        // records is created before refresh() because the handler fills it once the response
        // arrives.
        records = new ArrayList<ApplyCardRecordData>();
        initViews();

        refresh();
    }
    /**
     * Called by EventBus on the main thread for posted Strings, and only "0" does anything. It
     * starts a network refresh and also loads the database records at once, so local rows show
     * before the response arrives. The handler then reloads them again.
     */
    public  void onEventMainThread(String  str){
        switch (str){
            case  "0":
                refresh();
                showDefaultLoadingDialog();
                if(dao==null){

                    dao = ApplyRecordDao.getInstance(this);
                }

                // Uses the same query as the handler's final reload, so both paths show the same
                // set of rows.
                ArrayList<ApplyCardRecordData>  allRecordCard2= dao.queryRecords("");
                Log.i("allRecordCard2","=="+allRecordCard2.toString());
             if(Utility.isNonEmpty(allRecordCard2))   {
                 dismissLoadingDialog();
                 records.clear();
                 records.addAll(allRecordCard2);
                 showRecords();
             } else {
                 updateEmptyState();
                 dismissLoadingDialog();
             }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Wires the header buttons, the list and both placeholder views to onClick, and hides the
     * upfavorable placeholder, which this screen never shows.
     */
    public void initViews() {
        findViewById(R.id.header_back).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.header_title);
        titleView.setText(getResources().getString(R.string.applycard_main_record));
        listView = (SwipeListView) findViewById(R.id.list);

        nodataView = findViewById(R.id.nodata);
        nodataHintView = (TextView) nodataView.findViewById(R.id.nodata_hint);
        nodataHintView.setText(getResources().getString(R.string.applycard_record_nodata));
        netErrorView = findViewById(R.id.neterror);
        final View upfavorable = findViewById(R.id.upfavorable_nodata);
        upfavorable.setVisibility(View.GONE);

        rightButton = (TextView) findViewById(R.id.header_right);
        rightButton.setText(R.string.activation_title);
        rightButton.setTextColor(getResources().getColor(R.color.white));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        adapter = new ApplyCardRecordAdapter(this, this);
        listView.setAdapter(adapter);
        nodataView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);
        findViewById(R.id.header_recorder).setOnClickListener(this);
    }

    /**
     * Undoes what updateEmptyState hid before reloading.
     */
    public void resetAndRefresh() {
        listView.setVisibility(View.VISIBLE);
        nodataView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);
        refresh();
    }

    /**
     * The loading dialog shown here is dismissed by the handler on either message code.
     */
    private void refresh() {
        showDefaultLoadingDialog();

        requestRecords();
    }

    /**
     * The task reports to the handler field, so the results are handled on the thread that created
     * that Handler.
     */
    private void requestRecords() {
        AppConfig appConfig = AppConfig.getInstance(getApplication());
        String url = appConfig.getCardProgressUrl();
        RecordListTask task = new RecordListTask(getApplication(), handler, url);
        task.start();
    }

    /**
     * An empty list falls through to updateEmptyState. Otherwise the list is shown and the adapter
     * gets the whole current records list.
     */
    public void showRecords() {
            if (records.size() <= 0){
                updateEmptyState();
            } else{
                listView.setVisibility(View.VISIBLE);
                nodataView.setVisibility(View.GONE);
                netErrorView.setVisibility(View.GONE);
                adapter.replaceItems(records);
            }
    }

    /**
     * This only acts when records is empty, and it only ever hides the list. With a network it
     * shows the no-data view, and without one it shows the network error view. The list is made
     * visible again in resetAndRefresh and showRecords.
     */
    private void updateEmptyState() {
        if(!Utility.isNonEmpty(records)) {
            listView.setVisibility(View.GONE);
            if (Utility.isNetworkAvailable(this)) {// 正常无数据、服务器报错
                listView.setVisibility(View.GONE);
                netErrorView.setVisibility(View.GONE);
                nodataView.setVisibility(View.VISIBLE);
            } else {
                netErrorView.setVisibility(View.VISIBLE);
                nodataView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Both placeholder views act as a retry button. resetAndRefresh restores list visibility
     * before reloading.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_right:
                startActivity(new Intent(this, OcActivationWaysActivity.class));
                break;
            case R.id.nodata:
            case R.id.neterror:
                resetAndRefresh();
                break;
            case R.id.header_recorder:
                startActivity(new Intent(this, ProgressQueryActivity.class));
                break;

        }
    }

    /**
     * Shows a blocking dialog, then sends the record's id, phone, id card, bank id and name,
     * merged into the common params and passed through setHeaders, to the credit query URL. The
     * dialog is dismissed on every callback path.
     */
    @Override
    public void onRecordSelected(final ApplyCardRecordData record) {
        showLoadingDialog("正在查询");
        final String url = AppConfig.getInstance(this).getApplyCreditQueryUrl();

        HashMap<String, String> postParams = CommonParams.buildCommonParams(this);
        postParams.put("orderid", record.getApplyId());
        postParams.put("cphone", record.getApplyphonenum());
        postParams.put("idcardid", record.getIdcardid());
        postParams.put("ibankid", record.getBankId());
        postParams.put("cname", record.getName());
        new BaseRequest.Builder().setUrl(url).setHeaders(postParams).execute(new ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissLoadingDialog();
                showToast("查询出错");
            }

            @Override
            public void onSuccess(JSONObject jsonObj) throws  XmlPullParserException, IOException {
                // Any response code other than "1", including a missing one, is sent to onFailure
                // with the server's desc, which toasts it.
                if (!"1".equals(Utility.getJsonString(jsonObj, "code"))) {
                    onFailure(Utility.getJsonString(jsonObj, "desc"));
                    return;
                }
                dismissLoadingDialog();
                try {
                    dismissLoadingDialog();
                    // If there is no "data" object, getJSONObject throws and the catch below shows
                    // the generic error toast without opening the result screen.
                    jsonObj = jsonObj.getJSONObject("data");
                    final String resultcode = Utility.getJsonString(jsonObj, "resultcode");
                    final String resultdesc = Utility.getJsonString(jsonObj, "resultdesc");
                    final String resean = Utility.getJsonString(jsonObj, "resean");
                    // The status is written to the database before the result screen opens, so the
                    // list shows it on its next reload.
                    saveStatus(record, resultcode, resultdesc);
                    Intent intent = new Intent();
                    intent.setClass(ApplyCardRecordListActivity.this, ApplyCardQueryResultActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("KEY_CARD_NAME", record.getCardTitle());
                    intent.putExtra("KEY_RESULT_CODE", resultcode);
                    intent.putExtra("KEY_RESULT_DESC", resultdesc);
                    intent.putExtra("KEY_FAIL_RESEAN", resean);
                    intent.putExtra("KEY_BANK_ID", record.getBankId());
                    startActivity(intent);
                } catch (Exception ex) {
                    showToast("查询出错");
                }
            }

            @Override
            public void onFailure(String errMsg) {
                dismissLoadingDialog();
                showToast("查询失败:" + errMsg);
            }
        });

    }

    /**
     * Maps the server result code to a display string and stores both on the record. "0", "1" and
     * "2" each get their own resource string, and any other value, including null, gets
     * apply_recoder_no_recoder. For example, resultcode "2" stores apply_recoder_not_pass. The
     * record is also marked as queried with setHaveQuered(1).
     */
    private void saveStatus(ApplyCardRecordData data, String resultcode, String resultdesc) {
        String apply_status_desc = "";
        if ("0".equals(resultcode)) {
            apply_status_desc = getResources().getString(R.string.apply_recoder_ing);
        } else if ("1".equals(resultcode)) {
            apply_status_desc = getResources().getString(R.string.apply_recoder_pass);
        } else if ("2".equals(resultcode)) {
            apply_status_desc = getResources().getString(R.string.apply_recoder_not_pass);
        } else {
            apply_status_desc = getResources().getString(R.string.apply_recoder_no_recoder);
        }
        ApplyRecordDao dao = ApplyRecordDao.getInstance(this);
        data.setApplyStatus(resultcode);
        data.setApplyStatusDesc(apply_status_desc);
        data.setHaveQuered(1);
        // Passes "0" as the second argument, whereas the handler passes the record's own
        // getApplytype().
        dao.updateRecord(data, 0+"");
    }

    /**
     * Only the database row is deleted here, and records is not changed. The empty check reads the
     * adapter's count and applies the same visibility rules as updateEmptyState.
     */
    @Override
    public void onRecordRemoved(String applyId) {
        ApplyRecordDao dao  = ApplyRecordDao.getInstance(this);
        dao.deleteRecord(applyId);
        if(adapter.getCount() == 0){
            listView.setVisibility(View.GONE);
            if(Utility.isNetworkAvailable(this)) {// 正常无数据、服务器报错
                listView.setVisibility(View.GONE);
                netErrorView.setVisibility(View.GONE);
                nodataView.setVisibility(View.VISIBLE);
            } else {
                netErrorView.setVisibility(View.VISIBLE);
                nodataView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Posts the form fields from getRequestParams plus the app id and access token, then turns the
     * XML reply into OpenCardData rows for the handler.
     */
    private class RecordListTask extends XmlRequest {
        public RecordListTask(Context context, Handler handler, String url) {
            super(context, handler, url);
        }

        @Override
        protected HttpEntity buildEntity() throws UnsupportedEncodingException {
            List<NameValuePair> params = getRequestParams();
            String appId = AppConfig.getInstance(getContext()).getAtlAppId();
            String token = AppConfig.getInstance(getContext()).getAtlToken();
            params.add(new BasicNameValuePair("appId", appId));
            params.add(new BasicNameValuePair("accessToken", token));
            // The fields are form-encoded as UTF-8.
            return new UrlEncodedFormEntity(params, HTTP.UTF_8);
        }

        @Override
        protected void parseBody(XmlPullParser parser, String retcode, String retInfo) throws XmlPullParserException, IOException {
            super.parseBody(parser, retcode, retInfo);
            // An empty retcode counts as success and is parsed. A non-empty value other than "1",
            // such as "0", sends retInfo to the handler as message 1048576 and stops parsing.
            if (!TextUtils.isEmpty(retcode) && !("1".equals(retcode))) {
                Message msg = Message.obtain();
                msg.obj = retInfo;
                msg.what = 1048576;
                getHandler().sendMessage(msg);
                return;
            }
            int eventType = parser.getEventType();
            List<OpenCardData> result = new ArrayList<OpenCardData>();
            // Walks the pull events to the end of the document. Only the start tags of "row" and
            // "o2o" elements are read, and all other events are skipped.
            while (XmlPullParser.END_DOCUMENT != eventType) {
                String tagName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Each "row" becomes one OpenCardData holding the ibankid, cbankname and
                        // cprogressaddr attributes. A missing attribute leaves null.
                        if ("row".equals(tagName)) {
                            OpenCardData data = new OpenCardData();
                            data.setmBankId(parser.getAttributeValue(null, "ibankid"));
                            data.setmBankName(parser.getAttributeValue(null, "cbankname"));
                            data.setmLinkUrl(parser.getAttributeValue(null, "cprogressaddr"));
                            result.add(data);
                        }else if("o2o".equals(tagName)){
                            String banknamefa =parser.getAttributeValue(null,"cbankname");
                            String  urlfa= parser.getAttributeValue(null,"cprogressaddr");

                            AppConfig.getInstance(ApplyCardRecordListActivity.this).setO2oQueryUrl(urlfa);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
            // 收到数据
            Message msg = Message.obtain(getHandler());
            // The list is sent even when empty, so the handler always reloads from the database
            // after a successful reply.
            msg.obj = result;
            msg.what = 1048581;
            getHandler().sendMessage(msg);
        }
    }

    /**
     * Refreshes only for the action registered in onCreate. A null intent or an empty action is
     * ignored.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            if ("com.ralbemex.Action.BCAST_REFRESH_LIST".equals(intent.getAction())) {
                refresh();
            }
        }
    };
    /**
     * Created during field initialisation with the no-argument constructor, so it is bound to the
     * main thread's looper and may touch views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Shows the server's message if present. updateEmptyState only acts when records
                // is empty, so a list already on screen stays visible after an error.
                case 1048576:
                    if (msg.obj != null) {
                        showToast("出问题啦:" + msg.obj);
                    }

                    updateEmptyState();
                    dismissLoadingDialog();
                    break;
                // Copies progress links from the server rows onto the records returned by
                // queryRecords("1"). Each record is compared against every row without stopping
                // early, so the last matching row with a non-empty link wins. For example, two
                // rows for bank 3 with links x then y leave the record with y. Every record is
                // written back, whether it changed or not.
                case 1048581:
                    openCards.clear();
                    openCards.addAll((List) msg.obj);
                    dao = ApplyRecordDao.getInstance(ApplyCardRecordListActivity.this);
                    ArrayList<ApplyCardRecordData>  allRecordCard = dao.queryRecords("1");
                    if(Utility.isNonEmpty(allRecordCard)) {
                        for(ApplyCardRecordData data : allRecordCard) {
                            for(int i =0;i < openCards.size();i++) {
                                if(openCards.get(i).getmBankId().equals(data.getBankId())){
                                    if(!TextUtils.isEmpty(openCards.get(i).getmLinkUrl())) {
                                        data.setNetqureyurl(openCards.get(i).getmLinkUrl());
                                    }
                                }
                            }
                            // Saves with the record's own getApplytype() as the second argument.
                            dao.updateRecord(data,data.getApplytype());
                        }
                    }
                    // Reloads all records after the updates, so the links just written are what
                    // the adapter shows.
                    ArrayList<ApplyCardRecordData>  allRecordCard2= dao.queryRecords("");
                    Log.i("allRecordCard2","=="+allRecordCard2.toString());
                    if(Utility.isNonEmpty(allRecordCard2))   {
                        dismissLoadingDialog();
                        records.clear();
                        records.addAll(allRecordCard2);
                        showRecords();
                    } else {
                        updateEmptyState();
                        dismissLoadingDialog();
                    }




                    break;


            }
        }
    };
}
