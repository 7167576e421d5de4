/*
 * Shows whether a house purchase qualifies, using the ChoosePathDataBean passed in the "data"
 * extra. readIntent sets the pass state from the house count and takes the description from the
 * conclusion. loadResult then splits the note into lines for the first tab, derives the city and a
 * zero-term flag from the dash-separated choose path, and looks up that city's policy through
 * HouseQualifCityDao for the second tab and the failure note. A single TextListAdapter serves both
 * tabs by copying in whichever list is selected. The detail link opens the city's policy URL in
 * WebActivity.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.adapter.ViewHolderUtil;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.database.HouseQualifCityDao;
import com.ralbemex.ui.CaiyiSwitchTitle;
import com.ralbemex.ui.InnerListView;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HouseQualificationResultyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * True exactly when the chosen path reports a nonzero house count. readIntent sets it, and
     * loadResult uses it to pick the success or failure layout.
     */
    private boolean passed = false;
    private ImageView resultImage;
    /**
     * Lines of the note text, shown on the first tab; policyList holds the single policy text
     * shown on the second tab.
     */
    private ArrayList<String> firstPayList = new ArrayList<>();
    private ArrayList<String> policyList = new ArrayList<>();
    private TextView descView;
    private InnerListView resultList;
    private TextListAdapter resultAdapter;
    private View resultSuccessView;
    private CaiyiSwitchTitle switchTitle;
    private TextView headerTitle;
    private HouseQualifData.ChoosePathDataBean choosePathData;
    private View failNoteView;
    private View successNoteView;
    private TextView failNoteTitle;
    private TextView failNoteText;
    private String cityName = "";
    private String descText = "";
    private HouseQualifCityDao cityDao;
    private HouseQualifData policyData;
    /**
     * Set when the third part of the choose path is "0". It selects the native policy text over
     * the non-native one.
     */
    private boolean hasZeroTerm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_qualifivation);
        cityDao = HouseQualifCityDao.getInstance(this);
        // initViews must run first because the later steps fill its views, and readIntent must
        // precede loadResult, which reads choosePathData and descText.
        initViews();
        readIntent();
        loadResult();
    }

    private void loadResult() {
        String note = choosePathData.getNote();
        if (!TextUtils.isEmpty(note)) {
            // A note like "A；B" becomes two entries, which the adapter numbers as 1.A and 2.B. A
            // note without a full-width semicolon stays one unnumbered entry, and an empty note
            // leaves the list empty.
            if (note.contains("；")) {
                String[] noteStrings = note.split("；");
                for (int i = 0; i < noteStrings.length; i++) {
                    firstPayList.add(noteStrings[i]);
                }
            } else {
                firstPayList.add(note);
            }
        }
        // The adapter copies lists, so it has to be refreshed after firstPayList is filled, or the
        // first tab stays empty.
        resultAdapter.refresh(firstPayList);
        // For a path such as "CityX-1-0", the city is CityX and the third part 0 sets hasZeroTerm.
        // With fewer than two parts, cityName stays empty.
        String[] choosePath = choosePathData.getChoosePath().split("-");
        if (choosePath.length >= 2) {
            cityName = choosePath[0];
            if (choosePath.length > 2) {
                String zeroBuyyear = choosePath[2];
                if (!TextUtils.isEmpty(zeroBuyyear) && zeroBuyyear.equals("0")) {
                    hasZeroTerm = true;
                }
            }
        }
        policyData = cityDao.findByCity(cityName);

        failNoteTitle.setText(cityName + "政策");
        final List list = new ArrayList();
        list.add(new String("首付比率"));
        list.add(new String(cityName + "政策"));
        // Tab 0 shows the first-payment lines and any other tab the policy text. Each selection
        // copies the current list into the adapter, so policyList, filled just below, is already
        // set when the user switches tabs.
        switchTitle.bindTitles(list, new CaiyiSwitchTitle.OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabIndex) {
                Utility.ignoreResult("mButtonTitle", "==" + firstPayList.toString());
                if (tabIndex == 0) {
                    resultAdapter.refresh(firstPayList);
                } else {
                    resultAdapter.refresh(policyList);
                }
            }
        });
        if (hasZeroTerm) {
            failNoteText.setText(policyData.getNativePolicy());
            policyList.clear();
            policyList.add(policyData.getNativePolicy());
        } else {
            failNoteText.setText(policyData.getNotNativePolicy());
            policyList.clear();
            policyList.add(policyData.getNotNativePolicy());
        }

        descView.setText(descText);
        // Collects every run of digits in the description, and only the first run is highlighted,
        // only for a passed result. With no digits, get(0) throws and the empty catch leaves the
        // text unhighlighted.
        Matcher matcher = Pattern.compile("\\d+").matcher(descText);
        ArrayList<String> numbers = new ArrayList<>();
        while (matcher.find()) {
            numbers.add(matcher.group());
        }
        try {
            if (choosePathData.getHousesNumber() != 0) {
                Utility.highlightFirstMatch(descView, numbers.get(0), 25);
            }
        } catch (Exception e) {

        }
        if (passed) {
            resultImage.setImageResource(R.drawable.qualif_suc);
            resultSuccessView.setVisibility(View.VISIBLE);
            successNoteView.setVisibility(View.VISIBLE);
            failNoteView.setVisibility(View.GONE);
        } else {
            resultImage.setImageResource(R.drawable.qualif_fail);
            resultSuccessView.setVisibility(View.GONE);
            successNoteView.setVisibility(View.GONE);
            failNoteView.setVisibility(View.VISIBLE);
        }
    }

    private void readIntent() {
        choosePathData = (HouseQualifData.ChoosePathDataBean) getIntent().getParcelableExtra("data");
        int houseCount = choosePathData.getHousesNumber();
        String conclusion = choosePathData.getConclusion();
        if (houseCount != 0) {
            passed = true;
        } else {
            passed = false;
        }
        // For a conclusion "head|tail", only the part after the first bar is shown, so descText
        // becomes tail.
        if (conclusion.contains("|")) {
            String[] conclusionText = conclusion.split("\\|");
            descText = conclusionText[1];
        } else {
            descText = conclusion;
        }
    }

    private void initViews() {
        findViewById(R.id.header_back).setOnClickListener(this);
        findViewById(R.id.btn_again).setOnClickListener(this);
        ImageView backView = findViewById(R.id.header_back);
        backView.setImageDrawable(getResources().getDrawable(R.drawable.arrow_back_white));
        resultImage = findViewById(R.id.img_result);
        resultSuccessView = findViewById(R.id.result_suc);
        headerTitle = findViewById(R.id.header_title);
        headerTitle.setText(R.string.house_qualification);
        headerTitle.setTextColor(getResources().getColor(R.color.white));
        failNoteView = findViewById(R.id.ll_fail_note);
        successNoteView = findViewById(R.id.ll_suc_note);
        failNoteText = findViewById(R.id.tv_fail_note);
        findViewById(R.id.tv_fail_detail).setOnClickListener(this);
        switchTitle = findViewById(R.id.caiyi_title);
        failNoteTitle = findViewById(R.id.tv_fail_note_tilte);
        descView = findViewById(R.id.tv_desc);
        resultList = findViewById(R.id.list_result);
        // The adapter starts from a copy of firstPayList, which is still empty here; loadResult
        // fills the list and refreshes the adapter.
        resultList.setAdapter(resultAdapter = new TextListAdapter(firstPayList));
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.header_back:
            case R.id.btn_again:
                finish();
                break;


            // Relies on loadResult having already set cityName and policyData.
            case R.id.tv_fail_detail:
                Intent intent = new Intent();
                intent.setClass(this, WebActivity.class);
                intent.putExtra("WEBPAGE_TITLE", cityName + "最新政策");
                intent.putExtra("WEBPAGE_URL", policyData.getNewPolicyUrl());
                startActivity(intent);
                break;
        }
    }

    /**
     * Keeps its own copy of the strings, so a change to the activity's lists shows only after
     * refresh.
     */
    class TextListAdapter extends BaseAdapter {

        private ArrayList<String> b = new ArrayList<>();

        public TextListAdapter(ArrayList<String> a) {
            b.clear();
            b.addAll(a);
        }

        @Override
        public int getCount() {
            return b.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(HouseQualificationResultyActivity.this).inflate(R.layout.item_text, null);
            }
            TextView tv = (TextView) ViewHolderUtil.findView(convertView, R.id.tv_item);
            // Numbering starts at 1 and is used only when there is more than one line.
            if (b.size() > 1) {
                tv.setText(position + 1 + "." + b.get(position));
            } else {
                tv.setText(b.get(position));
            }
            return convertView;
        }

        public void refresh(ArrayList<String> a) {
            b.clear();
            b.addAll(a);
            notifyDataSetChanged();
        }
    }
}
