/*
 * Collects the mailing-address choice for an online card application and submits the whole
 * application. onCreate joins the "bankids" extra and fills both address rows from AppConfig.
 * Tapping a row's business-circle text calls loadBusinessCircles, which records the row in
 * businessTarget and fetches circles for the address's district; BusinessCircleActivity shows
 * them, and the circle picked there comes back through EventBus to onEventMainThread. Commit needs
 * a circle id for the checked row, then posts the choice with the merged step data from
 * buildEncryptedData. All network callbacks post codes to resultHandler, which dismisses the
 * shared progress dialog and picks the screen or toast.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.security.crypto.codec.CredentialEncoder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ApplyCardRecordData;
import com.ralbemex.data.ApplyOcStepTwoData;
import com.ralbemex.data.UnlineBusinesData;
import com.ralbemex.database.ApplyRecordDao;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 线上便捷申卡，选择地址
 *
 */
public class UnlineChooseAddressActivity extends BaseActivity implements View.OnClickListener{
    private RadioButton companyRadio,houseRadio;
    private TextView companyCityText,houseCityText,companyDetailText,houseDetailText,companyBusinessText,houseBusinessText;
    /**
     * An empty string means no circle has been picked for that row yet; commit is blocked until
     * the checked row has one.
     */
    private String companyBizId = "",houseBizId = "";
    /**
     * Hyphen-separated strings whose last segment is sent as the district id when business circles
     * are requested.
     */
    private String homeAddress,companyAddress;
    private ArrayList<String> bankIds;
    /**
     * Comma-joined copy of bankIds, built once in onCreate and sent as "cbankids" on commit.
     */
    private StringBuilder bankIdsJoined;
    /**
     * Set to 100 for the company row or 101 for the home row just before circles are requested, so
     * the later EventBus reply knows which row to fill; 0 matches neither.
     */
    private int businessTarget;
    /**
     * Created lazily and shared by the circle query and the commit; every handled message
     * dismisses it.
     */
    private ProgressDialog progressDialog;
    public static String typeKey = "type";

    /**
     * A Handler built with no Looper binds to the thread that creates the activity, so the request
     * callbacks can post here and the UI work below runs on the main thread.
     */
    private Handler resultHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            // Dismissed first for every message, including ones whose code matches no case.
            if(progressDialog != null){
                progressDialog.dismiss();
            }
            switch (msg.what){
                case 1048581:
                    // A non-empty list of circles from loadBusinessCircles, handed to the picker
                    // screen as parcelables.
                    final List<UnlineBusinesData> bizDatas = (List<UnlineBusinesData>)msg.obj;
                    Log.i("UnlineBus", "" + bizDatas.toString());
                    Intent intent = new Intent(UnlineChooseAddressActivity.this, BusinessCircleActivity.class);
                    intent.putParcelableArrayListExtra("data", (ArrayList<UnlineBusinesData>) bizDatas);
                    startActivity(intent);
                    break;
                // Circle-query failures and commit failures get the same treatment: a server-error
                // toast when the network is up, otherwise the net_error string.
                case 1048589:
                    if(Utility.isNetworkAvailable(UnlineChooseAddressActivity.this)){
                        showToast("服务器异常，请稍候再试!");
                    }else{
                        showToast(getResources().getString(R.string.net_error));
                    }
                    break;
                case 1048576:
                    if(Utility.isNetworkAvailable(UnlineChooseAddressActivity.this)){
                        showToast("服务器异常，请稍候再试!");
                    }else{
                        showToast(getResources().getString(R.string.net_error));
                    }
                    break;
                case 1048615:
                    Intent rIntent = new Intent(UnlineChooseAddressActivity.this,UnlineBankResultActivity.class);
                    rIntent.putExtra(UnlineBankResultActivity.EXTRA_INFO, UnlineBankResultActivity.STATUS_SUCCESS);
                    startActivity(rIntent);
                    break;
                // Server answered code "0"; its desc text is passed on so the result screen can
                // show why.
                case 1048616:
                    Intent failIntent = new Intent(UnlineChooseAddressActivity.this,UnlineBankResultActivity.class);
                    failIntent.putExtra(UnlineBankResultActivity.EXTRA_INFO, UnlineBankResultActivity.STATUS_FAIL);
                    failIntent.putExtra("desc",(String)msg.obj);
                    startActivity(failIntent);
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unline_address);
        addToGroupA(UnlineChooseAddressActivity.this);
        EventBus.getDefault().register(this);
        // A missing extra leaves bankIdsJoined empty, so "cbankids" is sent as an empty string.
        bankIds = getIntent().getStringArrayListExtra("bankids");
        bankIdsJoined = new StringBuilder();
        if(bankIds != null){
            for(String bankId : bankIds){
                // The comma goes before every id except the first, e.g. ["12","34"] becomes
                // "12,34".
                if("".equals(bankIdsJoined.toString())){
                    bankIdsJoined.append(bankId);
                }else{
                    bankIdsJoined.append(","+bankId);
                }
            }
        }
        bindViews();

        //默认单位地址
        companyRadio.setChecked(true);
        // Sets the home row to match; the company listener would also uncheck it.
        houseRadio.setChecked(false);

        //组装单位家庭地址
        companyCityText.setText(AppConfig.getInstance(UnlineChooseAddressActivity.this).getOpenCardValue("oc_step2_company_address", ""));
        companyDetailText.setText(AppConfig.getInstance(UnlineChooseAddressActivity.this).getOpenCardValue("oc_step2_companyDetailAddress", ""));
        houseCityText.setText(AppConfig.getInstance(UnlineChooseAddressActivity.this).getOpenCardValue("oc_step2_user_houseAddress", ""));
        houseDetailText.setText(AppConfig.getInstance(UnlineChooseAddressActivity.this).getOpenCardValue("oc_step2_homeDetailAddress", ""));
        //获取单位商圈请求地址
        homeAddress = AppConfig.getInstance(UnlineChooseAddressActivity.this).getOpenCardValue("oc_step2_homeAddress", "");
        // These two keys differ from the display keys above; they hold the coded addresses used
        // for the district lookup.
        companyAddress = AppConfig.getInstance(UnlineChooseAddressActivity.this).getOpenCardValue("oc_step2_companyAddress", "");
    }

    private void bindViews(){
        companyRadio = (RadioButton)findViewById(R.id.rb_company);
        houseRadio = (RadioButton)findViewById(R.id.rb_house);

        companyCityText = (TextView)findViewById(R.id.company_shenshiqu);
        houseCityText = (TextView)findViewById(R.id.house_shenshiqu);
        companyDetailText = (TextView)findViewById(R.id.company_detail);
        houseDetailText = (TextView)findViewById(R.id.house_detail);
        companyBusinessText = (TextView)findViewById(R.id.company_shangquan);
        houseBusinessText = (TextView)findViewById(R.id.house_shangquan);
        companyBusinessText.setOnClickListener(this);
        houseBusinessText.setOnClickListener(this);
        findViewById(R.id.commit).setOnClickListener(this);
        findViewById(R.id.header_back).setOnClickListener(this);

        // setChecked fires the listener only when the state changes, so the two listeners below
        // stop after one round instead of looping.
        companyRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                houseRadio.setChecked(!b);
                // Only the checked row shows its business-circle text; because the home listener
                // flips the company radio, this also runs when home is chosen.
                companyBusinessText.setVisibility(b ? View.VISIBLE : View.GONE);
                houseBusinessText.setVisibility(b ? View.GONE : View.VISIBLE);
            }
        });
        houseRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                companyRadio.setChecked(!b);
            }
        });
        TextView titleText = (TextView)findViewById(R.id.header_title);
        titleText.setText("选择地址");
        findViewById(R.id.company_content).setOnClickListener(this);
        findViewById(R.id.house_content).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.header_back:
                finish();
                break;
            case R.id.company_content:
                // Tapping anywhere on a row selects it; the radio listeners do the rest.
                if(!companyRadio.isChecked()){
                    companyRadio.setChecked(true);
                }
                break;
            case R.id.house_content:
                if(!houseRadio.isChecked()){
                    houseRadio.setChecked(true);
                }
                break;
            case R.id.company_shangquan:
                loadBusinessCircles(true);
                break;
            case R.id.house_shangquan:
                loadBusinessCircles(false);
                break;
            case R.id.commit:
                // Checks only the circle id of the checked row; the other row's id may stay empty.
                if((companyRadio.isChecked() && "".equals(companyBizId)) || (houseRadio.isChecked() && "".equals(houseBizId))){
                    showToast("请选择商圈");
                    return;
                }
                if(progressDialog == null){
                    progressDialog = Utility.createDefaultLoadingDialog(UnlineChooseAddressActivity.this);
                }
                progressDialog.show();

                HashMap<String,String> paramsMap = CommonParams.buildCommonParams(UnlineChooseAddressActivity.this);
                paramsMap.put("cbankids", bankIdsJoined.toString());
                // "1" marks the company address as the mailing address and "2" the home address.
                paramsMap.put("ipostaddr", companyRadio.isChecked() ? "1" : "2");
                paramsMap.put("ibizid", companyRadio.isChecked() ? companyBizId : houseBizId);
                // All three steps of form data go in one encoded field.
                paramsMap.put("data",buildEncryptedData());
                String url = AppConfig.getInstance(UnlineChooseAddressActivity.this).getSaveO2OUrl();
                new BaseRequest.Builder()
                        .setUrl(url)
                        .setHeaders(paramsMap)
                        .execute(new ResultCallback<JSONObject>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                Message message = resultHandler.obtainMessage();
                                message.what = 1048576;
                                resultHandler.sendMessage(message);
                            }

                            @Override
                            public void onSuccess(JSONObject response) throws XmlPullParserException, IOException {
                                // Builds a fresh JSONObject from the response text and reads
                                // "code" and "desc"; a missing field lands in the catch below.
                                response.toString();
                                Message message = resultHandler.obtainMessage();
                                try {
                                    JSONObject obj = new JSONObject(response.toString());
                                    String status = obj.getString("code");
                                    String desc = obj.getString("desc");
                                    // Code "1" means the application was accepted; a local record
                                    // is also saved so the apply list can show it.
                                    if("1".equals(status)){
                                        message.what = 1048615;
                                        message.obj = desc;
                                        //提交数据库
                                        ApplyRecordDao dao = ApplyRecordDao.getInstance(UnlineChooseAddressActivity.this);
                                        ApplyCardRecordData data = new ApplyCardRecordData();
                                        data.setApplyDate(new SimpleDateFormat(" yyyy-MM-dd").format(new Date()));
                                        data.setCardTitle("预约办卡");
                                        data.setApplyStatusDesc("审核中");
                                        data.setApplyId("0000");
                                        data.setApplytype("2");
                                        data.setApplyStatus("0");
                                        //保存到数据库
                                        if(!dao.existsRecord(data)){
                                            //导入数据库成功，更新标签
                                            long insertGroupId = dao.insertRecord(data, "2");
                                            // A positive row id means the insert worked; only then
                                            // does the "have_new_apply" broadcast go out, and
                                            // existsRecord above keeps a repeat success from
                                            // adding a duplicate.
                                            if(insertGroupId > 0){
                                                //有新消息
                                                sendBroadcast(new Intent("have_new_apply"));
                                            }
                                        }
                                    }else if("0".equals(status)){
                                        // Any code other than "1" or "0" leaves what at 0, which
                                        // matches no handler case, so only the dialog is
                                        // dismissed.
                                        message.what = 1048616;
                                        message.obj = desc;
                                    }
                                } catch (JSONException e) {
                                    message.what = 1048576;
                                }
                                // Sent after the record is saved, so the success screen opens only
                                // once the local write is done.
                                resultHandler.sendMessage(message);
                            }

                            @Override
                            public void onFailure(String result) {
                                Message message = resultHandler.obtainMessage();
                                message.what = 1048576;
                                resultHandler.sendMessage(message);
                            }
                        });
                break;
        }
    }

    /*入库获取商圈信息*/
    public void onEventMainThread(UnlineBusinesData data){
        // EventBus calls this on the main thread because of its method name; null data and a
        // businessTarget of 0 are ignored.
        if(data != null){
            switch (businessTarget){
                case 100:
                    companyBusinessText.setText(data.getBizName());
                    companyBizId = data.getBizId();
                    break;
                case 101:
                    houseBusinessText.setText(data.getBizName());
                    houseBizId = data.getBizId();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus stops delivering circles to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    private void loadBusinessCircles(boolean company) {
        //请求商圈信息
        String regionId = "";
        String url = "";
        businessTarget = 0;
        String address = "";
        if(company){
            address = companyAddress;
            businessTarget = 100;
        }else{
            address = homeAddress;
            businessTarget = 101;
        }
        // Takes the segment after the last hyphen, e.g. "p-q-r" gives "r"; an empty address or one
        // with no hyphen sends an empty district id.
        if(!"".equals(address) && address.contains("-")){
            String[] strs = address.split("-");
            regionId = strs[strs.length-1];
        }
        HashMap<String,String> paramsMap = CommonParams.buildCommonParams(UnlineChooseAddressActivity.this);
        paramsMap.put("idistrictid",regionId);
        url = AppConfig.getInstance(UnlineChooseAddressActivity.this).getQueryBizUrl();
        if(progressDialog == null){
            progressDialog = Utility.createDefaultLoadingDialog(UnlineChooseAddressActivity.this);
        }
        progressDialog.show();

        new BaseRequest.Builder()
                .setUrl(url)
                .setHeaders(paramsMap)
                .execute(new ResultCallback<JSONObject>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Message message = resultHandler.obtainMessage();
                        message.what = 1048589;
                        resultHandler.sendMessage(message);
                    }

                    @Override
                    public void onSuccess(JSONObject response) throws XmlPullParserException, IOException {
                        Gson gson = new Gson();
                        Message message = resultHandler.obtainMessage();
                        try {
                            String status = response.getString("code");
                           if("1".equals(status)){
                                String data = response.getString("data");
                                // The "data" field is a JSON array string parsed by Gson into the
                                // list type given by the TypeToken.
                                List<UnlineBusinesData> list = gson.fromJson(data, new TypeToken<List<UnlineBusinesData>>(){}.getType());
                                // An empty list is treated as a failure, so the picker screen only
                                // opens when there is at least one circle.
                                if(list.size() <= 0){
                                    message.what = 1048589;
                                    message.obj = response.getString("desc");
                                }else{
                                    message.what = 1048581;
                                    message.obj = list;
                                }
                            }else{
                                message.what = 1048589;
                                message.obj = response.getString("desc");
                            }
                        } catch (JSONException e) {
                            // A missing "code", "data" or "desc" field falls back to the same
                            // failure code, with no obj.
                            message.what = 1048589;
                        }
                        resultHandler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(String result) {
                        Message message = resultHandler.obtainMessage();
                        message.what = 1048589;
                        resultHandler.sendMessage(message);
                    }
                });
    }

    /**
     * Merges the saved answers of the three open-card steps into one JSON object and returns it
     * passed through CredentialEncoder.encode.
     */
    private String buildEncryptedData() {
        //需要做数据组装，上传服务器数据
        HashMap<String,String> oc1Map = AppConfig.getInstance(UnlineChooseAddressActivity.this).getOcStep1Info();
        HashMap<String,String> oc2Map = AppConfig.getInstance(UnlineChooseAddressActivity.this).getOcStep2Info();
        HashMap<String,String> oc3Map = AppConfig.getInstance(UnlineChooseAddressActivity.this).getOcStep3Info();

        //获取补充资料列表项
        ArrayList<ApplyOcStepTwoData> supplementlist = OpenCardExclusiveListActivity.applySupplementList;
        List<String> shangchuanItems = new ArrayList<>();
        if(Utility.isNonEmpty(supplementlist)){
            for(ApplyOcStepTwoData stepdata : supplementlist){
                for(ApplyOcStepTwoData.Property property : stepdata.getPropertys()){
                    String proKey = property.getProperty();
                    if(!shangchuanItems.contains(proKey)){
                        shangchuanItems.add(proKey);
                    }
                }
            }
        }


        // Steps are merged in order 1, 2, 3, so when two steps give the same key once the prefix
        // is stripped, the later step's value wins.
        HashMap<String,String> valueMap = new HashMap<>();
        //1页面数据去掉前缀,并存入Map
        for(Map.Entry<String,String> entry : oc1Map.entrySet()){
            String key = entry.getKey();
            String value = entry.getValue();
            // replace strips the text wherever it occurs, e.g. "oc_step1_name" becomes "name".
            key = key.replace("oc_step1_", "");
            valueMap.put(key,value);
        }

        //2页面数据去掉前缀,并存入Map
        for(Map.Entry<String,String> entry : oc2Map.entrySet()){
            String key = entry.getKey();
            String value = entry.getValue();
            key = key.replace("oc_step2_","");
            valueMap.put(key,value);
        }

        //3页面数据去掉前缀,并存入Map
        for(Map.Entry<String,String> entry : oc3Map.entrySet()){
            String key = entry.getKey();
            String value = entry.getValue();
            key = key.replace("oc_step3_","");
            valueMap.put(key,value);
        }
        // These three display strings are put last, so they override any step value with the same
        // key.
        valueMap.put("homeAddressStr",AppConfig.getInstance(UnlineChooseAddressActivity.this).getOpenCardValue("oc_step2_user_houseAddress",""));
        valueMap.put("companyAddressStr",AppConfig.getInstance(UnlineChooseAddressActivity.this).getOpenCardValue("oc_step2_company_address",""));
        valueMap.put("idIssueAddressStr",AppConfig.getInstance(UnlineChooseAddressActivity.this).getOpenCardValue("oc_step2_user_idIssueAddress",""));

        //存入JSON Map
        JSONObject jsonObject = new JSONObject();
        // A key whose put throws is logged and left out; the rest still go into the object.
        for(String key : valueMap.keySet()){
            try {
                jsonObject.put(key, valueMap.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String formData = jsonObject.toString();
        //对字符串进行加密
        return CredentialEncoder.encode(formData);
    }

}
