/*
 * Collects the applicant's employer details: company name, company region, detailed address, area
 * code and phone, annual salary (in units of ten thousand) and department. It restores them from
 * AppConfig on create, validates them when Next is tapped, and writes them back to AppConfig.
 * Tapping the region field fetches an area list over the network, and the callbacks hand the
 * result to messageHandler4, which opens ProvinceShowActivity. The picker stores the chosen region
 * under "oc_step2_company_address", and onResume reads it back. In modify mode a save posts
 * parentId on EventBus and finishes; otherwise the step is marked done and
 * ApplyDataContactsActivity opens.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ApplyCardAreaIdData;
import com.ralbemex.data.ApplyOcStepTwoData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

public class ApplyDataWorkActivity extends BaseActivity implements View.OnClickListener {
    private EditText companyNameInput, telephoneInput, areaCodeInput, salaryInput, companyDetailAddressInput, departmentInput;
    private TextView companyAddressView;
    private Button nextButton;
    private ProgressDialog progressDialog;
    private ApplyOcStepTwoData supplementData;
    private int stepIndex, relativeList;
    private boolean modifyMode = false;
    private Integer parentId;
    private int mThemeId;
    private View progressImage;
    /**
     * Used with matches(), so the whole local number must be 7 or 8 digits: "12345678" passes and
     * "123456" fails.
     */
    public static Pattern phonePattern = Pattern.compile("\\d{7,8}");
    /**
     * Needs a leading 0 plus 2 or 3 more digits, e.g. "010" or "0755"; "10" or "01" fail.
     */
    public static Pattern areaCodePattern = Pattern.compile("0\\d{2,3}");

    /**
     * Created during construction on the main thread, so network callbacks reach the UI through
     * it. Code 9001 carries the parsed area list and 9002 carries an error text to toast.
     */
    private Handler messageHandler4 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Dismissed for every message code, so the spinner shown by the region click closes on
            // success and on failure; it stays null until that click.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case 9001:
                    List<ApplyCardAreaIdData.DataEntity> list = (List<ApplyCardAreaIdData.DataEntity>) msg.obj;
                    openProvinceList(list);
                    break;
                case 9002:
                    String strMsg = (String) msg.obj;
                    showToast(strMsg);
                    break;
                default:
                    break;
            }
        }
    };

    private void openProvinceList(List<ApplyCardAreaIdData.DataEntity> list) {
        Intent intent = new Intent(ApplyDataWorkActivity.this, ProvinceShowActivity.class);
        // Tells the picker which AppConfig key receives the chosen region; onResume reads the same
        // key afterwards.
        intent.putExtra("address",  "oc_step2_company_address");
        // Gson builds List fields as ArrayList, so the cast holds; the entities must be Parcelable
        // for this extra.
        intent.putParcelableArrayListExtra("helpLists",  (ArrayList<? extends Parcelable>) list);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_apply_data_three);
        addToGroupA(this);

        try {
            AVAnalytics.onEvent(this, "填写办卡资料", "工作信息");
        } catch (Exception e) {
            // analytics errors are ignored
        }

        modifyMode = getIntent().getBooleanExtra("modify", false);
        // Defaults to 1 when the extra is absent; this value is what gets posted on EventBus in
        // modify mode.
        parentId = getIntent().getIntExtra("pardId", 1);
        stepIndex = getIntent().getIntExtra("index", 0);
        // initViews must run before restoreFormData and focusModifiedField because both use the
        // view fields; it also reads modifyMode, so that is read first.
        initViews();
        restoreFormData();
        focusModifiedField();
        Intent intent = getIntent();
        mThemeId = getIntent().getIntExtra("themeId", 0);
        relativeList = getIntent().getIntExtra("relativeList", 0);
        Log.i("mThemeId", "工作"+mThemeId);
        // These extras are only needed when Next opens the contacts screen, so reading them after
        // view setup is enough.
        supplementData = (ApplyOcStepTwoData) intent.getSerializableExtra("needSuppleData");

    }

    private void restoreFormData() {
        companyNameInput.setText(AppConfig.getInstance(this).getOcStep2Company());
        companyAddressView.setText(AppConfig.getInstance(this).getOcStep2CompanyAddress());
        companyDetailAddressInput.setText(AppConfig.getInstance(this).getOcStep2CompanyDetailAddress());
        // saveFormData stores the phone as "code-number"; only exactly two parts are applied, e.g.
        // "010-12345678" fills "010" and "12345678", while other shapes leave both fields empty.
        if (!AppConfig.getInstance(this).getOcStep2CompanyTelNum().equals("")) {
            String phoneFull = AppConfig.getInstance(this).getOcStep2CompanyTelNum();
            String[] phoneArray = phoneFull.split("-");
            if (phoneArray.length == 2) {
                areaCodeInput.setText(phoneArray[0]);
                telephoneInput.setText(phoneArray[1]);
            }
        }
        salaryInput.setText(AppConfig.getInstance(this).getOcStep2AnnualSalary());
        departmentInput.setText(AppConfig.getInstance(this).getOpenCardValue("oc_step2_departmentName", ""));
    }

    /**
     * Only in modify mode: 1 focuses the company name, 2 the detailed address and 3 the phone; any
     * other value keeps the default focus.
     */
    private void focusModifiedField() {
        if (modifyMode) {
            if (stepIndex > 0) {
                switch (stepIndex) {
                    case 1:
                        companyNameInput.requestFocus();
                        break;
                    case 2:
                        companyDetailAddressInput.requestFocus();
                        break;
                    case 3:
                        telephoneInput.requestFocus();
                        break;
                }
            }
        }
    }

    private void initViews() {
        companyNameInput = (EditText) findViewById(R.id.input_company_name);
        companyAddressView = (TextView) findViewById(R.id.input_company_address);
        companyDetailAddressInput = (EditText) findViewById(R.id.input_company_detail_address);
        areaCodeInput = (EditText) findViewById(R.id.input_quhao);
        telephoneInput = (EditText) findViewById(R.id.input_tel);
        findViewById(R.id.header_back).setOnClickListener(this);
        nextButton = ((Button) findViewById(R.id.bt_next));
        nextButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.header_title)).setText("工作信息");
        TextView headerViewRight = (TextView) findViewById(R.id.header_right);
        headerViewRight.setText(getResources().getString(R.string.apply_card_step_two_exit));

        progressImage = findViewById(R.id.progress_image);

        progressImage.setVisibility(View.VISIBLE);
        headerViewRight.setVisibility(View.VISIBLE);
        headerViewRight.setOnClickListener(this);
        companyAddressView.setOnClickListener(this);
        salaryInput = (EditText) findViewById(R.id.input_salary);
        salaryInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // a lone decimal point becomes "0."
                String prefix = s.toString();
                // Only a lone "." is rewritten; the setText call fires this watcher again, but
                // "0." has length 2, so it does not repeat.
                if ((s.toString().length() == 1) && prefix.equals(".")) {
                    salaryInput.setText("0.");
                    // Without this the cursor would sit before the new text instead of after "0.".
                    salaryInput.setSelection(salaryInput.getText().length());
                }
            }
        });
        departmentInput = (EditText) findViewById(R.id.input_department);
        // In modify mode the step indicator is hidden and the button is relabelled as save.
        if (modifyMode) {
            progressImage.setVisibility(View.GONE);
            nextButton.setText(getResources().getString(R.string.save));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Also runs right after onCreate, so a stored picker result overrides the restored region
        // and area code.
        String uid = AppConfig.getInstance(ApplyDataWorkActivity.this).getOpenCardValue("oc_step2_company_address", "");

        String[] u_id = uid.split("-");
        // Only a region of 2 or 3 dash-joined parts, such as "A-B" or "A-B-C", is shown; it then
        // replaces the area code with the one the picker stored for the company city.
        if (u_id.length == 3 || u_id.length ==2) {
            companyAddressView.setText(uid);


            String companyquhao = AppConfig.getInstance(ApplyDataWorkActivity.this).getOpenCardValue("oc_step2_company_quhao", "");
            areaCodeInput.setText(companyquhao);//公司区号
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next:
                // checkRequiredFields handles empty fields; the chain below then checks formats in
                // a fixed order and stops at the first failure, focusing that field.
                if (checkRequiredFields()) {
                    String companyName = companyNameInput.getText().toString();

                    // The limit is on the raw character count, so any 5 characters pass.
                    if (companyName.length() < 5) {
                        showToast("公司名称不能少于5个字");
                        Utility.showKeyboard(ApplyDataWorkActivity.this, companyNameInput);
                    } else if (!isAddressLengthValid(companyDetailAddressInput.getText().toString())) {
                        showToast(getResources().getString(R.string.apply_card_step_two_detail_address_warning));
                        Utility.showKeyboard(ApplyDataWorkActivity.this, companyDetailAddressInput);
                    } else if (countChineseChars(companyDetailAddressInput.getText().toString()) < 3) {
                        showToast(getResources().getString(R.string.apply_card_step_two_detail_address_warning_chinese));
                        Utility.showKeyboard(ApplyDataWorkActivity.this, companyDetailAddressInput);
                    } else if (!areaCodePattern.matcher(areaCodeInput.getText().toString()).matches()) {
                        showToast("区号格式不正确");
                        Utility.showKeyboard(ApplyDataWorkActivity.this, areaCodeInput);
                    } else if (!phonePattern.matcher(telephoneInput.getText().toString()).matches()) {
                        showToast("电话号码格式不正确");
                        Utility.showKeyboard(ApplyDataWorkActivity.this, telephoneInput);
                    } else if ((Double.valueOf(salaryInput.getText().toString())) < 1) {
                        showToast("年薪不少于1万!");
                        Utility.showKeyboard(ApplyDataWorkActivity.this, salaryInput);
                    } else if ((Double.valueOf(salaryInput.getText().toString())) >1000) {
                        showToast("请注意年薪单位是万元!");
                        Utility.showKeyboard(ApplyDataWorkActivity.this, salaryInput);
                    } else if (departmentInput.getText().toString().equals("")){
                        Utility.showKeyboard(ApplyDataWorkActivity.this, departmentInput);
                    }else if (departmentInput.getText().length()==1){
                        showToast("任职部门至少填两个字");
                        Utility.showKeyboard(ApplyDataWorkActivity.this, departmentInput);
                    } else {
                        // Nothing is persisted until every check above has passed.
                        saveFormData();
                        if (modifyMode) {
                            EventBus.getDefault().post(new Integer(parentId));
                            finish();
                        } else {
                            // Records the finished step and page number 2003 before moving on to
                            // the contacts screen.
                            AppConfig.getInstance(ApplyDataWorkActivity.this).setOcStep2ThreeOver(true);
                            AppConfig.getInstance(this).setOcStep2PageNumber(2003);
                            openContactsActivity();
                        }
                    }
                }
                break;
            case R.id.input_company_address: {
                // Kept in a field so messageHandler4 can dismiss it when the request ends.
                progressDialog = Utility.createDefaultLoadingDialog(ApplyDataWorkActivity.this);
                progressDialog.show();
                // -1 selects the default success code 9001 in the callback.
                loadAreaList(-1);
            }
            break;
            case R.id.header_back:
                // Going back clears the step-complete flag; in modify mode it still notifies
                // EventBus listeners, just as a save does.
                AppConfig.getInstance(ApplyDataWorkActivity.this).setOcStep2ThreeOver(false);
                if (modifyMode) {
                    EventBus.getDefault().post(new Integer(parentId));
                }
                finish();
                break;
            case R.id.header_right:
                // Exit action; this screen registered itself with addToGroupA in onCreate.
                finishGroupAActivities();
                break;

        }
    }


    /**
     * what is the message code for a successful load, and -1 maps it to 9001. The headers add the
     * stored bank id (default "0") and the address type for the company address key to the common
     * parameters.
     */
    private void loadAreaList(final int what) {
        String requestUrl = AppConfig.getInstance(ApplyDataWorkActivity.this).getApplyCreditAreaUrl();
        String bankId = AppConfig.getInstance(ApplyDataWorkActivity.this).getOpenCardValue("oc_step2_bankid", "0");
        final HashMap<String, String> headers = CommonParams.buildCommonParams(this);
        headers.put("ibankid", bankId);
        headers.put("ltype", Utility.getAddressFlag(ApplyDataWorkActivity.this, "oc_step2_company_address"));
        new BaseRequest.Builder()
                .setHeaders(headers)
                .setUrl(requestUrl)
                .execute(new ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Message message = messageHandler4.obtainMessage();
                        message.what = 9002;
                        message.obj = getResources().getString(R.string.friendly_error_toast);
                        messageHandler4.sendMessage(message);
                    }

                    @Override
                    public void onSuccess(String response) throws XmlPullParserException, IOException {
                        Gson gson = new Gson();
                        // Gson returns null for an empty body, so that case is reported through
                        // code 9002 like a failure.
                        List<ApplyCardAreaIdData.DataEntity> list = gson.fromJson(response, new TypeToken<List<ApplyCardAreaIdData.DataEntity>>() {
                        }.getType());
                        Message message = messageHandler4.obtainMessage();
                        if (list != null) {

                            if (what != -1) {
                                message.what = what;

                            } else {
                                message.what = 9001;
                            }
                            message.obj = list;
                        } else {
                            message.what = 9002;
                            message.obj = getResources().getString(R.string.friendly_error_toast);
                        }

                        messageHandler4.sendMessage(message);
                    }

                    @Override
                    public void onFailure(String response) {
                        // Goes to the same handler as the other callbacks, so the spinner is
                        // dismissed here too.
                        Message message = Message.obtain();
                        message.what = 9002;
                        // Tells a timeout apart from having no connection, so the toast text
                        // differs.
                        if (Utility.isNetworkAvailable(ApplyDataWorkActivity.this)) {
                            message.obj = getResources().getString(R.string.access_time_out);
                        } else {
                            message.obj = getResources().getString(R.string.network_not_connected);
                        }
                        messageHandler4.sendMessage(message);

                    }
                });

    }

    /**
     * Counts characters in U+4E00–U+9FA5, testing each char separately; "北京路12号" gives 4.
     */
    public int countChineseChars(String string) {
        Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher matcher;
        int count = 0;
        char[] c = string.toCharArray();
        for (int i = 0; i < c.length; i++) {
            matcher = pattern.matcher(String.valueOf(c[i]));
            if (matcher.find()) {
                count++;
            }
        }
        return count;
    }

    // Chinese characters count double toward the minimum length
    public boolean isAddressLengthValid(String string) {
        // Example: "北京路12号" has 6 chars, 4 of them Chinese, giving 2 + 8 = 10, which fails;
        // "北京市朝阳路12号" gives 2 + 14 = 16, which passes.
        int lengthEn = string.length() - countChineseChars(string);
        int lengthCn = countChineseChars(string) * 2;
        int lengthFinal = lengthEn + lengthCn;
        return lengthFinal >= 12;
    }


    private void openContactsActivity() {
        Intent intent = new Intent(ApplyDataWorkActivity.this, ApplyDataContactsActivity.class);
        intent.putExtra("needSuppleData", supplementData);
        intent.putExtra("relativeList", relativeList);
        // themeId is forwarded only when positive, so 0 (the default) adds no extra;
        // supplementData is passed as read, possibly null.
        if (mThemeId >0){
        intent.putExtra("themeId", mThemeId);}
        startActivity(intent);
    }

    /**
     * Fields are checked top to bottom and only the first empty one gets focus; the company region
     * is a picker-filled TextView, so it gets a toast instead of the keyboard.
     */
    private boolean checkRequiredFields() {
        boolean valid = false;
        if (companyNameInput.getText().toString().equals("")) {
            Utility.showKeyboard(ApplyDataWorkActivity.this, companyNameInput);
        } else if (companyAddressView.getText().toString().equals("")) {
            showToast("请选择公司地址");
        } else if (companyDetailAddressInput.getText().toString().equals("")) {
            Utility.showKeyboard(ApplyDataWorkActivity.this, companyDetailAddressInput);
        } else if (areaCodeInput.getText().toString().equals("")) {
            Utility.showKeyboard(ApplyDataWorkActivity.this, areaCodeInput);
        } else if (telephoneInput.getText().toString().equals("")) {
            Utility.showKeyboard(ApplyDataWorkActivity.this, telephoneInput);
        } else if (salaryInput.getText().toString().equals("")) {
            Utility.showKeyboard(ApplyDataWorkActivity.this, salaryInput);
        } else {
            valid = true;
        }
        return valid;
    }

    private void saveFormData() {
        AppConfig.getInstance(ApplyDataWorkActivity.this).setOcStep2Company(companyNameInput.getText().toString());
        AppConfig.getInstance(ApplyDataWorkActivity.this).setOcStep2CompanyAddress(companyAddressView.getText().toString());
        AppConfig.getInstance(ApplyDataWorkActivity.this).setOcStep2CompanyDetailAddress(companyDetailAddressInput.getText().toString());
        AppConfig.getInstance(ApplyDataWorkActivity.this).setOcStep2CompanyQuhao(areaCodeInput.getText().toString());
        // Stored as "code-number", the shape restoreFormData splits back; the area code is also
        // saved on its own just above.
        AppConfig.getInstance(ApplyDataWorkActivity.this).setOcStep2CompanyTelNum(areaCodeInput.getText().toString() + "-" + telephoneInput.getText().toString());
        AppConfig.getInstance(ApplyDataWorkActivity.this).setOcStep2AnnualSalary(salaryInput.getText().toString());
        AppConfig.getInstance(ApplyDataWorkActivity.this).setOpenCardValue("oc_step2_departmentName", departmentInput.getText().toString());
    }

}
