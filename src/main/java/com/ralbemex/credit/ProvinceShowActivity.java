/*
 * Lists the areas handed over by the previous screen. When the user picks one, its id and name are
 * saved in AppConfig and the server is asked for that area's sub-areas. The POST goes through
 * xUtils HttpUtils, and its callback turns the JSON reply into a list or an error text and posts
 * it to the handler. The handler closes the loading dialog and then either opens CityShowActivity
 * with the sub-areas or shows a toast. A static list tracks open instances of this screen so that
 * finishAll can close them together.
 */
package com.ralbemex.credit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbemex.adapter.ApplyCardAreaAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ApplyCardAreaIdData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述    选择所在地 省份选择结果
 */

public class ProvinceShowActivity extends BaseActivity implements View.OnClickListener{

    private ListView listView;
    /**
     * Areas received in the intent under helpLists; these are the rows shown in the list.
     */
    private List<ApplyCardAreaIdData.DataEntity> cities;
    private String selectedCityId;
    /**
     * Intent extra that is passed on unchanged to CityShowActivity and also decides how the ltype
     * parameter is set.
     */
    private String address;
    private ProgressDialog progressDialog;
    private String cityName;


    /**
     * Static, so every instance shares it for the life of the process. Entries are added in
     * onCreate, removed in onDestroy, and all finished by finishAll.
     */
    private static List<Activity> activityStack2 = new ArrayList<Activity>();



    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Closes the loading dialog for every message, whether it reports success or an error.
            if(progressDialog != null){
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case 9001:
                    List<ApplyCardAreaIdData.DataEntity> datas = (List<ApplyCardAreaIdData.DataEntity>) msg.obj;
                    showCities(datas);
                    break;
                case 9002:
                    String errorMsg = (String) msg.obj;
                    showToast(errorMsg);
                    break;
            }

        }
    };

    private void showCities(List<ApplyCardAreaIdData.DataEntity> datas) {

        // An empty reply means the picked area has no lower level, so the user stays on this
        // screen. Otherwise the sub-areas, the address key and the picked name are passed to the
        // next screen.
        if(datas.size() == 0 ){
            showToast("已没有下级城市");
        }else{
            Intent i = new Intent(this,CityShowActivity.class);
            i.putExtra("address", address);
            i.putExtra("cname", cityName);
            // The cast needs the list to be an ArrayList of Parcelable entries; Gson builds a List
            // target as an ArrayList.
            i.putParcelableArrayListExtra("helpLists", (ArrayList<? extends Parcelable>) datas);
            startActivity(i);
        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provice_show);
        addActivity2(this);
        initViews();

        //解析拿到的数据
        Intent intent = getIntent();

        cities = intent.getParcelableArrayListExtra("helpLists");
        address = intent.getStringExtra("address");

        //把所有的省份传入adapter里,做出列表  所有省份
        listView.setAdapter(new ApplyCardAreaAdapter(this, cities,new MyCityItemListener()));
        Log.i("ProvinceShowActivity", "helpLists"+cities.toString());
    }

    @Override
    protected void onDestroy() {
        activityStack2.remove(this);
        super.onDestroy();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.list_data);
        View header_view = findViewById(R.id.header_back);
        TextView title_view = (TextView) findViewById(R.id.header_title);

        header_view.setOnClickListener(this);
        title_view.setText("全国");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
        }
    }


    protected void addActivity2(Activity activity){
        // An activity already in the list is skipped, so repeated calls add no duplicate.
        if(null != activityStack2 && !activityStack2.contains(activity)){
            activityStack2.add(activity);
        }
    }

    protected void finishAll() {
        if (null != activityStack2) {
            for (Activity activity : activityStack2) {
                activity.finish();
            }
            // Cleared after each entry has been told to finish, so the list holds no finished
            // activities.
            activityStack2.clear();
        }
    }

    /**
     * 选择城市的监听器
     */
    class MyCityItemListener implements ApplyCardAreaAdapter.OnAreaSelectListener{

        @Override
        public void onAreaSelected(ApplyCardAreaIdData.DataEntity pData) {

            // The selection is written to AppConfig before the request is sent, so it is kept even
            // if the request fails.
            selectedCityId = pData.getIcityid();
            cityName = pData.getCname();
            AppConfig.getInstance(ProvinceShowActivity.this).setOpenCardValue("choose_user_houseAddress", cityName);
            AppConfig.getInstance(ProvinceShowActivity.this).setOpenCardValue("choose_user_houseAddress_id", selectedCityId);

            //请求接口,选取城市的区
            String ibankid = AppConfig.getInstance(ProvinceShowActivity.this).getOpenCardValue("oc_step2_bankid", "");
            // The bank id is the value stored by an earlier step; if none was saved, an empty
            // string is sent.
            String submitCityUrl = AppConfig.getInstance(ProvinceShowActivity.this).getApplyCreditAreaUrl();
            submitCitySelection(selectedCityId,ibankid,submitCityUrl);



        }

        private void submitCitySelection(String icityid, final String ibankid, String url) {
            // Kept in the field so the handler can dismiss it when the reply or the error arrives.
            progressDialog = Utility.createDefaultLoadingDialog(ProvinceShowActivity.this);
            progressDialog.show();

            HttpUtils http = new HttpUtils();
            RequestParams params = new com.lidroid.xutils.http.RequestParams();

            params.addBodyParameter("ibankid", ibankid);
            params.addBodyParameter("icityid",icityid);
            String bankIdByName = RalbemexMap.getBankIdByName("民生银行");
            // ltype depends on address. For any key other than supplement_id_address it comes from
            // Utility.getAddressFlag. For supplement_id_address it is "1" only when the bank id
            // matches the id looked up by a fixed bank name; otherwise it is not sent at all.
            if(!address.equals("supplement_id_address")){
              params.addBodyParameter("ltype", Utility.getAddressFlag(ProvinceShowActivity.this,address));
            }

            if(address.equals("supplement_id_address")){
                if(ibankid.equals(bankIdByName)){
                    params.addBodyParameter("ltype", "1");

                }
            }

            // 设置超时时间
            http.configSoTimeout(30 * 1000);
            http.configTimeout(30 * 1000);
            http.configCurrentHttpCacheExpiry(500);
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        //接口返回字符串
                        String data = jsonObject.getString("data");
                        // getString returns the data value as text even when it is a JSON array,
                        // and Gson then parses that text. A JSON null becomes the text null, Gson
                        // yields null for it, and the error branch below is taken.
                        List<ApplyCardAreaIdData.DataEntity> areas = new Gson().fromJson(data, new TypeToken<List<ApplyCardAreaIdData.DataEntity>>() {
                        }.getType());

                        Message message = Message.obtain();
                        if (areas != null) {
                            message.what = 9001;
                            message.obj = areas;
                        } else {
                            message.what = 9002;
                            message.obj = getResources().getString(R.string.friendly_error_toast);
                        }
                        handler.sendMessage(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Message message = Message.obtain();
                        message.what = 9002;
                        message.obj = getResources().getString(R.string.friendly_error_toast);
                        handler.sendMessage(message);
                    }


                }

                @Override
                public void onFailure(HttpException e, String s) {
                    Message message = Message.obtain();
                    message.what = 9002;
                    // The error text depends on connectivity: with a network the failure is
                    // reported as a timeout, without one as no connection.
                    if (Utility.isNetworkAvailable(ProvinceShowActivity.this)) {
                        message.obj = getResources().getString(R.string.access_time_out);
                    } else {
                        message.obj = getResources().getString(R.string.network_not_connected);
                    }
                    handler.sendMessage(message);

                }
            });
        }


    }
}
