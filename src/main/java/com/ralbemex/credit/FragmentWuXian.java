/*
 * Calculates personal insurance contributions and progressive income tax from a salary, using
 * per-city rate tables kept as a JSON string in AppConfig. That string is seeded from the
 * cityRate.json asset when empty, and replaced from the server when a version check reports a
 * different version and the fetch returns a non-empty data array. initCalculator parses the string
 * into cityRates and matches the saved city; the city picker or the CustomCityActivity callback
 * can then change currentCityRate. On the calculate button, calculateAfterTax (preceded in
 * after-tax mode by calculateBeforeTax) fills shared result fields and detailData, which are
 * passed to WuXianResultActivity. The visible city label is saved when the view is destroyed and
 * matched again on the next creation.
 */
package com.ralbemex.credit;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbemex.adapter.InsuranceDetailAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.WuXainCityRate;
import com.ralbemex.data.WuXainDetailDate;
import com.ralbemex.data.WuXianShowDate;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.CaiyiSwitchTitle;
import com.ralbemex.ui.InnerListView;
import com.ralbemex.ui.ListDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentWuXian extends Fragment implements View.OnClickListener, Serializable {

    //个税起征点
    private static final Float taxThreshold = 3500F;

    /**
     * Picker labels: index 0 is the custom entry, then names in cityRates order, so a picker
     * position p > 0 names cityRates entry p - 1.
     */
    private List<String> cityNames;
    /**
     * Parsed from the stored table string and replaced wholesale on each parse.
     */
    private List<WuXainCityRate> cityRates;
    private CityPickHandler cityPickHandler;
    private ListDialog cityPicker;
    private InnerListView rateListView;
    /**
     * Shows detailData; each calculation refills that same object and then notifies this adapter.
     */
    private InsuranceDetailAdapter detailAdapter;


    private TextView insuranceTabView;
    private TextView personMoneyTabView;
    private LinearLayout personMoneyLayout;
    private TextView cityTextView;

    //头部
    private TextView beforeTaxView;
    private TextView afterTaxView;
    private TextView inputView;
    private TextView rateView;

    //显示个税的列表
    private TextView geshuiFormulaView;
    private TextView geshuiRateView;
    private TextView geshuiReduceView;
    private TextView geshuiView;

    //当前选择城市计算规则
    private WuXainCityRate currentCityRate;

    //计算结果
    private int selectedMode = 0;
    /**
     * True when the entered amount is a pre-tax salary; both the tab titles and the two money
     * views set it.
     */
    private boolean beforeTax = true;
    /**
     * Pre-tax salary of the last calculation: calculateBeforeTax writes its solution here, and
     * calculateAfterTax then sets it to its own input.
     */
    private float resultMoney = 0;
    //饼图用
    private float pieInsurance;
    /**
     * pieInsurance, pieTax and pieAfterTax hold the personal insurance total, the tax and the
     * take-home pay from the last calculateAfterTax call.
     */
    private float pieTax;
    private float pieAfterTax;
    //其他计算结果
    private WuXainDetailDate detailData;
    /**
     * Sum of the six personal contributions, the jiJin part included.
     */
    private float insuranceTotal;
    /**
     * Bracket rate and quick deduction chosen by calculateGeShui, passed on to the result page.
     */
    private float taxRate;
    private float quickDeduction;
    //保存每次计算的各项费用
    private float yanglaoPersonSum;
    private float yanglaoCompanySum;
    private float medicalPersonSum;
    private float medicalCompanySum;
    private float unemploymentPersonSum;
    private float unemploymentCompanySum;
    private float gongShangPersonSum;
    private float gongShangCompanySum;
    private float birthPersonSum;
    private float birthCompanyAmount;
    /**
     * The jiJin amounts come from calculateAfterTax's own base clamp; fillDetailAmounts only
     * copies them into detailData.
     */
    private float jiJinPersonAmount;
    private float jiJinCompanyAmount;

    //养老
    private Float yanglaoPersonRate;
    /**
     * All rates are percentages, e.g. 8 means 8%, and are multiplied by 0.01 wherever they are
     * used.
     */
    private Float yanglaoCompanyRate;
    //医疗
    private Float medicalPersonRate;
    private Float medicalCompanyRate;
    //失业
    private Float unemploymentPersonRate;
    private Float unemploymentCompanyRate;
    //工伤
    private Float gongShangPersonRate;
    private Float gongShangCompanyRate;
    //生育
    private Float birthPersonRate;
    private Float birthCompanyRate;
    //基金
    private Float jiJinPersonRate;
    private Float jiJinCompanyRate;
    //社保基数
    private float shebaoMinBase;
    /**
     * Clamp range for the social insurance base in fillDetailAmounts and calculateBeforeTax.
     */
    private float shebaoMaxBase;
    //公积金基数
    private Float gongJiJinMinBase;
    /**
     * Clamp range for the jiJin base, kept separate because it can differ from the social
     * insurance range.
     */
    private Float gongJiJinMaxBase;

    //个人缴纳的各项保险加起来的总比例
    private float totalRate;

    //get the result from CustomCityActivity
    private CityRateCallback cityRateCallback;

    //服务器上的比率版本，拉取成功后才保存
    private String pendingRateVersion;

    /**
     * Binds views first because initCalculator and the rate loaders use them. It then seeds the
     * stored rates from the asset before initCalculator parses them, so a first run still has a
     * table. The network refresh is asynchronous: its result is only stored, and it is parsed
     * later when the city label is tapped.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wuxian, null);
        bindViews(rootView);
        //本地没有比率数据时先加载默认数据
        String wxrate = AppConfig.getInstance(getActivity()).getWuxianRate();
        // An empty stored string means there is no rate table yet, so the asset copy is stored for
        // parseCityRates to read.
        if (wxrate.equals("")) {
            loadDefaultRates();
        }
        //更新对比率
        refreshRates();
        //初始化计算器和城市选择
        initCalculator();
        //监听选择城市计算方式
        cityRateCallback = new CityRateCallback();
        return rootView;
    }

    /**
     * When online, only starts the version check. When offline, falls back to the asset if nothing
     * is stored. Any exception, such as one from the network check, is swallowed so that view
     * creation continues.
     */
    private void refreshRates() {
        try {
            //检测网络有无连接
            if (Utility.isNetworkAvailable(getActivity())) {
                //检测服务器上五险一金比率的最新版本
                checkRateVersion();
            } else {
                String wuxianRate = AppConfig.getInstance(getActivity()).getWuxianRate();
                if (wuxianRate.equals("")) {
                    loadDefaultRates();
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * 检查对比的最新版本
     */
    private void checkRateVersion() {
        // Posts func=getversion to the calculate URL. The reply must have code 1 and a data field
        // holding a JSON string with an integer wxyj. When that differs from the stored version,
        // it is parked in pendingRateVersion and the full table is fetched. A failed request or a
        // malformed reply leaves the stored data unchanged.
        String url = AppConfig.getInstance(getActivity()).getCalculateUrl();
        HttpUtils utils = new HttpUtils();
        utils.configCurrentHttpCacheExpiry(10000);
        RequestParams params = new RequestParams();
        params.addBodyParameter("func", "getversion");
        utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    int code = obj.getInt("code");
                    if (code == 1) {
                        String data = obj.getString("data");
                        JSONObject jsonObject = new JSONObject(data);
                        int wxyj = jsonObject.getInt("wxyj");
                        String wxyjVersion = AppConfig.getInstance(getActivity()).getWuxianRateVersion();
                        // Versions are compared as strings. For example, a stored "3" against wxyj
                        // 4 gives "4" and starts a fetch, while an equal version skips it.
                        if (!wxyjVersion.equals("" + wxyj)) {
                            // Stored only after the fetch has saved new rates.
                            pendingRateVersion = "" + wxyj;
                            fetchInsuranceRates();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * 拉取最新的五险一金的信息，并保存到本地
     */
    private void fetchInsuranceRates() {
        // Posts func=wxyj and stores the whole reply text, not just its data array, because
        // parseCityRates reads both code and data from the stored string. A reply with an empty
        // data array stores nothing and keeps the old version, so the next version check fetches
        // again.
        HttpUtils utils = new HttpUtils();
        utils.configCurrentHttpCacheExpiry(10000);
        String calculateUrl = AppConfig.getInstance(getActivity()).getCalculateUrl();
        RequestParams params = new RequestParams();
        params.addBodyParameter("func", "wxyj");
        utils.send(HttpRequest.HttpMethod.POST, calculateUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    JSONArray jsonArray = obj.getJSONArray("data");
                    if (!jsonArray.toString().equals("[]")) {
                        AppConfig.getInstance(getActivity()).setWuxianRate(responseInfo.result);
                        AppConfig.getInstance(getActivity()).setWuxianRateVersion(pendingRateVersion);
                        Log.i("FragmentWuXian", "保存最新的数据到本地" + jsonArray.toString());
                    }
                } catch (JSONException e) {
                    // A reply without a data array ends up here; the asset table is used only when
                    // nothing was stored before.
                    e.printStackTrace();
                    String wuxianRate = AppConfig.getInstance(getActivity()).getWuxianRate();
                    if (wuxianRate.equals("")) {
                        loadDefaultRates();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure keeps any stored table and seeds from the asset only when the
                // stored string is empty.
                String wuxianRate = AppConfig.getInstance(getActivity()).getWuxianRate();
                if (wuxianRate.equals("")) {
                    loadDefaultRates();
                }
            }
        });
    }

    /**
     * Copies the bundled cityRate.json asset into AppConfig as the rate table string. If the asset
     * cannot be opened, it only shows a toast and the stored value stays as it was.
     */
    private void loadDefaultRates() {
        try {
            InputStream input = getActivity().getAssets().open("cityRate.json", AssetManager.ACCESS_BUFFER);
            String cityRateStr = Utility.readStreamToString(input);
            AppConfig.getInstance(getActivity()).setWuxianRate(cityRateStr);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "没有找到资源", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 初始化计算器
     */
    private void initCalculator() {
        //数据源
        detailData = new WuXainDetailDate();
        //初始化值都是0
        detailData.setYanglaoPerson(0);
        // Zeroes every detail item so the list shows zeros before any calculation. detailData is
        // the one object shared by the list adapter, the rate dialog and the result intent, so
        // later fills change what the list displays.
        detailData.setYanglaoCompany(0);
        detailData.setMedicalPerson(0);
        detailData.setMedicalCompany(0);
        detailData.setUnemploymentPerson(0);
        detailData.setUnemploymentCompany(0);
        detailData.setGongShangPerson(0);
        detailData.setGongShangCompany(0);
        detailData.setBirthPerson(0);
        detailData.setBirthCompany(0);
        detailData.setJiJinPerson(0);
        detailData.setJiJinCompany(0);
        //适配器
        detailAdapter = new InsuranceDetailAdapter(getActivity(), true, false, detailData);
        rateListView.setAdapter(detailAdapter);

        //选择城市
        cityPicker = new ListDialog(getActivity(), "选择缴存地", new CityPickHandler());
        // Starts empty so that a failed parse leaves an empty city list rather than null.
        cityRates = new ArrayList<>();
        //准备城市数据
        String city = AppConfig.getInstance(getActivity()).getWuxianCity();

        // Matches the saved city label against the parsed names. With duplicate names the last
        // match wins, and no match leaves currentCityRate null until a city is picked.
        parseCityRates();
        for (WuXainCityRate rate : cityRates) {
            String rateCityName = rate.getCityName();
            if (city.equals(rateCityName)) {
                currentCityRate = rate;
            }
        }
        // The custom entry is not in the parsed table, so its 16 values come from the
        // colon-separated string saved in AppConfig.
        if (city.equals("自定义")) {
            String wuxianCustomRate = AppConfig.getInstance(getActivity()).getWuxianCustomRate();
            applyCustomRate(wuxianCustomRate);
        }
        populateCityList(city);

    }

    /**
     * Rebuilds cityNames with the custom entry first, so picker position 0 is custom and the rest
     * follow cityRates. Setting the label throws when currentCityRate is null; that exception is
     * swallowed and the label keeps its text.
     */
    private void populateCityList(String city) {
        try {
            cityTextView.setText(currentCityRate.getCityName());
        } catch (Exception e) {
        }
        cityNames = new ArrayList<>();
        cityNames.add("自定义");
        for (WuXainCityRate rate : cityRates) {
            String name = rate.getCityName();
            cityNames.add(name);
        }
        cityPicker.setItems(cityNames);
    }

    /**
     * Fills currentCityRate in place from a colon-separated string of 16 fields, in this order:
     * person/company pairs for yanglao, medical, unemployment, gongShang, birth and jiJin, then
     * the jiJin min and max base, then the shebao min and max base. A string with fewer than 16
     * fields makes the indexing throw ArrayIndexOutOfBoundsException.
     */
    private void applyCustomRate(String defCityRate) {
        String[] rates = defCityRate.split(":");
        if (currentCityRate == null) {
            currentCityRate = new WuXainCityRate();
        }
        currentCityRate.setCityName("自定义");
        WuXainCityRate.RateEntity entity = new WuXainCityRate.RateEntity();
        entity.setYanglaoPerson(rates[0]);
        entity.setYanglaoCompany(rates[1]);
        entity.setMedicalPerson(rates[2]);
        entity.setMedicalCompany(rates[3]);
        entity.setUnemploymentPerson(rates[4]);
        entity.setUnemploymentCompany(rates[5]);
        entity.setGongShangPerson(rates[6]);
        entity.setGongShangCompany(rates[7]);
        entity.setBirthPerson(rates[8]);
        entity.setBirthCompany(rates[9]);
        entity.setJiJinPerson(rates[10]);
        entity.setJiJinCompany(rates[11]);
        entity.setGongJiJinMin(rates[12]);
        entity.setGongJiJinMax(rates[13]);
        entity.setShebaoMin(rates[14]);
        entity.setShebaoMax(rates[15]);
        currentCityRate.setRate(entity);
    }

    /**
     * 城市对比比例的列表
     */
    private void parseCityRates() {
        // Reads the stored table string and, only when its code is 1, replaces cityRates with the
        // Gson-parsed data array. Any other code leaves cityRates as it was. An empty or malformed
        // stored string fails in the JSONObject constructor and is caught here.
        String wuxianRate = AppConfig.getInstance(getActivity()).getWuxianRate();
        Log.i("wuXianCityRate", wuxianRate);
        try {
            JSONObject object = new JSONObject(wuxianRate);
            int code = object.getInt("code");
            if (code == 1) {
                JSONArray dataArray = object.getJSONArray("data");
                Gson gson = new Gson();
                cityRates = gson.fromJson(dataArray.toString(), new TypeToken<List<WuXainCityRate>>() {
                }.getType());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定视图和监听
     *
     * @param rootView
     */
    private void bindViews(View rootView) {
        // Finds all views and sets this fragment as their click listener. It also sets the
        // starting look: before-tax highlighted, the insurance list shown and the salary detail
        // layout hidden.
        rootView.findViewById(R.id.header_back).setVisibility(View.GONE);
        CaiyiSwitchTitle switchTitle = (CaiyiSwitchTitle) rootView.findViewById(R.id.caiyi_title);
        ArrayList<String> titles = new ArrayList<>();
        titles.add("税前收入");
        titles.add("税后收入");
        //切换税前和税后进行计算
        switchTitle.bindTitles(titles, new CaiyiSwitchTitle.OnTabSelectListener() {
            @Override
            public void onTabSelected(int position) {
                // Position 0 selects pre-tax input and position 1 after-tax input; other positions
                // leave the mode unchanged.
                switch (position) {
                    case 0://税前
                        beforeTax = true;
                        highlightTaxMode(beforeTax);
                        break;
                    case 1://税后
                        beforeTax = false;
                        highlightTaxMode(beforeTax);
                        break;
                }
            }
        });
        //选择城市
        cityTextView = (TextView) rootView.findViewById(R.id.bystage_selectbank);
        rateListView = (InnerListView) rootView.findViewById(R.id.tab_listview);
        //标题
        TextView textView = (TextView) rootView.findViewById(R.id.header_title);
        //下面的TabBar
        insuranceTabView = (TextView) rootView.findViewById(R.id.insurance);
        personMoneyTabView = (TextView) rootView.findViewById(R.id.person_money);
        personMoneyLayout = (LinearLayout) rootView.findViewById(R.id.ll_person_money);
        //开始计算
        Button calculateBtn = (Button) rootView.findViewById(R.id.bt_calculation);
        calculateBtn.setOnClickListener(this);
        //各种金额
        beforeTaxView = (TextView) rootView.findViewById(R.id.before_money);
        afterTaxView = (TextView) rootView.findViewById(R.id.after_money);
        //五险一金比例
        rateView = (TextView) rootView.findViewById(R.id.tv_show_rate);
        inputView = (TextView) rootView.findViewById(R.id.input_money);
        inputView.addTextChangedListener(new ZeroInputWatcher());
        //列表中的
        geshuiFormulaView = (TextView) rootView.findViewById(R.id.geshui_formula);
        geshuiRateView = (TextView) rootView.findViewById(R.id.geshui_rate);
        geshuiReduceView = (TextView) rootView.findViewById(R.id.geshui_reduce);
        geshuiView = (TextView) rootView.findViewById(R.id.geshui);
        //tax
        beforeTaxView.setOnClickListener(this);
        afterTaxView.setOnClickListener(this);
        //rate
        rateView.setOnClickListener(this);
        //初始化按键的颜色
        beforeTaxView.setBackgroundResource(R.drawable.bg_btn_red);
        afterTaxView.setBackgroundResource(R.drawable.bg_phone_input);
        beforeTax = true;
        // Shows the saved city label; initCalculator later replaces it with the matched city name
        // when there is a match.
        cityTextView.setText(AppConfig.getInstance(getActivity()).getWuxianCity());
        textView.setText("五险一金计算器");
        cityTextView.setOnClickListener(this);
        //切换TabBar的时候得隐藏细节和五险一金的视图
        insuranceTabView.setOnClickListener(this);
        personMoneyTabView.setOnClickListener(this);
        personMoneyLayout.setVisibility(View.GONE);
        insuranceTabView.setBackgroundResource(R.drawable.corner_white_shape);
        insuranceTabView.setTextColor(Color.BLACK);
        personMoneyTabView.setTextColor(Color.GRAY);
        personMoneyTabView.setBackgroundResource(0);
        rootView.findViewById(R.id.rl_comment_bg).setBackgroundColor(getResources().getColor(R.color.common_blue));
        textView.setTextColor(getResources().getColor(R.color.white));
    }

    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_calculation://开始计算结果
                String moneyStr = inputView.getText().toString().trim();
                // Of the inputs, only an exact "0" or an empty input is refused here. "00" is
                // cleared by ZeroInputWatcher.
                if (moneyStr.equals("0") || moneyStr.equals("")) {
                    Toast.makeText(getActivity(), "工资不能为0或者空", Toast.LENGTH_SHORT).show();
                } else if (currentCityRate == null) {
                    Toast.makeText(getActivity(), "请先选择缴存地", Toast.LENGTH_SHORT).show();
                } else {
                    // When beforeTax is true, the input is the pre-tax salary and goes straight
                    // through calculateAfterTax. Otherwise the input is take-home pay:
                    // calculateBeforeTax solves for the pre-tax salary into resultMoney, and that
                    // salary is then run forward so detailData, the tax and the pie values all
                    // match it.
                    if (beforeTax) {
                        //计算税后收入
                        calculateAfterTax(moneyStr);
                    } else {
                        //计算税前收入 然后再算个税
                        calculateBeforeTax(moneyStr);
                        calculateAfterTax(resultMoney + "");
                    }
                    // A non-positive take-home value means the salary does not cover the
                    // contributions. For example, a salary of 200 with minimum bases 3000 and
                    // 1500, a 10.5% personal social rate and a 12% jiJin rate gives 200 - 315 -
                    // 180 = -295. The toast is shown instead of opening the result page.
                    if (pieAfterTax <= 0) {
                        Toast.makeText(getActivity(), "不要玩我啦！！！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    //calculate finished, generate intent to the results view
                    Intent intent = new Intent(getActivity(), WuXianResultActivity.class);
                    intent.putExtra("listViewDate", detailData);
                    WuXianShowDate wuXianShowDate;
                    wuXianShowDate = new WuXianShowDate();
                    //结果页和饼图用的数据
                    wuXianShowDate.setMoney(resultMoney);
                    wuXianShowDate.setBaoXianPerSum(insuranceTotal);
                    wuXianShowDate.setTaxRate(taxRate);
                    wuXianShowDate.setFastReduce(quickDeduction);
                    wuXianShowDate.setPieDateBaoXian(pieInsurance);
                    wuXianShowDate.setPieDateGeShui(pieTax);
                    wuXianShowDate.setPieDateShuiHou(pieAfterTax);
                    intent.putExtra("wuXianShowDate", wuXianShowDate);
                    intent.putExtra("mCurrnetCityRate", currentCityRate);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.bystage_selectbank://选择城市
                // Re-parses the stored table first, so rates saved by a finished background fetch
                // appear in the list from here on.
                parseCityRates();
                populateCityList("");
                cityPicker.toggleDialog();
                break;

            //计算方式如果是税前收入的话
            case R.id.before_money:
                beforeTax = true;
                highlightTaxMode(beforeTax);
                break;
            //计算方式如果是税后收入的话
            case R.id.after_money:
                beforeTax = false;
                highlightTaxMode(beforeTax);
                break;

            case R.id.insurance: //切换到五险一金
                personMoneyLayout.setVisibility(View.GONE);
                rateListView.setVisibility(View.VISIBLE);
                insuranceTabView.setBackgroundResource(R.drawable.corner_white_shape);
                personMoneyTabView.setBackgroundResource(0);
                insuranceTabView.setTextColor(Color.BLACK);
                personMoneyTabView.setTextColor(Color.GRAY);
                break;
            case R.id.person_money: //切换到工资细节
                personMoneyLayout.setVisibility(View.VISIBLE);
                rateListView.setVisibility(View.GONE);
                insuranceTabView.setBackgroundResource(0);
                personMoneyTabView.setBackgroundResource(R.drawable.corner_white_shape);
                insuranceTabView.setTextColor(Color.GRAY);
                personMoneyTabView.setTextColor(Color.BLACK);
                break;

            case R.id.tv_show_rate: //五险一金的比率
                String title = rateView.getText().toString().trim();

                // Builds a one-off dialog that shows each rate of currentCityRate as a percent
                // string, plus a list over the same detailData. It expects currentCityRate to be
                // set.
                final Dialog dialog = new Dialog(getActivity(), R.style.dialogTra);
                dialog.setCanceledOnTouchOutside(true);
                View view = View.inflate(getActivity(), R.layout.dialog_rate, null);

                TextView dialog_title = (TextView) view.findViewById(R.id.dilog_title);
                dialog_title.setText(title);
                TextView personYanglao = (TextView) view.findViewById(R.id.tv_show_person_yanglao);
                TextView comYanglao = (TextView) view.findViewById(R.id.tv_show_com_yanglao);
                TextView personYiliao = (TextView) view.findViewById(R.id.tv_show_person_yiliao);
                TextView comYiliao = (TextView) view.findViewById(R.id.tv_show_com_yiliao);
                TextView personShiye = (TextView) view.findViewById(R.id.tv_show_person_shiye);
                TextView comShiye = (TextView) view.findViewById(R.id.tv_show_com_shiye);
                TextView personGongshang = (TextView) view.findViewById(R.id.tv_show_person_gongshang);
                TextView comGongshang = (TextView) view.findViewById(R.id.tv_show_com_gongshang);
                TextView personShengyu = (TextView) view.findViewById(R.id.tv_show_person_shengyu);
                TextView comShengyu = (TextView) view.findViewById(R.id.tv_show_com_shengyu);
                TextView personGongjjjin = (TextView) view.findViewById(R.id.tv_show_person_gongjjjin);
                TextView comGongjjjin = (TextView) view.findViewById(R.id.tv_show_com_gongjjjin);


                personYanglao.setText(currentCityRate.getRate().getYanglaoPerson() + "%");
                comYanglao.setText(currentCityRate.getRate().getYanglaoCompany() + "%");
                personYiliao.setText(currentCityRate.getRate().getMedicalPerson() + "%");
                comYiliao.setText(currentCityRate.getRate().getMedicalCompany() + "%");
                personShiye.setText(currentCityRate.getRate().getUnemploymentPerson() + "%");
                comShiye.setText(currentCityRate.getRate().getUnemploymentCompany() + "%");
                personGongshang.setText(currentCityRate.getRate().getGongShangPerson() + "%");
                comGongshang.setText(currentCityRate.getRate().getGongShangCompany() + "%");
                personShengyu.setText(currentCityRate.getRate().getBirthPerson() + "%");
                comShengyu.setText(currentCityRate.getRate().getBirthCompany() + "%");
                personGongjjjin.setText(currentCityRate.getRate().getJiJinPerson() + "%");
                comGongjjjin.setText(currentCityRate.getRate().getJiJinCompany() + "%");

                ListView dialog_list_rate = (ListView) view.findViewById(R.id.dialog_list_rate);

                InsuranceDetailAdapter dialog_adaper = new InsuranceDetailAdapter(getActivity(), false, false, detailData);
                dialog_list_rate.setAdapter(dialog_adaper);

                dialog.setContentView(view);

                dialog.show();
                break;
        }
    }

    //读取当前城市的各项比例和基数
    private void loadCurrentRates() {
        // Parses every rate and base string of currentCityRate into fields, reading an empty
        // string as 0. A non-numeric string makes Float.valueOf throw NumberFormatException.
        // totalRate sums the six personal percentages and scales them by 0.01; for example, 8 + 2
        // + 0.5 + 0 + 0 + 12 = 22.5 gives 0.225.
        yanglaoPersonRate = Float.valueOf(currentCityRate.getRate().getYanglaoPerson().equals("") ? "0" : currentCityRate.getRate().getYanglaoPerson());
        yanglaoCompanyRate = Float.valueOf(currentCityRate.getRate().getYanglaoCompany().equals("") ? "0" : currentCityRate.getRate().getYanglaoCompany());
        medicalPersonRate = Float.valueOf(currentCityRate.getRate().getMedicalPerson().equals("") ? "0" : currentCityRate.getRate().getMedicalPerson());
        medicalCompanyRate = Float.valueOf(currentCityRate.getRate().getMedicalCompany().equals("") ? "0" : currentCityRate.getRate().getMedicalCompany());
        unemploymentPersonRate = Float.valueOf(currentCityRate.getRate().getUnemploymentPerson().equals("") ? "0" : currentCityRate.getRate().getUnemploymentPerson());
        unemploymentCompanyRate = Float.valueOf(currentCityRate.getRate().getUnemploymentCompany().equals("") ? "0" : currentCityRate.getRate().getUnemploymentCompany());
        gongShangPersonRate = Float.valueOf(currentCityRate.getRate().getGongShangPerson().equals("") ? "0" : currentCityRate.getRate().getGongShangPerson());
        gongShangCompanyRate = Float.valueOf(currentCityRate.getRate().getGongShangCompany().equals("") ? "0" : currentCityRate.getRate().getGongShangCompany());
        birthPersonRate = Float.valueOf(currentCityRate.getRate().getBirthPerson().equals("") ? "0" : currentCityRate.getRate().getBirthPerson());
        birthCompanyRate = Float.valueOf(currentCityRate.getRate().getBirthCompany().equals("") ? "0" : currentCityRate.getRate().getBirthCompany());
        jiJinPersonRate = Float.valueOf(currentCityRate.getRate().getJiJinPerson().equals("") ? "0" : currentCityRate.getRate().getJiJinPerson());
        jiJinCompanyRate = Float.valueOf(currentCityRate.getRate().getJiJinCompany().equals("") ? "0" : currentCityRate.getRate().getJiJinCompany());
        shebaoMinBase = Float.valueOf(currentCityRate.getRate().getShebaoMin().equals("") ? "0" : currentCityRate.getRate().getShebaoMin());
        shebaoMaxBase = Float.valueOf(currentCityRate.getRate().getShebaoMax().equals("") ? "0" : currentCityRate.getRate().getShebaoMax());
        gongJiJinMinBase = Float.valueOf(currentCityRate.getRate().getGongJiJinMin().equals("") ? "0" : currentCityRate.getRate().getGongJiJinMin());
        gongJiJinMaxBase = Float.valueOf(currentCityRate.getRate().getGongJiJinMax().equals("") ? "0" : currentCityRate.getRate().getGongJiJinMax());

        totalRate = (yanglaoPersonRate + medicalPersonRate + unemploymentPersonRate + gongShangPersonRate + birthPersonRate + jiJinPersonRate) * 0.01f;
    }

    //输入为00时清空
    class ZeroInputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Clears only an exact two-character "00". Longer strings such as a pasted "000" are left
         * alone.
         */
        @Override
        public void afterTextChanged(Editable s) {
            String content = s.toString();
            if (s.toString().length() == 2 && content.equals("00")) {
                s.clear();
            }
        }
    }

    //计算个税
    private float calculateGeShui(float money, float insuranceSum) {
        // 个税=（工资--保险合计--起征点）* 税率 - 速算扣除 。
        float geshui = 0;
        // Applies the seven-bracket table to taxable income (money minus insurance minus 3500),
        // computing rate times income minus the quick deduction, and records the chosen rate and
        // deduction for the result page. For example, money 10000 with insurance 1000 gives
        // taxable 5500, which falls in the 4500–9000 bracket: 5500 * 0.2 - 555 = 545. Taxable
        // income at or below 0 would fall into the 3% bracket and give a negative tax, so the only
        // caller calls this only above the threshold.
        float salary = money - insuranceSum - taxThreshold; //扣掉三险一金, 再扣掉起征点
        taxRate = 0f;
        quickDeduction = 0f;
        if (salary <= 1500f) {
            taxRate = 0.03f;
            quickDeduction = 0f;
            geshui = salary * taxRate - quickDeduction;
        } else if (salary > 1500f && salary <= 4500f) {
            taxRate = 0.1f;
            quickDeduction = 105f;
            geshui = salary * taxRate - quickDeduction;
        } else if (salary > 4500f && salary <= 9000f) {
            taxRate = 0.2f;
            quickDeduction = 555f;
            geshui = salary * taxRate - quickDeduction;
        } else if (salary > 9000f && salary <= 35000f) {
            taxRate = 0.25f;
            quickDeduction = 1005f;
            geshui = salary * taxRate - quickDeduction;
        } else if (salary > 35000f && salary <= 55000f) {
            taxRate = 0.3f;
            quickDeduction = 2755f;
            geshui = salary * taxRate - quickDeduction;
        } else if (salary > 55000f && salary <= 80000f) {
            taxRate = 0.35f;
            quickDeduction = 5505f;
            geshui = salary * taxRate - quickDeduction;
        } else {
            taxRate = 0.45f;
            quickDeduction = 13505f;
            geshui = salary * taxRate - quickDeduction;
        }
        return geshui;
    }

    //计算单个保险费用
    private void fillDetailAmounts(String money) {
        // Clamps the salary to the social insurance base range, then computes each of the ten
        // non-jiJin items as base * percent * 0.01. For example, a salary of 20000 with a max base
        // of 15000 uses 15000, so an 8% rate gives 1200; a salary of 1000 with a min base of 3000
        // uses 3000. The jiJin amounts are copied from fields that calculateAfterTax sets first,
        // so those must be set before this runs.
        float baseMoney = 0;

        if (Float.valueOf(money) > shebaoMinBase) { //直接乘以百分比等于  = base * rate * 0.01f
            if (Float.valueOf(money) >= shebaoMaxBase) {
                baseMoney = shebaoMaxBase;
            } else {
                baseMoney = Float.valueOf(money);
            }
        } else {
            baseMoney = shebaoMinBase;
        }

        yanglaoPersonSum = baseMoney * yanglaoPersonRate * 0.01f;
        yanglaoCompanySum = baseMoney * yanglaoCompanyRate * 0.01f;
        medicalPersonSum = baseMoney * medicalPersonRate * 0.01f;
        medicalCompanySum = baseMoney * medicalCompanyRate * 0.01f;
        unemploymentPersonSum = baseMoney * unemploymentPersonRate * 0.01f;
        unemploymentCompanySum = baseMoney * unemploymentCompanyRate * 0.01f;
        gongShangPersonSum = baseMoney * gongShangPersonRate * 0.01f;
        gongShangCompanySum = baseMoney * gongShangCompanyRate * 0.01f;
        birthPersonSum = baseMoney * birthPersonRate * 0.01f;
        birthCompanyAmount = baseMoney * birthCompanyRate * 0.01f;

        detailData.setYanglaoPerson(yanglaoPersonSum);
        detailData.setYanglaoCompany(yanglaoCompanySum);
        detailData.setMedicalPerson(medicalPersonSum);
        detailData.setMedicalCompany(medicalCompanySum);
        detailData.setUnemploymentPerson(unemploymentPersonSum);
        detailData.setUnemploymentCompany(unemploymentCompanySum);
        detailData.setGongShangPerson(gongShangPersonSum);
        detailData.setGongShangCompany(gongShangCompanySum);
        detailData.setBirthPerson(birthPersonSum);
        detailData.setBirthCompany(birthCompanyAmount);
        detailData.setJiJinPerson(jiJinPersonAmount);
        detailData.setJiJinCompany(jiJinCompanyAmount);
        //刷新数据
        detailAdapter.notifyDataSetChanged();
    }


    /**
     * Loads the current city's rates, then clamps the jiJin base to its own range before calling
     * fillDetailAmounts, because that method copies the jiJin amounts into detailData. It then
     * sums the six personal items, applies tax only when the remainder is above 3500, and stores
     * insurance, tax and take-home pay in the pie fields.
     */
    private void calculateAfterTax(String money) {
        loadCurrentRates();
        //利用公式求公积金
        float basemoney = 0;
        // For example, money 30000 with jiJin bases 2000 to 25000 uses 25000, so at 12% the person
        // pays 3000.
        if (Float.valueOf(money) > gongJiJinMinBase) {
            if (Float.valueOf(money) >= gongJiJinMaxBase) {
                basemoney = gongJiJinMaxBase;
            } else {
                basemoney = Float.valueOf(money);
            }
        } else {
            basemoney = gongJiJinMinBase;
        }
        //公积金个人和单位部分
        jiJinPersonAmount = basemoney * jiJinPersonRate * 0.01f;
        jiJinCompanyAmount = basemoney * jiJinCompanyRate * 0.01f;
        //其他单项
        fillDetailAmounts(money);
        //计算出保险总和
        insuranceTotal = yanglaoPersonSum + medicalPersonSum + unemploymentPersonSum + gongShangPersonSum + birthPersonSum + jiJinPersonAmount;

        //计算出个税
        float geShui = 0;
        // For example, 5000 minus 1200 of insurance leaves 3800, which is above 3500, so 300 is
        // taxed at 3%, giving 9.
        if ((Float.valueOf(money) - insuranceTotal) <= taxThreshold) {
            geShui = 0;
        } else {
            //计算出个税 【个税=（工资--保险合计--起征点）* 税率 - 速算扣除】
            geShui = calculateGeShui(Float.valueOf(money), insuranceTotal);
        }
        //计算出税后收入
        float shuiHou = Float.valueOf(money) - insuranceTotal - geShui;

        //display in pie view arc data
        pieInsurance = insuranceTotal;
        pieTax = geShui;
        pieAfterTax = shuiHou;
        resultMoney = insuranceTotal + geShui + shuiHou;
        // resultMoney ends as the input salary, which the result page shows as the money value.
        resultMoney = Float.valueOf(money);

    }


    //由税后收入反推税前收入，按社保和公积金基数的区间逐段试算
    private void calculateBeforeTax(String money) {
        // First turns take-home pay into income after insurance but before tax, using
        // grossFromNet. It then solves for salary X in X - socialBase(X) * rateSum - jiJinBase(X)
        // * jiJinRate = gross. Each base is its minimum, X itself or its maximum, so the five
        // regions between the sorted bounds are tried in increasing order, and the first solution
        // that lands in its own region is kept. If none fits, the last formula, with both bases at
        // their maximum, stands.
        loadCurrentRates();
        float gross = grossFromNet(Float.valueOf(money));
        //社保和公积金下限中的较大值和较小值
        float mshebaoMin = Math.max(shebaoMinBase, gongJiJinMinBase);
        float rshebaoMin = Math.min(shebaoMinBase, gongJiJinMinBase);
        boolean gjjBaseIsMin = rshebaoMin == gongJiJinMinBase ? true : false;
        //社保和公积金上限中的较大值和较小值
        float mshebaoMax = Math.max(shebaoMaxBase, gongJiJinMaxBase);
        float rshebaoMax = Math.min(shebaoMaxBase, gongJiJinMaxBase);
        boolean gjjBaseIsMax = rshebaoMax == gongJiJinMaxBase ? true : false;
        // rateSum is the personal social rate without jiJin; for example, totalRate 0.225 minus
        // jiJin 0.12 gives 0.105.
        float rateSum = totalRate - jiJinPersonRate * 0.01f;
        //两个基数都取下限
        resultMoney = shebaoMinBase * rateSum + gross + jiJinPersonRate * 0.01f * gongJiJinMinBase;
        if (!(resultMoney <= rshebaoMin)) {
            //较小的下限按工资计算
            if (gjjBaseIsMin) {
                // Region between the lower bounds where the jiJin minimum is the smaller one: the
                // jiJin base is X and the social base is its minimum, so X(1 - jiJinRate) =
                // shebaoMin * rateSum + gross.
                resultMoney = (shebaoMinBase * rateSum + gross) / (1 - jiJinPersonRate * 0.01f);
            } else {
                // Here the social minimum is the smaller one: the social base is X and the jiJin
                // base is its minimum.
                resultMoney = (jiJinPersonRate * 0.01f * gongJiJinMinBase + gross) / (1 - rateSum);
            }
            if (!(resultMoney > rshebaoMin && resultMoney <= mshebaoMin)) {
                //两个基数都按工资计算
                resultMoney = gross / (1 - rateSum - jiJinPersonRate * 0.01f);
                if (!(resultMoney > mshebaoMin && resultMoney <= rshebaoMax)) {
                    //较小的上限封顶
                    if (gjjBaseIsMax) {
                        // Region between the upper bounds where the jiJin maximum is the smaller
                        // one: the jiJin base is capped at its maximum and the social base is X.
                        resultMoney = (jiJinPersonRate * 0.01f * gongJiJinMaxBase + gross) / (1 - rateSum);
                    } else {
                        // Here the social maximum is the smaller one: the social base is capped
                        // and the jiJin base is X.
                        resultMoney = (shebaoMaxBase * rateSum + gross) / (1 - jiJinPersonRate * 0.01f);
                    }
                    if (!(resultMoney > rshebaoMax && resultMoney <= mshebaoMax)) {
                        //两个基数都取上限
                        resultMoney = shebaoMaxBase * rateSum + gross + jiJinPersonRate * 0.01f * gongJiJinMaxBase;
                        if (resultMoney > mshebaoMax) {

                        }
                    }
                }
            }
        }

    }


    //由税后收入反推扣除个税前的收入
    private float grossFromNet(float money) {
        // Inverts the tax brackets. In a bracket with rate r and deduction d, net = s - ((s -
        // 3500) * r - d) = s(1 - r) + 3500r + d, so s = (net - d - 3500r) / (1 - r). The 3500r
        // terms appear here as 105, 350, 700, 875, 1050, 1225 and 1575. Each candidate is kept
        // only if it lands in its own bracket. For example, net 5000 gives 5046.4 from the 3%
        // step, which is above 5000 and so rejected; the next step gives (5000 - 455) / 0.9 =
        // 5050, which is in range, and 5050 is taxed 50.
        if (money <= taxThreshold) {
            // Net pay at or below 3500 is untaxed, so it is its own pre-tax value.
            return money;
        } else {
            float salary = (money - 105) / 0.97f;
            if (salary > taxThreshold && salary <= taxThreshold + 1500f) {
                return salary;
            } else {
                salary = (money - 105 - 350) / 0.9f;
                if (salary > taxThreshold + 1500f && salary <= taxThreshold + 4500f) {
                    return salary;
                } else {
                    salary = (money - 555 - 700) / 0.8f;
                    if (salary > taxThreshold + 4500f && salary <= taxThreshold + 9000f) {
                        return salary;
                    } else {
                        salary = (money - 1005 - 875) / 0.75f;
                        if (salary > taxThreshold + 9000f && salary <= taxThreshold + 35000f) {
                            return salary;
                        } else {
                            salary = (money - 2755 - 1050) / 0.70f;
                            if (salary > taxThreshold + 35000f && salary <= taxThreshold + 55000f) {
                                return salary;
                            } else {
                                salary = (money - 5505 - 1225) / 0.65f;
                                if (salary > taxThreshold + 55000f && salary <= taxThreshold + 80000f) {
                                    return salary;
                                } else {
                                    salary = (money - 13505 - 1575) / 0.55f;
                                    if (salary > taxThreshold + 80000f) {
                                        return salary;
                                    } else {
                                        // Reached only when no bracket's candidate fits its own
                                        // range; calculateBeforeTax then works from a gross of 0.
                                        return 0;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * 切换税前和税后
     *
     * @param beforeTax
     */
    private void highlightTaxMode(boolean beforeTax) {
        // The selected mode's view gets the red background and the other gets the input
        // background.
        beforeTaxView.setBackgroundResource(beforeTax ? R.drawable.bg_btn_red : R.drawable.bg_phone_input);
        afterTaxView.setBackgroundResource(!beforeTax ? R.drawable.bg_btn_red : R.drawable.bg_phone_input);
    }

    //城市的回调
    public class CityRateCallback implements Serializable {

        //有选择城市就设置显示
        public void onCityRateSelected(WuXainCityRate cityRate) {
            // CustomCityActivity calls this with the edited rates; it replaces currentCityRate and
            // updates both the city label and the rate title.
            currentCityRate = cityRate;
            cityTextView.setText(currentCityRate.getCityName());
            rateView.setText(currentCityRate.getCityName() + "五险一金缴税比率");
        }

    }

    /**
     * 选择城市的处理
     */
    class CityPickHandler implements ListDialog.ItemSelectListener {

        /**
         * Position 0 is the custom entry that populateCityList adds first: any stored custom rates
         * are applied to currentCityRate, which is passed to CustomCityActivity along with a new
         * callback registered through its static setter. Other positions re-parse the stored table
         * and select the entry whose name matches; a name with no match leaves the previous
         * currentCityRate in place.
         */
        @Override
        public void onItemSelected(int position) {
            //从窗口弹出来的城市名称
            String city = cityNames.get(position);
            //选择了自定义
            if (position == 0) {
                String wuxianCustom = AppConfig.getInstance(getActivity()).getWuxianCustomRate();
                // With no saved custom string, the activity receives whatever currentCityRate
                // already holds, possibly null.
                if (!wuxianCustom.equals("")) {
                    //把自定义城市应用到currentCityRate中来
                    applyCustomRate(wuxianCustom);
                }
                //更改自定义数据
                Intent intent = new Intent(getActivity(), CustomCityActivity.class);
                intent.putExtra("currentCtyDate", currentCityRate);
                CustomCityActivity.setCityRateCallback(new CityRateCallback());
                startActivity(intent);
            } else {
                //选择了特定城市，重新读取本地保存的对比率
                cityRates = new ArrayList<>();
                try {
                    String wuxianRate = AppConfig.getInstance(getActivity()).getWuxianRate();

                    JSONObject object = new JSONObject(wuxianRate);
                    int code = object.getInt("code");
                    if (code == 1) {
                        JSONArray dataArray = object.getJSONArray("data");
                        Gson gson = new Gson();
                        cityRates = gson.fromJson(dataArray.toString(), new TypeToken<List<WuXainCityRate>>() {
                        }.getType());

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (WuXainCityRate rate : cityRates) {
                    String rateCityName = rate.getCityName();
                    if (city.equals(rateCityName)) {
                        currentCityRate = rate;
                    }
                }
                cityTextView.setText(currentCityRate.getCityName());
                rateView.setText(currentCityRate.getCityName() + "五险一金缴税比率");
            }
        }

    }


    /**
     * Saves the visible city label. initCalculator matches this text against the city names on the
     * next creation, and the custom label makes it call applyCustomRate.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppConfig.getInstance(getActivity()).setWuxianCity(cityTextView.getText().toString().trim());
    }
}
