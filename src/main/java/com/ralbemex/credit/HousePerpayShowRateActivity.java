/*
 * Shows a two-tab table of yearly house loan rates, one tab for commercial loans and one for
 * provident-fund loans, built from the JSON string passed in the "housePerPayRate" extra. loadData
 * binds the tabs, parses that JSON into two maps from a period key to a comma-separated rate pair,
 * and sorts each map's keys into a list of their own. Each RateAdapter reads one key list and its
 * map, and the tab listener swaps which adapter the ListView uses. onCreate must call loadData
 * before it builds the first adapter, so that the adapter receives the filled key list.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.adapter.ViewHolderUtil;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.ui.CaiyiSwitchTitle;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HousePerpayShowRateActivity extends BaseActivity implements View.OnClickListener {

    private CaiyiSwitchTitle switchTitle;
    private ListView listView;
    private RateAdapter buzzAdapter;
    private RateAdapter counAdapter;

    /**
     * Maps a period label to its rate-pair text. parseRates fills it and RateAdapter.getView
     * splits each value; counRates has the same layout for fund loans.
     */
    private HashMap buzzRates;
    /**
     * Keys of buzzRates in display order. Only loadData assigns it, so it is null until loadData
     * runs.
     */
    private ArrayList<String> buzzKeys;
    private List<String> counKeys;
    private HashMap counRates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_perpay_rate);

        findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.header_title)).setText("各年房贷利率");
        listView = findViewById(R.id.mlist);
        // Must come before the adapter below: loadData creates buzzKeys and buzzRates, and a
        // RateAdapter built earlier would hold nulls.
        loadData();
        buzzAdapter = new RateAdapter(buzzKeys, buzzRates);
        listView.setAdapter(buzzAdapter);
    }

    private void loadData() {
        ArrayList<String> tabs = new ArrayList<>();
        tabs.add("商业贷款");
        tabs.add("公积金贷款");
        switchTitle = findViewById(R.id.selector_tab);
        // Tab 0 shows commercial rates and any other index shows fund rates. Each adapter is
        // created on first need, and later selections reuse it.
        switchTitle.bindTitles(tabs, new CaiyiSwitchTitle.OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabIndex) {
                if (tabIndex == 0) {
                    if (buzzAdapter == null) {
                        buzzAdapter = new RateAdapter(buzzKeys, buzzRates);
                    }
                    listView.setAdapter(buzzAdapter);
                } else {
                    if (counAdapter == null) {
                        counAdapter = new RateAdapter(counKeys, counRates);
                    }
                    listView.setAdapter(counAdapter);
                }

            }
        });


        String rates = getIntent().getStringExtra("housePerPayRate");
        buzzRates = new HashMap();
        counRates = new HashMap();
        // A malformed JSON string is caught inside parseRates, so the maps keep whatever entries
        // were added before the failure and may be empty.
        parseRates(rates);

        // 商业贷款利率表
        Set keyset = buzzRates.keySet();
        buzzKeys = new ArrayList(keyset);
        Collections.sort(buzzKeys, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareMonthKeys((String) o1, (String) o2);
            }

            // descending by the first two characters, then by the number between "年" and "月"
            public int compareMonthKeys(String m1, String m2) {
                // For the key "15年3月", splitting on 月 gives "15年3" and then splitting on 年 gives
                // 3, while substring(0,2) below gives 15. Comparing it with "16年1月" gives k1=15
                // and k2=16, so res=1 and "16年1月" sorts first.
                int y1 = Integer.parseInt(m1.split("月")[0].split("年")[1]);
                int y2 = Integer.parseInt(m2.split("月")[0].split("年")[1]);

                int k1=Integer.valueOf(m1.substring(0,2));
                int k2=Integer.valueOf(m2.substring(0,2));
                int res=k2-k1;
                if (res==0)
                    res=y2-y1;
                return res;
            }
        });
        // 公积金贷款利率表
        Set counkeySet = counRates.keySet();
        counKeys = new ArrayList(counkeySet);
        // Applies the same ordering rule as the commercial list, this time to the fund keys.
        Collections.sort(counKeys, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareMonthKeys((String) o1, (String) o2);
            }

            public int compareMonthKeys(String m1, String m2) {
                int y1 = Integer.parseInt(m1.split("月")[0].split("年")[1]);
                int y2 = Integer.parseInt(m2.split("月")[0].split("年")[1]);

                int k1=Integer.valueOf(m1.substring(0,2));
                int k2=Integer.valueOf(m2.substring(0,2));
                int res=k2-k1;
                if (res==0)
                    res=y2-y1;

                return res;
            }
        });
    }

    /**
     * Holds the caller's list and map, not copies, so it shows whatever they contain when the
     * ListView asks for rows.
     */
    class RateAdapter extends BaseAdapter {
        private List<String> keys;
        private HashMap<String, String> rates;

        public RateAdapter(List keys, HashMap rates) {
            this.keys = keys;
            this.rates = rates;
        }

        @Override
        public int getCount() {
            return keys.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new row is inflated only when the ListView has none to recycle; a recycled row
                // has every text overwritten below.
                convertView = LayoutInflater.from(HousePerpayShowRateActivity.this).inflate(R.layout.new_show_rate_item, null);

            }
            TextView time = (TextView) ViewHolderUtil.findView(convertView, R.id.time);
            TextView oneFive = (TextView) ViewHolderUtil.findView(convertView, R.id.one_five);
            TextView fiveTen = (TextView) ViewHolderUtil.findView(convertView, R.id.five_thirty);
            time.setText(keys.get(position));
            // A value such as "0.049,0.052" splits into two parts. Each part is multiplied by 100,
            // so 0.049 becomes 4.9 before two-decimal formatting, and a percent sign is appended.
            String[] rateData = rates.get(keys.get(position)).split(",");
            // The rate texts are set only when both parts are present and non-empty; otherwise they
            // are cleared so a recycled row does not keep its earlier rate texts.
            if (rateData.length > 1 && !rateData[0].equals("") && !rateData[1].equals("")) {
                oneFive.setText(Utility.formatFloatTwoDecimals(Float.valueOf(rateData[0]) * 100) + "%");
                fiveTen.setText(Utility.formatFloatTwoDecimals(Float.valueOf(rateData[1]) * 100) + "%");
            } else {
                oneFive.setText("");
                fiveTen.setText("");
            }
            return convertView;
        }
    }

    private void parseRates(String mrates) {
        try {
            // Expects a top-level "data" field whose text is itself a JSON object holding
            // "BuzzRate" and "CounRate" objects.
            String data = new JSONObject(mrates).getString("data");
            JSONObject dataJson = new JSONObject(data);
            String buzzRate = dataJson.getString("BuzzRate");
            JSONObject buzzRateJson = new JSONObject(buzzRate);
            Iterator ite = buzzRateJson.keys();
            while (ite.hasNext()) {
                // each value is a one-entry object: strip quotes and braces, then split key and value
                String rate = buzzRateJson.getString((String) ite.next());
                String[] perRate = rate.replaceAll("\"", "").replaceAll("\\{", "")
                        .replaceAll("\\}", "").split(":");
                // A value {"15年3月":"0.049,0.052"} is stripped to 15年3月:0.049,0.052, which gives
                // the key 15年3月 and the value 0.049,0.052. A repeated key overwrites the earlier
                // rate.
                buzzRates.put(perRate[0], perRate[1]);
            }
            String counRate = dataJson.getString("CounRate");
            JSONObject counRateJson = new JSONObject(counRate);
            ite = counRateJson.keys();
            while (ite.hasNext()) {
                String rate = counRateJson.getString((String) ite.next());
                String[] perRate = rate.replaceAll("\"", "").replaceAll("\\{", "")
                        .replaceAll("\\}", "").split(":");
                counRates.put(perRate[0], perRate[1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.header_back:
                finish();
                break;
        }
    }
}
