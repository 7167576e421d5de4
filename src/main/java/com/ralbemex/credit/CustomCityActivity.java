/*
 * Lets the user edit a custom set of social-insurance rates and contribution bases, starting from
 * the rate passed in the launching intent. onCreate binds the sixteen input fields and fills them
 * from that rate. On save, onClick copies the trimmed field texts into the String fields, and
 * saveCustomRate validates them, builds a new WuXainCityRate named "自定义", hands it to the static
 * callback, stores a colon-joined copy in AppConfig and finishes. The back key and the header back
 * button instead hand the unchanged starting rate to the same callback, so setCityRateCallback
 * must have been called before any of these paths runs.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.WuXainCityRate;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;

/**
 * 自定义缴纳基数
 */
public class CustomCityActivity extends BaseActivity implements View.OnClickListener {

    private ListView wuxianListView;
    /**
     * Twelve rate fields in person/company pairs, then min/max pairs for the two bases;
     * saveCustomRate writes their values in this same order into the stored string.
     */
    private EditText yanglaoPersonEdit,yanglaoCompanyEdit,medicalPersonEdit,medicalCompanyEdit,
            unemploymentPersonEdit,unemploymentCompanyEdit,gongShangPersonEdit,gongShangCompanyEdit,birthPersonEdit,birthCompanyEdit,
            jiJinPersonEdit,jiJinCompanyEdit,gongJiJinMinEdit,gongJiJinMaxEdit,shebaoMinEdit,shebaoMaxEdit;

    /**
     * 缴纳比例
     */
    private String yanglaoPersonText;
    /**
     * Filled by onClick from the matching edit fields just before saveCustomRate reads them, so
     * they are only meaningful during a save.
     */
    private String yanglaoCompanyText ;
    private String medicalPersonText ;
    private String medicalCompanyText ;
    private String unemploymentPersonText ;
    private String unemploymentCompanyText ;
    private String gongShangPersonText ;
    private String gongShangCompanyText ;
    private String birthPersonText ;
    private String birthCompanyText ;
    private String jiJinPersonText ;
    private String jiJinCompanyText ;

    /**
     * 最低最高基数
     */
    private String gongJiJinMinText ;
    private String gongJiJinMaxText ;
    private String shebaoMinText ;
    private String shebaoMaxText ;

    /**
     * The rate received from the launching screen; it is returned unchanged to the callback
     * whenever the user leaves without a successful save.
     */
    private WuXainCityRate currentRate ;

    /**
     * Static, so it is shared by every instance of this activity and outlives any one of them; it
     * is read on back and on save but only assigned through setCityRateCallback.
     */
    private static FragmentWuXian.CityRateCallback cityRateCallback;

    private boolean inputChanged ;

    /**
     * initViews must run before the rate is read and shown, because it is what binds the edit
     * fields that the setText calls below use.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_city);
        initViews();
        setupData();
        // The starting rate comes from the "currentCtyDate" extra, and each getter of its rate
        // entity is formatted with Utility.formatAmountString before it is shown.
        currentRate = getIntent().getParcelableExtra("currentCtyDate");
        yanglaoPersonEdit.setText(Utility.formatAmountString(currentRate.getRate().getYanglaoPerson()));
        yanglaoCompanyEdit.setText(Utility.formatAmountString(currentRate.getRate().getYanglaoCompany()));
        medicalPersonEdit.setText(Utility.formatAmountString(currentRate.getRate().getMedicalPerson()));
        medicalCompanyEdit.setText(Utility.formatAmountString(currentRate.getRate().getMedicalCompany()));
        unemploymentPersonEdit.setText(Utility.formatAmountString(currentRate.getRate().getUnemploymentPerson()));
        unemploymentCompanyEdit.setText(Utility.formatAmountString(currentRate.getRate().getUnemploymentCompany()));
        gongShangPersonEdit.setText(Utility.formatAmountString(currentRate.getRate().getGongShangPerson()));
        gongShangCompanyEdit.setText(Utility.formatAmountString(currentRate.getRate().getGongShangCompany()));
        birthPersonEdit.setText(""+Utility.formatAmountString(currentRate.getRate().getBirthPerson()));
        birthCompanyEdit.setText(Utility.formatAmountString(currentRate.getRate().getBirthCompany()));
        jiJinPersonEdit.setText(Utility.formatAmountString(currentRate.getRate().getJiJinPerson()));
        jiJinCompanyEdit.setText(Utility.formatAmountString(currentRate.getRate().getJiJinCompany()));
        gongJiJinMinEdit.setText(Utility.formatAmountString(currentRate.getRate().getGongJiJinMin()));
        gongJiJinMaxEdit.setText(Utility.formatAmountString(currentRate.getRate().getGongJiJinMax()));
        shebaoMinEdit.setText(Utility.formatAmountString(currentRate.getRate().getShebaoMin()));
        shebaoMaxEdit.setText(Utility.formatAmountString(currentRate.getRate().getShebaoMax()));
    }

    private void setupData(){
    }

    /**
     * Binds every input field, attaches one ZeroInputWatcher per field and turns the right header
     * text into the save button; both header buttons route to onClick.
     */
    private void initViews(){
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        TextView headerRight = (TextView) findViewById(R.id.header_right);
        yanglaoPersonEdit = (EditText)findViewById(R.id.yl_per);
        yanglaoCompanyEdit = (EditText)findViewById(R.id.yl_com);
        medicalPersonEdit = (EditText)findViewById(R.id.yLiao_per);
        medicalCompanyEdit = (EditText)findViewById(R.id.yLiao_com);
        unemploymentPersonEdit = (EditText)findViewById(R.id.sy_per);
        unemploymentCompanyEdit = (EditText)findViewById(R.id.sy_com);
        gongShangPersonEdit = (EditText)findViewById(R.id.gs_per);
        gongShangCompanyEdit = (EditText)findViewById(R.id.gs_com);
        birthPersonEdit = (EditText)findViewById(R.id.sYu_per);
        birthCompanyEdit = (EditText)findViewById(R.id.sYu_com);
        jiJinPersonEdit = (EditText)findViewById(R.id.gJiJin_per);
        jiJinCompanyEdit = (EditText)findViewById(R.id.gJiJin_com);
        gongJiJinMinEdit = (EditText)findViewById(R.id.gongJiJin_min);
        gongJiJinMaxEdit = (EditText)findViewById(R.id.gongJinJin_max);
        shebaoMinEdit = (EditText)findViewById(R.id.sheBao_min);
        shebaoMaxEdit = (EditText)findViewById(R.id.sheBao_max);

        yanglaoPersonEdit.addTextChangedListener(new ZeroInputWatcher());
        yanglaoCompanyEdit.addTextChangedListener(new ZeroInputWatcher());
        medicalPersonEdit.addTextChangedListener(new ZeroInputWatcher());
        medicalCompanyEdit.addTextChangedListener(new ZeroInputWatcher());
        unemploymentPersonEdit.addTextChangedListener(new ZeroInputWatcher());
        unemploymentCompanyEdit.addTextChangedListener(new ZeroInputWatcher());
        gongShangPersonEdit.addTextChangedListener(new ZeroInputWatcher());
        gongShangCompanyEdit.addTextChangedListener(new ZeroInputWatcher());
        birthPersonEdit.addTextChangedListener(new ZeroInputWatcher());
        birthCompanyEdit.addTextChangedListener(new ZeroInputWatcher());
        jiJinPersonEdit.addTextChangedListener(new ZeroInputWatcher());
        jiJinCompanyEdit.addTextChangedListener(new ZeroInputWatcher());
        gongJiJinMinEdit.addTextChangedListener(new ZeroInputWatcher());
        gongJiJinMaxEdit.addTextChangedListener(new ZeroInputWatcher());
        shebaoMinEdit.addTextChangedListener(new ZeroInputWatcher());
        shebaoMaxEdit.addTextChangedListener(new ZeroInputWatcher());

        findViewById(R.id.header_back).setOnClickListener(this);

        wuxianListView = (ListView) findViewById(R.id.list_view_wuxian);

        // The right header view is made visible here and labelled "保存", which makes it the save
        // action handled by the header_right case in onClick.
        headerRight.setVisibility(View.VISIBLE);
        headerRight.setText("保存");
        headerRight.setOnClickListener(this);

        headerTitle.setText("自定义");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key reports the starting rate; super.onKeyDown then performs the normal
        // back handling, so edits that were not saved are dropped.
        if(KeyEvent.KEYCODE_BACK == keyCode){
            cityRateCallback.onCityRateSelected(currentRate);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // The back button reports the unchanged rate and closes; the save button snapshots every
        // field and leaves closing to saveCustomRate, which closes only when validation passes.
        switch (v.getId()){
            case R.id.header_back:
                cityRateCallback.onCityRateSelected(currentRate);
                finish();
                break;
            case R.id.header_right:
                // trim() means a field holding only spaces becomes "", which zeroIfEmpty later
                // turns into "0.0".
                yanglaoPersonText = yanglaoPersonEdit.getText().toString().trim();
                yanglaoCompanyText = yanglaoCompanyEdit.getText().toString().trim();
                medicalPersonText = medicalPersonEdit.getText().toString().trim();
                medicalCompanyText = medicalCompanyEdit.getText().toString().trim();
                unemploymentPersonText = unemploymentPersonEdit.getText().toString().trim();
                unemploymentCompanyText = unemploymentCompanyEdit.getText().toString().trim();
                gongShangPersonText = gongShangPersonEdit.getText().toString().trim();
                gongShangCompanyText = gongShangCompanyEdit.getText().toString().trim();
                birthPersonText = birthPersonEdit.getText().toString().trim();
                birthCompanyText = birthCompanyEdit.getText().toString().trim();
                jiJinPersonText = jiJinPersonEdit.getText().toString().trim();
                jiJinCompanyText = jiJinCompanyEdit.getText().toString().trim();
                gongJiJinMinText = gongJiJinMinEdit.getText().toString().trim();
                gongJiJinMaxText = gongJiJinMaxEdit.getText().toString().trim();
                shebaoMinText = shebaoMinEdit.getText().toString().trim();
                shebaoMaxText = shebaoMaxEdit.getText().toString().trim();
                saveCustomRate();
                break;
        }
    }

    /**
     * 判断比例是否合法
     */
    private boolean isValidRate(String input){
        // Input that does not parse as a float is treated as invalid. The
        // bound is strict, so 99.9 passes and 100 is rejected.
        try {
            return Float.valueOf(input) < 100f;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 保存自定义数据
     */
    private void saveCustomRate(){
        inputChanged = false;
        WuXainCityRate rate = new WuXainCityRate();
        WuXainCityRate.RateEntity rateEntity = new WuXainCityRate.RateEntity();
        // Empty fields become "0.0" in the entity, so an empty rate passes the rate check and an
        // empty base compares as zero.
        rateEntity.setYanglaoPerson(zeroIfEmpty(yanglaoPersonText));
        rateEntity.setYanglaoCompany(zeroIfEmpty(yanglaoCompanyText));
        rateEntity.setMedicalPerson(zeroIfEmpty(medicalPersonText));
        rateEntity.setMedicalCompany(zeroIfEmpty(medicalCompanyText));
        rateEntity.setUnemploymentPerson(zeroIfEmpty(unemploymentPersonText));
        rateEntity.setUnemploymentCompany(zeroIfEmpty(unemploymentCompanyText));
        rateEntity.setGongShangPerson(zeroIfEmpty(gongShangPersonText));
        rateEntity.setGongShangCompany(zeroIfEmpty(gongShangCompanyText));
        rateEntity.setBirthPerson(zeroIfEmpty(birthPersonText));
        rateEntity.setBirthCompany(zeroIfEmpty(birthCompanyText));
        rateEntity.setJiJinPerson(zeroIfEmpty(jiJinPersonText));
        rateEntity.setJiJinCompany(zeroIfEmpty(jiJinCompanyText));
        rateEntity.setGongJiJinMin(zeroIfEmpty(gongJiJinMinText));
        rateEntity.setGongJiJinMax(zeroIfEmpty(gongJiJinMaxText));
        rateEntity.setShebaoMin(zeroIfEmpty(shebaoMinText));
        rateEntity.setShebaoMax(zeroIfEmpty(shebaoMaxText));

        boolean validRate = true;
        // The && chain stops calling isValidRate after the first failure; only the upper limit of
        // 100 is checked.
        validRate = validRate && isValidRate(rateEntity.getYanglaoPerson());
        validRate = validRate && isValidRate(rateEntity.getYanglaoCompany());
        validRate = validRate && isValidRate(rateEntity.getMedicalPerson());
        validRate = validRate && isValidRate(rateEntity.getMedicalCompany());
        validRate = validRate && isValidRate(rateEntity.getUnemploymentPerson());
        validRate = validRate && isValidRate(rateEntity.getUnemploymentCompany());
        validRate = validRate && isValidRate(rateEntity.getGongShangPerson());
        validRate = validRate && isValidRate(rateEntity.getGongShangCompany());
        validRate = validRate && isValidRate(rateEntity.getBirthPerson());
        validRate = validRate && isValidRate(rateEntity.getBirthCompany());
        validRate = validRate && isValidRate(rateEntity.getJiJinPerson());
        validRate = validRate && isValidRate(rateEntity.getJiJinCompany());

        // The comparison is strict, so an equal min and max is rejected. Two empty fields give 0.0
        // and 0.0 and fail too. Both checks run even when a rate is already invalid.
        // A base that does not parse as a float fails its check.
        boolean gjjMin2Max = false;
        boolean sbMin2Max = false;
        try {
            gjjMin2Max = Float.valueOf(rateEntity.getGongJiJinMax()) > Float.valueOf(rateEntity.getGongJiJinMin());
            sbMin2Max = Float.valueOf(rateEntity.getShebaoMax()) > Float.valueOf(rateEntity.getShebaoMin());
        } catch (NumberFormatException e) {
        }
        // A rate error is reported first, so when both kinds of error exist the user sees only the
        // rate message; either message leaves the activity open.
        if(!validRate){
            Toast.makeText(this, "比例不能大于100%", Toast.LENGTH_SHORT).show();
        }else if(!gjjMin2Max || !sbMin2Max){
            Toast.makeText(this, "最大基数需要大于最小基数", Toast.LENGTH_SHORT).show();
        }else{
            rate.setCityName("自定义");
            rate.setRate(rateEntity);
            // Built from the raw trimmed texts, not the zero-filled entity values, so an empty
            // field leaves an empty segment; sixteen values give fifteen colons, e.g. "8::2:..."
            // when the second field was blank.
            StringBuilder dataBuilder = new StringBuilder();
            dataBuilder.append(yanglaoPersonText).append(":")
                    .append(yanglaoCompanyText).append(":")
                    .append(medicalPersonText).append(":")
                    .append(medicalCompanyText).append(":")
                    .append(unemploymentPersonText).append(":")
                    .append(unemploymentCompanyText).append(":")
                    .append(gongShangPersonText).append(":")
                    .append(gongShangCompanyText).append(":")
                    .append(birthPersonText).append(":")
                    .append(birthCompanyText).append(":")
                    .append(jiJinPersonText).append(":")
                    .append(jiJinCompanyText).append(":")
                    .append(gongJiJinMinText).append(":")
                    .append(gongJiJinMaxText).append(":")
                    .append(shebaoMinText).append(":")
                    .append(shebaoMaxText);
            // The callback receives the new rate before it is persisted and before finish, so the
            // caller is updated even if storing the string has side effects later.
            cityRateCallback.onCityRateSelected(rate);
            AppConfig.getInstance(getApplicationContext()).setWuxianCustomRate(dataBuilder.toString());
            // The application context is used because the activity finishes right after this toast
            // is shown.
            Toast.makeText(getApplicationContext(), "自定义数据成功", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Only the exact empty string is replaced; any other text, including non-numeric text, is
     * returned as is and then fails the float parsing in the checks.
     */
    private String zeroIfEmpty(String text){
        if("".equals(text)){
            return "0.0";
        }else{
            return text;
        }
    }

    /**
     * Must be called before this activity is left, since onKeyDown, the header back button and a
     * successful save all call the callback without a null check.
     */
    public static void setCityRateCallback(FragmentWuXian.CityRateCallback callback){
        cityRateCallback = callback ;
    }

    /**
     * Clears the field when its whole content becomes "00", so typing a second leading zero
     * empties the field instead.
     */
    class ZeroInputWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = s.toString();
            // After s.clear() this method runs again with empty content, which does not match, so
            // clearing does not loop; "100" or "0.0" are left alone because the whole text must
            // equal "00".
            if(s.toString().length() == 2 && content.equals("00")){
                s.clear();
            }
        }
    }

}
