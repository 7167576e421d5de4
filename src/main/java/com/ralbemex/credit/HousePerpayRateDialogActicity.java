/*
 * Activity that lets the user pick a historical loan rate from a list, hands the choice to a
 * static listener and then closes. onCreate loads two maps from the "BuzzRate" and "CounRate"
 * sections of a JSON document and sorts each map's keys newest first. For each map it builds a
 * matching list of values with an empty entry at index 0 for the custom row. The loan-type tabs
 * switch the list between the two key sets. A click reports the position, the shown keys and the
 * value at the same position from the matching value list.
 */
package com.ralbemex.credit;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.CaiyiSwitchTitle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class HousePerpayRateDialogActicity extends Activity implements View.OnClickListener {

    private static final String[] loanTypeNames = new String[]{"商业贷款", "公积金贷款"};
    private static final String[] commercialRateLabels = new String[]{
            "自定义输入利率", "15年10月基准利率",
            "15年8月基准利率", "15年6月基准利率", "15年5月基准利率",
            "15年3月基准利率", "14年11月基准利率", "12年7月基准利率"};
    /**
     * Percent values paired by index with commercialRateLabels; index 0, the custom-entry label,
     * is 0.
     */
    private static final Float[] commercialRates = new Float[]{0f, 4.9f,
            5.15f, 5.40f, 5.56f, 5.59f, 6.15f, 6.55f};
    private static final String[] fundRateLabels = new String[]{
            "自定义输入利率", "15年8月公积金贷款利率",
            "15年6月公积金贷款利率", "15年5月公积金贷款利率",
            "15年3月公积金贷款利率",
            "14年11月公积金贷款利率", "12年7月公积金贷款利率"};
    private static final Float[] fundRates = new Float[]{0f, 3.35f, 3.50f, 3.75f, 4f, 4.25f,
            4.50f};

    /**
     * Static lists that are recreated empty on every onCreate.
     */
    private static ArrayList<String> cachedKeys;

    private static ArrayList<String> cachedValues;

    /**
     * Shared by every instance and read only when a row is clicked, so it must be set before a
     * click; it stays set after the activity finishes until it is replaced.
     */
    private static RateSelectListener listener;

    private CaiyiSwitchTitle loanTypeTab;

    private ListView rateListView;

    private ArrayAdapter<String> rateAdapter;

    /**
     * Backing list of the current adapter, and also the list passed to the listener. onTabSelected
     * clears and refills this same instance, so a listener that keeps the reference sees later
     * changes.
     */
    private List<String> rateOptions;

    /**
     * Holds 0 or 1 from the tab switcher; it starts at 0, which matches the initial list built
     * from sortedFundKeys.
     */
    private int selectedLoanType;

    /**
     * Map from rate key to rate string; countRates is filled from the "CounRate" section and
     * buzzRates from "BuzzRate".
     */
    private HashMap countRates;
    private HashMap buzzRates;
    private List<String> sortedCommercialKeys;
    private List<String> sortedFundKeys;
    private List<String> sortedCommercialRates;
    private List<String> sortedFundRates;

    public interface RateSelectListener {
        void onRateSelected(int position, List<String> keys, String value);
    }

    public static void setRateSelectListener(RateSelectListener rateSelectListener) {
        listener = rateSelectListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(View.inflate(this, R.layout.activity_rate_dialog, null));
        // Both maps must be loaded before their key sets are sorted below. On a parse failure a
        // map is left empty or partly filled, never null.
        loadBuzzRates();
        loadCountRates();

        Set<String> keySet = countRates.keySet();
        sortedCommercialKeys = new ArrayList<>(keySet);
        Collections.sort(sortedCommercialKeys, new Comparator() {
            public int compare(Object a, Object b) {
                String one = (String) a;
                String two = (String) b;
                return compareKeys(one, two);
            }

            // Keys must start with a two-digit year, then 年, a month number, then 月; e.g.
            // "15年10月基准利率" gives year 15 and month 10. Any other shape throws
            // NumberFormatException or ArrayIndexOutOfBoundsException, and nothing in onCreate
            // catches it. Newer keys sort first: a later year wins, and within the same year a
            // later month wins.
            public int compareKeys(String one, String two) {
                int oneMonth = Integer.parseInt(one.split("月")[0].split("年")[1]);
                int twoMonth = Integer.parseInt(two.split("月")[0].split("年")[1]);
                int oneYear = Integer.valueOf(one.substring(0, 2)).intValue();
                int twoYear = Integer.valueOf(two.substring(0, 2)).intValue();
                int orderFirst = twoYear - oneYear;
                if (orderFirst == 0) {
                    return (twoMonth - oneMonth);
                }
                return orderFirst;
            }
        });
        sortedCommercialRates = new ArrayList<>();
        for (int i = 0; i < sortedCommercialKeys.size(); i++) {
            sortedCommercialRates.add((String) countRates.get(sortedCommercialKeys.get(i)));
        }
        // This empty string lines up with the "自定义" row inserted at index 0 of rateOptions, so one
        // list position indexes both lists directly.
        sortedCommercialRates.add(0, "");
        keySet = buzzRates.keySet();
        sortedFundKeys = new ArrayList<>(keySet);
        Collections.sort(sortedFundKeys, new Comparator() {
            public int compare(Object a, Object b) {
                String one = (String) a;
                String two = (String) b;
                return compareKeys(one, two);
            }

            // Gives the same newest-first ordering as the comparator above, applied to the
            // BuzzRate keys.
            public int compareKeys(String one, String two) {
                int oneMonth = Integer.parseInt(one.split("月")[0].split("年")[1]);
                int twoMonth = Integer.parseInt(two.split("月")[0].split("年")[1]);
                int oneYear = Integer.valueOf(one.substring(0, 2)).intValue();
                int twoYear = Integer.valueOf(two.substring(0, 2)).intValue();
                int orderFirst = twoYear - oneYear;
                if (orderFirst == 0) {
                    return (twoMonth - oneMonth);
                }
                return orderFirst;
            }
        });
        sortedFundRates = new ArrayList<>();
        for (int i = 0; i < sortedFundKeys.size(); i++) {
            sortedFundRates.add((String) buzzRates.get(sortedFundKeys.get(i)));
        }
        sortedFundRates.add(0, "");
        cachedKeys = new ArrayList<String>();
        cachedValues = new ArrayList<String>();
        rateListView = (ListView) findViewById(R.id.list_dialog_list);
        rateOptions = new ArrayList<String>();
        // The list starts with the BuzzRate keys, which matches tab 0 and the initial
        // selectedLoanType of 0.
        rateOptions.addAll(sortedFundKeys);
        rateOptions.add(0, "自定义");
        rateAdapter = new ArrayAdapter<String>(this, R.layout.list_dialog_item,
                rateOptions);
        rateListView.setAdapter(rateAdapter);
        rateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (listener != null) {
                    if (selectedLoanType == 0) {
                        // Position 0 is the custom row and yields the empty value. The activity
                        // finishes whether or not a listener is set.
                        listener.onRateSelected(position, rateOptions, sortedFundRates.get(position));
                    } else
                        listener.onRateSelected(position, rateOptions, sortedCommercialRates.get(position));
                }
                finish();
            }
        });
        loanTypeTab = (CaiyiSwitchTitle) findViewById(R.id.house_dialog_tab);
        loanTypeTab.bindTitles(Arrays.asList(loanTypeNames),
                new CaiyiSwitchTitle.OnTabSelectListener() {

                    @Override
                    public void onTabSelected(int position) {
                        selectedLoanType = -1;
                        selectedLoanType = position;
                        if (position == 0) {
                            // Tab 0 shows the BuzzRate keys and tab 1 the CounRate keys, the same
                            // pairing the click handler uses to choose a value list.
                            rateOptions.clear();
                            rateOptions.addAll(sortedFundKeys);
                            rateOptions.add(0, "自定义");
                        } else {
                            rateOptions.clear();
                            rateOptions.addAll(sortedCommercialKeys);
                            rateOptions.add(0, "自定义");
                        }
                        // A fresh adapter over the same rateOptions instance makes the ListView
                        // show the refilled rows.
                        rateAdapter = new ArrayAdapter<String>(
                                HousePerpayRateDialogActicity.this,
                                R.layout.list_dialog_item, rateOptions);
                        rateListView.setAdapter(rateAdapter);
                    }
                });
        findViewById(R.id.list_dialog_cancle).setOnClickListener(this);
    }

    /**
     * The bundled asset is always read first, and the configured string replaces it only when it
     * contains 月. The chosen document needs a "data" value whose string form parses as a JSON
     * object holding a "BuzzRate" value that again parses as an object.
     */
    private void loadBuzzRates() {
        buzzRates = new HashMap();
        try {
            String assetRateData = Utility.readStreamToString(getAssets().open("housePerPayRate.json", AssetManager.ACCESS_BUFFER));// 打开本地的json数据文件
            String configRateData = AppConfig.getInstance(this).getHousePerpayRate();
            String rateData = assetRateData;
            if (configRateData.contains("月")) {// 判断配置的json文件中是否包含“月”这一字样,如果不包含，则认为失败
                rateData = configRateData;
            }
            JSONObject jsonObject0 = new JSONObject(rateData);
            String json0 = jsonObject0.getString("data");
            JSONObject jsonObject1 = new JSONObject(json0);
            String json1 = jsonObject1.getString("BuzzRate");
            JSONObject jsonObject2 = new JSONObject(json1);
            Iterator<String> keys = jsonObject2.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String rateTemp = jsonObject2.getString(key);
                // Each entry value is flattened by removing quotes and braces, then split on ':';
                // e.g. {"a":"b"} becomes a:b, giving key a and value b. Parts after the second are
                // ignored. A value with no colon throws, which ends the loop and keeps only the
                // entries already added.
                String[] rateKeyvalue = rateTemp.replaceAll("\"", "").replaceAll("\\{", "").replaceAll("\\}", "").split(":");
                buzzRates.put(rateKeyvalue[0], rateKeyvalue[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("tag", "buzzRate==rates.toString===" + buzzRates.toString());
        }
    }

    /**
     * Loads and parses the same way as loadBuzzRates, reading the "CounRate" section into
     * countRates.
     */
    private void loadCountRates() {
        countRates = new HashMap();
        try {
            String assetRateData = Utility.readStreamToString(getAssets().open("housePerPayRate.json", AssetManager.ACCESS_BUFFER));// 打开本地的json数据文件
            String configRateData = AppConfig.getInstance(this).getHousePerpayRate();
            String rateData = assetRateData;
            if (configRateData.contains("月")) {// 判断配置的json文件中是否包含“月”这一字样,如果不包含，则认为失败
                rateData = configRateData;
            }
            JSONObject jsonObject0 = new JSONObject(rateData);
            String json0 = jsonObject0.getString("data");
            JSONObject jsonObject1 = new JSONObject(json0);
            String json1 = jsonObject1.getString("CounRate");
            JSONObject jsonObject2 = new JSONObject(json1);
            Iterator<String> keys = jsonObject2.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String rateTemp = jsonObject2.getString(key);
                String[] rateKeyvalue = rateTemp.replaceAll("\"", "").replaceAll("\\{", "").replaceAll("\\}", "").split(":");
                countRates.put(rateKeyvalue[0], rateKeyvalue[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("tag", "countRate==countRate.toString===" + countRates.toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The cancel button closes the activity without calling the listener.
            case R.id.list_dialog_cancle:
                finish();
                break;
        }
    }
}
