/*
 * Builds a form of supplementary credit card application fields at runtime from an
 * ApplyOcStepTwoData property list, checks it when the next button is pressed, and saves the
 * answers to AppConfig. onCreate takes the data from the intent or from a serialized list.
 * buildFormFields inflates one row per shown property, sorts each row into a list for its widget
 * type and records its key in requiredKeys. onClick then runs every required key through the check
 * methods, which stage values in pendingValues. commitPendingValues writes those values only after
 * every check has passed, so a failed check leaves AppConfig unchanged. Province, area and dot
 * lists are fetched over the network and passed back through the handler, which opens the matching
 * picker activity.
 */
package com.ralbemex.credit;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ApplyCardAreaIdData;
import com.ralbemex.data.ApplyOcStepTwoData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.DateWheelDialog;
import com.ralbemex.ui.ListDialog;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.RegexPatterns;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class ApplyDataSupplementActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Column that buildFormFields appends every row to, in the order of the property list.
     */
    private LinearLayout contentLayout;
    /**
     * Row container of the most recent 1001 text field; each such property reassigns it.
     */
    private LinearLayout currentSmallContent;
    /**
     * Choice view of the last 1005 row built, because each 1005 property overwrites it. onCreate
     * uses it for the bank "16" short-term setup and checks it for null, since it stays null when
     * no 1005 property is shown.
     */
    private TextView expirationTextView;
    /**
     * Arrow image from the same row as expirationTextView; onCreate hides it together with turning
     * off the click for bank "16".
     */
    private View expirationImage;
    private ImageView progressImage;
    private Button nextButton;
    private ProgressDialog progressDialog;
    /**
     * Row containers grouped by widget type. Checks find a field by scanning a container's
     * children for a tag equal to the property key. This one holds the 1001 text rows that
     * checkFamilyName reads.
     */
    private List<LinearLayout> singleLineRows = new LinkedList<LinearLayout>();
    /**
     * 1008 mobile number rows, read by checkPhone.
     */
    private List<LinearLayout> numberRows = new LinkedList<LinearLayout>();
    /**
     * 1003 date rows, written by ExpirationDateListener and read by the next button's date check.
     */
    private List<LinearLayout> dateRows = new LinkedList<LinearLayout>();
    /**
     * 1009 amount rows, read by checkAmount.
     */
    private List<LinearLayout> amountRows = new LinkedList<LinearLayout>();
    /**
     * 1005 choice rows. On every pass of the next loop, each of them must be non-empty, whichever
     * key is being checked.
     */
    private List<LinearLayout> choiceRows = new LinkedList<LinearLayout>();
    /**
     * 1007 address rows; onResume fills them in and the next button reads them.
     */
    private List<LinearLayout> addressRows = new LinkedList<LinearLayout>();
    /**
     * 1010 area and dot rows; onActivityResult writes picker results into them and
     * requestAreaAddress reads the area text from them.
     */
    private List<LinearLayout> areaRows = new LinkedList<LinearLayout>();
    /**
     * Display names of the choice list opened last. Each 1005 click rebuilds it, and the list
     * dialogs' selection callbacks read it by index.
     */
    private ArrayList<String> areaNames;

    /**
     * Maps each display name in areaNames to its submitted value; if two names are the same, only
     * the last value is kept.
     */
    private Map<String, String> valueMap;

    private LinearLayout bankInfoLayout;
    private ImageView cardImage;
    private TextView cardName;
    private TextView modifyInfoView;
    /**
     * Property key to Property, used for display names in error toasts. Only keys added to
     * requiredKeys are filled in, so a lookup for any other key gives null.
     */
    private LinkedHashMap<String, ApplyOcStepTwoData.Property> propertyByName;
    /**
     * Keys the next button checks, in insertion order. The order matters because the end date
     * check reads the start date that an earlier key captured. If the list is empty after
     * building, onCreate skips the page.
     */
    private List<String> requiredKeys;
    /**
     * Property key to its "supplement_" AppConfig key, which holds the value in display form, such
     * as an amount with its unit.
     */
    private Map<String, String> supplementKeys;
    /**
     * Property key to its "oc_step3_" AppConfig key, which holds the raw value.
     */
    private Map<String, String> oc3Keys;
    private ApplyOcStepTwoData ocStepTwoData;

    /**
     * Writes staged by the checks and pickers, kept in insertion order, and written to AppConfig
     * only by commitPendingValues. Nothing ever clears it, so values staged on a failed attempt
     * stay for the next one.
     */
    private LinkedHashMap<String, String> pendingValues;
    private String pendingExpirationKey;
    /**
     * Entry mode read from the fromPage extra; it is FROM_PAGE_NORMAL when the extra is absent.
     */
    private int fromPage;

    /**
     * Entry modes for the fromPage extra: 100 normal, 101 verify, 102 save, 103 extra. Normal and
     * verify show the same controls. Save hides the progress image, the modify link and the exit
     * link, and its next button saves, posts pardId and closes instead of moving on.
     */
    public static int FROM_PAGE_NORMAL = 100;
    public static int FROM_PAGE_VERIFY = FROM_PAGE_NORMAL+1;
    public static int FROM_PAGE_SAVE = FROM_PAGE_VERIFY+1;
    public static int FROM_PAGE_EXTRA = FROM_PAGE_SAVE+1;

    /**
     * Wrappers created only for the 1010 areaAddress and dotAddress properties. Both start hidden,
     * and showOpenCardTypePicker shows or hides them.
     */
    private LinearLayout areaAddressContainer;
    private LinearLayout dotAddressContainer;
    /**
     * Created together when the idStartExpirationTime row is built. They are shown for bank "16"
     * and otherwise toggled by showExpirationPicker.
     */
    private LinearLayout startExpirationContainer;
    private LinearLayout endExpirationContainer;

    /**
     * Posted on the EventBus after a save in save mode; it is 4 when the intent has no pardId
     * extra.
     */
    private int pardId;
    /**
     * Forwarded to OpenCardExclusiveListActivity only when it is positive.
     */
    private int themeId;
    /**
     * When it is 1, the next button leads to the verification page instead of the exclusive card
     * list.
     */
    private int relativeList;

    /**
     * Created during field initialization on the main thread, so network callbacks reach the views
     * through it. Every message first dismisses the loading dialog. Then 9001 opens the province
     * page, 9002 shows its string as a toast, and 2001 or 2002 opens the area or dot picker.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case 9001:
                    List<ApplyCardAreaIdData.DataEntity> helpData_provinceList = (List<ApplyCardAreaIdData.DataEntity>) msg.obj;
                    startProvinceActivity(helpData_provinceList);
                    break;
                case 9002:
                    String errorMsg = (String) msg.obj;
                    showToast(errorMsg);
                    break;
                // 2001 and 2002 serve both as page codes and as message codes, because
                // postSupplementRequest uses the nextPage argument as message.what.
                case 2001:
                    ArrayList<ApplyCardAreaIdData.DataEntity> helpData_areaList = (ArrayList<ApplyCardAreaIdData.DataEntity>) msg.obj;
                    startSelectActivity(2001, helpData_areaList);
                    break;
                case 2002:
                    ArrayList<ApplyCardAreaIdData.DataEntity> helpData_dotList = (ArrayList<ApplyCardAreaIdData.DataEntity>) msg.obj;
                    startSelectActivity(2002, helpData_dotList);
                    break;
            }
        }
    };
    private TextView titleV;

    /**
     * Opens the area picker for 2001 and the dot picker for any other code. The page code is also
     * the request code, so onActivityResult can tell which field the result belongs to.
     */
    private void startSelectActivity(int page, ArrayList<ApplyCardAreaIdData.DataEntity> helpData) {
        Intent intent = new Intent(this, AreaOrDotAddressActivity.class);
        intent.putParcelableArrayListExtra("data", helpData);
        if (page == 2001) {
            intent.putExtra("title", "区域");
        } else {
            intent.putExtra("title", "网点");
        }
        startActivityForResult(intent, page);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without result data stops here. resultCode is not read, so any result
        // that carries data is applied.
        if(data == null){
            return;
        }
        switch (requestCode) {
            // Area choice: the name is shown in the areaAddress field and its id is staged as
            // oc_step3_areaAddress. requestAreaAddress later sends that id as icityid when it
            // fetches the dot list.
            case 2001:
                String areaNameStr = data.getStringExtra("name");
                String areaNameIdStr = data.getStringExtra("nameId");
                showToast("name" + areaNameStr);
                showToast("nameId" + areaNameIdStr);
                for (LinearLayout areaRow : areaRows) {
                    int childCount = areaRow.getChildCount();
                    for (int j = 0; j < childCount; j++) {
                        View childAt = areaRow.getChildAt(j);
                        if (!(childAt instanceof View)) {
                            continue;
                        }
                        if("areaAddress".equals(childAt.getTag())){
                            ((TextView) childAt).setText(data.getStringExtra("name"));
                            putPendingValue("oc_step3_areaAddress",data.getStringExtra("nameId"));
                        }
                    }

                }
                break;
            // Dot choice: the name is shown in the dotAddress field and its id is staged as
            // oc_step3_dotAddress.
            case 2002:
                String dotNameStr = data.getStringExtra("name");
                String dotNameIdStr = data.getStringExtra("nameId");
                showToast("name" + dotNameStr);
                showToast("nameId" + dotNameIdStr);

                for (LinearLayout areaRow : areaRows) {
                    int childCount = areaRow.getChildCount();
                    for (int j = 0; j < childCount; j++) {
                        View childAt = areaRow.getChildAt(j);
                        if (!(childAt instanceof View)) {
                            continue;
                        }
                        if("dotAddress".equals(childAt.getTag())){
                            ((TextView) childAt).setText(data.getStringExtra("name"));
                            putPendingValue("oc_step3_dotAddress",data.getStringExtra("nameId"));
                        }
                    }

                }
                break;
        }
    }

    /**
     * Starts the province page without asking for a result. The address extra names the AppConfig
     * key supplement_id_address, and onResume reads that same key back into the address rows.
     */
    private void startProvinceActivity(List<ApplyCardAreaIdData.DataEntity> helpData_provinceList) {
        Intent intent = new Intent(ApplyDataSupplementActivity.this, ProvinceShowActivity.class);
        intent.putExtra("address","supplement_id_address");
        // Gson builds a List type as an ArrayList, and this cast relies on that.
        intent.putParcelableArrayListExtra("helpLists", (ArrayList<? extends android.os.Parcelable>) helpData_provinceList);
        startActivity(intent);
    }
    /**
     * Runs after onCreate and again whenever the activity comes back to the front, for example
     * from the province page. It copies the stored supplement_id_address value into every 1007 row
     * whose key is required. When nothing is stored yet, the rows are set to empty text, which
     * replaces the value buildFormFields prefilled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int childcount;
        View childAt_resume;
        String supplement_id_address = AppConfig.getInstance(this).getOpenCardValue("supplement_id_address", "");
        for (LinearLayout ll : addressRows) {
            childcount = ll.getChildCount();
            Log.i("1007childCount", "==" + childcount);
            for(int j=0;j<childcount;j++){
                childAt_resume = ll.getChildAt(j);
                // Tags are the property keys set in buildFormFields; children without a tag are
                // skipped.
                String tag = (String) childAt_resume.getTag();
                Log.i("1007childCount", "tag1==" + tag);
                if(tag!=null) {
                    if (requiredKeys.contains(tag)) {
                        ((TextView) childAt_resume).setText(supplement_id_address);
                    }
                }
            }

        }
    }

    /**
     * Builds the header and buttons, reads the entry extras, builds the form, and then either
     * applies the bank "16" expiry setup or leaves at once when no field needs filling.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_data_supple);
        addToGroupA(this);

        // Any exception from the analytics call is swallowed, so the screen still opens.
        try {
            AVAnalytics.onEvent(ApplyDataSupplementActivity.this,"填写办卡资料","补充信息");
        }catch (Exception e){}

        //下一步 按钮
        nextButton = (Button) findViewById(R.id.bt_next);
        nextButton.setOnClickListener(this);

        //返回 按钮
        findViewById(R.id.header_back).setOnClickListener(this);

        progressImage = (ImageView) findViewById(R.id.progress_image);

        titleV = (TextView) findViewById(R.id.header_title);
        titleV.setText("补充信息");

        //右上角退出
        TextView exitView = (TextView) findViewById(R.id.header_right);
        exitView.setText(getResources().getString(R.string.apply_card_step_two_exit));
        exitView.setVisibility(View.VISIBLE);
        exitView.setOnClickListener(this);

        //修改信息
        modifyInfoView = (TextView) findViewById(R.id.modify_info);
        modifyInfoView.setOnClickListener(this);

        bankInfoLayout = (LinearLayout) findViewById(R.id.ll_bank_info);
        cardImage = (ImageView) findViewById(R.id.card_image);
        cardName = (TextView) findViewById(R.id.card_name);

        // The bank info block starts hidden, and none of the fromPage branches below shows it.
        bankInfoLayout.setVisibility(View.GONE);

        // Must run before buildFormFields, which fills these maps and lists.
        initCollections();

        Intent i = getIntent();

        themeId = getIntent().getIntExtra("themeId",0);
        relativeList = getIntent().getIntExtra("relativeList", 0);
        Log.i("mThemeId","补充"+themeId);
        pardId = getIntent().getIntExtra("pardId",4);

        // The data comes from the needSuppleData extra. Without that extra, the list serialized
        // under supplement_serialize_data is searched with pickSupplementData. That can still give
        // null, and then buildFormFields adds no rows, so the page is skipped.
        ocStepTwoData = (ApplyOcStepTwoData) i.getSerializableExtra("needSuppleData");
        if (ocStepTwoData == null) {
            ArrayList<ApplyOcStepTwoData> supplement_serialize_data = (ArrayList<ApplyOcStepTwoData>) Utility.deserializeList(this, "supplement_serialize_data");
            ocStepTwoData = pickSupplementData(AppConfig.getInstance(this).getOcStep2BankId(), supplement_serialize_data);
        }
        // FROM_PAGE_EXTRA matches none of these branches, so it keeps the visibility and button
        // text set by the layout and the code above.
        fromPage = i.getIntExtra("fromPage", FROM_PAGE_NORMAL);
        if (fromPage == FROM_PAGE_NORMAL) {
            progressImage.setVisibility(View.VISIBLE);
            bankInfoLayout.setVisibility(View.GONE);
            nextButton.setText("下一步");
            modifyInfoView.setVisibility(View.VISIBLE);
        } else if (fromPage == FROM_PAGE_VERIFY) {
            progressImage.setVisibility(View.VISIBLE);
            bankInfoLayout.setVisibility(View.GONE);
            nextButton.setText("下一步");
            modifyInfoView.setVisibility(View.VISIBLE);
        } else if (fromPage == FROM_PAGE_SAVE) {
            progressImage.setVisibility(View.GONE);
            nextButton.setText(getResources().getString(R.string.save));
            modifyInfoView.setVisibility(View.GONE);
            exitView.setVisibility(View.GONE);
        }

        // Must come before the bank "16" block, which uses the expiration views that this call
        // creates.
        buildFormFields();

        // 银行ID为16时默认短期有效，显示起止时间
        if (AppConfig.getInstance(this).getOpenCardValue("oc_step2_bankid", "-1").equals("16")) {
            if (expirationTextView != null && startExpirationContainer != null && endExpirationContainer != null) {
                expirationTextView.setText("短期有效");
                expirationTextView.setClickable(false);
                expirationImage.setVisibility(View.INVISIBLE);
                startExpirationContainer.setVisibility(View.VISIBLE);
                endExpirationContainer.setVisibility(View.VISIBLE);
                // These are appended so that the next button checks both dates, with the start
                // date first as that check needs.
                requiredKeys.add("idStartExpirationTime");
                requiredKeys.add("idEndExpirationTime");
            }
        }
        // 没有需要填写的字段则直接跳过本页
        if (requiredKeys.size() == 0) {
            Intent intent = new Intent();

            // Verify mode returns to the verification page with its request-page extra; every
            // other mode goes to the exclusive card list.
            if (fromPage == FROM_PAGE_VERIFY) {
                intent.setClass(this, ApplyDataVerificationCommitActivity.class);
                intent.putExtra(ApplyDataVerificationCommitActivity.PAGE_EXTRA, ApplyDataVerificationCommitActivity.REQUEST_PAGE_CODE);
            } else {
                intent.setClass(this, OpenCardExclusiveListActivity.class);
                if (themeId > 0) {
                    intent.putExtra("themeId", themeId);
                }
            }
            startActivity(intent);
            // Finishing stops the back button from returning to an empty form.
            finish();
        }
    }

    /**
     * Returns the last entry whose bank id is "0" and whose num is not "0". It returns null when
     * Utility.isNonEmpty rejects the list or no entry matches. Each entry's bank id must parse as
     * an integer, or Integer.parseInt throws first.
     */
    public ApplyOcStepTwoData pickSupplementData(String bankid, ArrayList<ApplyOcStepTwoData> supplementList) {
        ApplyOcStepTwoData value = null;
        if (Utility.isNonEmpty(supplementList)) {
            ArrayList<Integer> bankArr = new ArrayList<Integer>();
            for (ApplyOcStepTwoData d : supplementList) {
                bankArr.add(Integer.parseInt(d.getBankId()));
            }
            if (!"0".contains("0")) {
                value = new ApplyOcStepTwoData();
            } else {
                for (ApplyOcStepTwoData d : supplementList) {
                    if ("0".equals(d.getBankId())) {
                        if (!d.getNum().equals("0")){
                            value = d;
                        }

                    }
                }
            }

        }
        return value;
    }

    /**
     * Creates the key lists and maps that buildFormFields and the checks share; onCreate calls it
     * once, before building.
     */
    private void initCollections() {
        requiredKeys = new LinkedList<String>();
        supplementKeys = new LinkedHashMap<String, String>();
        oc3Keys = new LinkedHashMap<String, String>();
        propertyByName = new LinkedHashMap<String, ApplyOcStepTwoData.Property>();
        pendingValues = new LinkedHashMap<String, String>();
    }

    /**
     * Makes two passes over the property list. The first records the two persisted key names for
     * every property. The second decides whether each property is shown, adds shown ones to
     * requiredKeys and propertyByName, and builds the row for its widget type. Rows are appended
     * in list order.
     */
    private void buildFormFields() {
        contentLayout = (LinearLayout) findViewById(R.id.content);
        if (ocStepTwoData != null) {
            List<ApplyOcStepTwoData.Property> list = ocStepTwoData.getPropertys();
            // Filling both key maps for every property first means the checks can look up key
            // names for any property, including the ones this page hides.
            supplementKeys.clear();
            oc3Keys.clear();
            for (ApplyOcStepTwoData.Property property : list) {
                supplementKeys.put(property.getProperty(), "supplement_" + property.getProperty());
                oc3Keys.put(property.getProperty(), "oc_step3_" + property.getProperty());
            }
            for (ApplyOcStepTwoData.Property property : list) {
                String type = property.getWidgetType();
                // 已保存过的字段不再显示，从保存页进入或需修改显示的除外
                if (AppConfig.getInstance(this).getOpenCardValue(supplementKeys.get(property.getProperty()), "-2").equals("-2") || fromPage == FROM_PAGE_SAVE || property.getIsmodifshow().equals("no")) {
                    // 居住状况为1时才需要填写月均还款额
                    if (property.getProperty().equals("cmonthlypayment")) {
                        if (AppConfig.getInstance(ApplyDataSupplementActivity.this).getOpenCardValue("oc_step1_residenceStatus", "-1").equals("1")) {
                            requiredKeys.add(property.getProperty());
                            propertyByName.put(property.getProperty(), property);
                        } else { //从保存页面过来时仍需填写
                            if(fromPage == FROM_PAGE_SAVE){
                                requiredKeys.add(property.getProperty());
                                propertyByName.put(property.getProperty(), property);
                            }else {
                                // A skipped property never reaches requiredKeys, propertyByName or
                                // the switch, so no row is built and nothing is checked for it.
                                continue;
                            }
                        }
                    } else {
                        requiredKeys.add(property.getProperty());
                        propertyByName.put(property.getProperty(), property);
                    }

                    // Every property that reaches this switch is already in requiredKeys. Types
                    // 1002 and 1006 build nothing but stay required, which keeps the page from
                    // being skipped.
                    switch (type) {
                        // 文本输入框
                        case "1001": {
                            // The text field is prefilled from its supplement_ value, and its row
                            // goes into singleLineRows, where checkFamilyName finds it by tag.
                            View singleView = inflateItemLayout(R.layout.supple_view_type_one);
                            TextView singleInputTitle = (TextView) singleView.findViewById(R.id.input_title);
                            currentSmallContent = (LinearLayout) singleView.findViewById(R.id.small_content);
                            EditText singlehiddenHintInput = new EditText(this);
                            singlehiddenHintInput.setBackgroundResource(0);
                            singlehiddenHintInput.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
                            singlehiddenHintInput.setHint(getResources().getString(R.string.apply_card_step_two_input_hint));
                            String productNow = AppConfig.getInstance(this).getOpenCardValue("supplement_" + property.getProperty(), "");
                            singlehiddenHintInput.setText(productNow);
                            singlehiddenHintInput.setSingleLine();
                            singlehiddenHintInput.setTextColor(getResources().getColor(R.color.supplement_input_color));
                            singlehiddenHintInput.setHintTextColor(getResources().getColor(R.color.input_color));
                            singlehiddenHintInput.setTextSize(COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.supplement_input_size));
                            singlehiddenHintInput.setPadding(Utility.dpToPx(this, 10), 0, Utility.dpToPx(this, 43), Utility.dpToPx(this, 12));
                            // 若是家属姓名则不能超过6个字符
                            if (property.getProperty().equals("emergencyContactName")) {
                                singlehiddenHintInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                            } else {
                                // Every other text field is capped at 8 characters.
                                singlehiddenHintInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                            }
                            singlehiddenHintInput.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                            singlehiddenHintInput.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            singlehiddenHintInput.setTag(property.getProperty());

                            singleInputTitle.setText(property.getPropertyName());
                            currentSmallContent.addView(singlehiddenHintInput);
                            singleLineRows.add(currentSmallContent);
                            contentLayout.addView(singleView);
                            break;
                        }
                        case "1002": {
                            break;
                        }
                        // Read-only date field: it cannot take focus, and a click on it reaches
                        // the activity's onClick. That opens the date wheel for the start or end
                        // key, and ExpirationDateListener writes back the chosen date.
                        case "1003": {
                            View calenderView = inflateItemLayout(R.layout.supple_view_type_five);
                            TextView inputTitle_six = (TextView) calenderView.findViewById(R.id.input_title);
                            inputTitle_six.setText(property.getPropertyName());
                            LinearLayout small_content = (LinearLayout) calenderView.findViewById(R.id.small_content);
                            TextView textView_firstSix = (TextView)createChoiceEditText();
                            textView_firstSix.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
                            textView_firstSix.setPadding(Utility.dpToPx(this, 10), 0, Utility.dpToPx(this, 12), Utility.dpToPx(this, 12));
                            textView_firstSix.setFocusable(false);
                            textView_firstSix.setHint(getResources().getString(R.string.apply_card_step_two_input_hint));
                            textView_firstSix.setTag(property.getProperty());
                            textView_firstSix.setTextColor(getResources().getColor(R.color.supplement_input_color));
                            textView_firstSix.setHintTextColor(getResources().getColor(R.color.input_color));
                            textView_firstSix.setTextSize(COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.supplement_input_size));
                            textView_firstSix.setOnClickListener(this);
                            textView_firstSix.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                            textView_firstSix.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            small_content.addView(textView_firstSix);
                            dateRows.add(small_content);
                            // 有效期起止时间
                            if (property.getProperty().equals("idStartExpirationTime")) {
                                // Both containers are created only in this branch, so the end date
                                // branch below needs idStartExpirationTime to come earlier in the
                                // property list.
                                startExpirationContainer = new LinearLayout(this);
                                endExpirationContainer = new LinearLayout(this);
                                // For bank "16" the start date is shown and stays required. For
                                // other banks it is hidden and taken out of requiredKeys until
                                // showExpirationPicker brings it back.
                                if (AppConfig.getInstance(this).getOpenCardValue("oc_step2_bankid", "-1").equals("16")) {
                                    startExpirationContainer.setTag(property.getProperty() + "parent");
                                    startExpirationContainer.addView(calenderView);
                                    startExpirationContainer.setVisibility(View.VISIBLE);
                                    contentLayout.addView(startExpirationContainer);
                                } else {
                                    pendingExpirationKey = property.getProperty();
                                    startExpirationContainer.setTag(property.getProperty() + "parent");
                                    startExpirationContainer.addView(calenderView);
                                    startExpirationContainer.setVisibility(View.GONE);
                                    contentLayout.addView(startExpirationContainer);
                                    requiredKeys.remove(property.getProperty());
                                }
                            } else if (property.getProperty().equals("idEndExpirationTime")) {
                                // The end date follows the same bank rule as the start date and is
                                // wrapped in the container created with it.
                                if (AppConfig.getInstance(this).getOpenCardValue("oc_step2_bankid", "-1").equals("16")) {
                                    endExpirationContainer.setId(R.id.parent_areaAddress);
                                    endExpirationContainer.addView(calenderView);
                                    endExpirationContainer.setVisibility(View.VISIBLE);
                                    contentLayout.addView(endExpirationContainer);
                                } else {
                                    endExpirationContainer.setId(R.id.parent_areaAddress);
                                    endExpirationContainer.addView(calenderView);
                                    endExpirationContainer.setVisibility(View.GONE);
                                    contentLayout.addView(endExpirationContainer);
                                    requiredKeys.remove(property.getProperty());
                                }
                            }

                            break;
                        }
                        // Home telephone as two fields found by the fixed ids quhao and tel rather
                        // than by tag. findViewById returns the first match, so checkHomeTel reads
                        // only the first such row.
                        case "1004": {
                            View telView = inflateItemLayout(R.layout.supple_view_type_four);
                            TextView telInputTitle = (TextView) telView.findViewById(R.id.tv_title);
                            telInputTitle.setText(property.getPropertyName());

                            LinearLayout quhaoLayout = (LinearLayout) telView.findViewById(R.id.content_quhao);
                            LinearLayout telLayout = (LinearLayout) telView.findViewById(R.id.content_tel);

                            EditText area_et = new EditText(this);
                            area_et.setHint("区号");
                            area_et.setBackgroundResource(0);
                            area_et.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
                            area_et.setSingleLine();
                            area_et.setPadding(Utility.dpToPx(this, 10), 0, Utility.dpToPx(this, 5), Utility.dpToPx(this, 12));
                            area_et.setTextColor(getResources().getColor(R.color.supplement_input_color));
                            area_et.setHintTextColor(getResources().getColor(R.color.input_color));
                            area_et.setTextSize(COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.supplement_input_size));
                            area_et.setInputType(InputType.TYPE_CLASS_NUMBER);
                            area_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                            area_et.setId(R.id.quhao);
                            // The area code is prefilled from the area code stored with the step
                            // two house address.
                            String quHao = AppConfig.getInstance(this).getOpenCardValue("oc_step2_user_houseAddress_quhao", "");
                            area_et.setText(quHao);

                            area_et.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                            EditText tel_et = (EditText)createChoiceEditText();
                            tel_et.setId(R.id.tel);
                            tel_et.setHint(getResources().getString(R.string.apply_card_step_two_input_hint));
                            tel_et.setTextColor(getResources().getColor(R.color.supplement_input_color));
                            tel_et.setTextSize(COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.supplement_input_size));
                            tel_et.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
                            tel_et.setPadding(Utility.dpToPx(this, 10), 0, Utility.dpToPx(this, 43), Utility.dpToPx(this, 12));
                            tel_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                            tel_et.setInputType(InputType.TYPE_CLASS_PHONE);

                            // The saved value has the form area-number, as checkHomeTel writes it,
                            // so the part after the dash is shown: A-N shows N. A saved value with
                            // no dash would make index 1 throw.
                            String telNumWhole = AppConfig.getInstance(this).getOpenCardValue("supplement_" + property.getProperty(), "");
                            if(!telNumWhole.equals("")){
                                tel_et.setText(telNumWhole.split("-")[1]);
                            }
                            quhaoLayout.addView(area_et);
                            telLayout.addView(tel_et);
                            contentLayout.addView(telView);

                            break;
                        }
                        // Choice field whose click picks a list or a dedicated picker according to
                        // the property key. expirationTextView and expirationImage point at this
                        // row only until a later 1005 property replaces them.
                        case "1005": {
                            View calenderView = inflateItemLayout(R.layout.supple_view_type_five);
                            LinearLayout small_content = (LinearLayout) calenderView.findViewById(R.id.small_content);

                            expirationImage = calenderView.findViewById(R.id.img);

                            TextView inputTitle_six = (TextView) calenderView.findViewById(R.id.input_title);
                            expirationTextView = new TextView(this);
                            expirationTextView.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
                            expirationTextView.setHint(getResources().getString(R.string.apply_card_step_two_choose_hint));
                            expirationTextView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                            expirationTextView.setSingleLine();
                            expirationTextView.setTextColor(getResources().getColor(R.color.supplement_input_color));
                            expirationTextView.setHintTextColor(getResources().getColor(R.color.input_color));
                            expirationTextView.setTextSize(COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.supplement_input_size));
                            expirationTextView.setPadding(Utility.dpToPx(this, 10), 0, Utility.dpToPx(this, 12), Utility.dpToPx(this, 12));

                            LinearLayout.LayoutParams six_layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            expirationTextView.setLayoutParams(six_layout);
                            inputTitle_six.setText(property.getPropertyName());
                            expirationTextView.setTag(property.getProperty());
                            String bankId = AppConfig.getInstance(this).getOpenCardValue("oc_step2_bankid", "-1");

                            small_content.addView(expirationTextView);
                            choiceRows.add(small_content);
                            expirationTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Rebuilds the shared name list and value map from this
                                    // property's values before any picker opens. If the property
                                    // has no values, the lists from the previous click stay in
                                    // place.
                                    List<ApplyOcStepTwoData.ValueItem> ocStep2SixMonValue = property.getValues();
                                    if (ocStep2SixMonValue != null && ocStep2SixMonValue.size() > 0) {
                                        areaNames = new ArrayList<String>();
                                        valueMap = new LinkedHashMap<String, String>();
                                        for (int ii = 0; ii < ocStep2SixMonValue.size(); ii++) {
                                            ApplyOcStepTwoData.ValueItem val = ocStep2SixMonValue.get(ii);
                                            areaNames.add(val.getName());
                                            valueMap.put(val.getName(), val.getValue());
                                        }
                                    }
                                    String idKey = property.getProperty();
                                    if (idKey != null && !idKey.equals("")) {
                                        // idExpirationTime and opencardType open pickers that also
                                        // show or hide dependent rows; every other key uses the
                                        // plain list below.
                                        if (idKey.equals("idExpirationTime")) {
                                            showExpirationPicker();
                                        } else if (idKey.equals("opencardType")) {
                                            showOpenCardTypePicker();
                                        } else {
                                            // Plain choice: the tapped view shows the chosen name
                                            // and the matching value is staged under oc_step3_.
                                            // The supplement_ copy of the name is staged later, by
                                            // the next button.
                                            ListDialog listDialog = new ListDialog(ApplyDataSupplementActivity.this, property.getPropertyName(), new ListDialog.ItemSelectListener() {
                                                @Override
                                                public void onItemSelected(int index) {
                                                    ((TextView) v).setText(areaNames.get(index));
                                                    putPendingValue("oc_step3_" + property.getProperty(), valueMap.get(areaNames.get(index)));
                                                }
                                            });
                                            if (areaNames != null && areaNames.size() > 0) {
                                                listDialog.setItems(areaNames);
                                            }
                                            listDialog.toggleDialog();
                                            listDialog.setCancelColor(getResources().getColor(R.color.apply_card_btn));
                                        }
                                    }

                                }
                            });
                            contentLayout.addView(calenderView);
                            break;
                        }
                        case "1007": {
                            View clickView = inflateItemLayout(R.layout.supple_view_type_five);
                            LinearLayout small_content = (LinearLayout) clickView.findViewById(R.id.small_content);
                            TextView input_title = (TextView) clickView.findViewById(R.id.input_title);


                            TextView textView = new TextView(this);
                            textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
                            textView.setHint(getResources().getString(R.string.apply_card_step_two_choose_hint));
                            textView.setTextColor(Color.BLACK);
                            textView.setTextSize(Utility.dpToPx(this, 6));
                            textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                            textView.setSingleLine();
                            textView.setHint("请选择");
                            textView.setHintTextColor(getResources().getColor(R.color.input_color));
                            textView.setTextColor(getResources().getColor(R.color.supplement_input_color));
                            textView.setTextSize(COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.supplement_input_size));
                            // Prefilled from the saved supplement_ value; onResume may then
                            // replace it with supplement_id_address.
                            String areaAddress = AppConfig.getInstance(this).getOpenCardValue("supplement_"+property.getProperty(), "");
                            textView.setText(areaAddress);

                            textView.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
                            textView.setPadding(Utility.dpToPx(this, 10), 0, Utility.dpToPx(this, 12), Utility.dpToPx(this, 12));
                            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            textView.setLayoutParams(layoutParams1);
                            // Fetches the province list. nextPage -1 makes the response arrive as
                            // 9001, which opens ProvinceShowActivity. ltype=1 is added only for
                            // the bank id that RalbemexMap returns for that bank name.
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    progressDialog = Utility.createDefaultLoadingDialog(ApplyDataSupplementActivity.this);
                                    progressDialog.show();

                                    String url = AppConfig.getInstance(ApplyDataSupplementActivity.this).getApplyCreditAreaUrl();

                                    HashMap<String, String> map = new HashMap<String, String>();
                                    String bankid = AppConfig.getInstance(ApplyDataSupplementActivity.this).getOpenCardValue("oc_step2_bankid", "0");
                                    map.put("ibankid", bankid);
                                    if(bankid.equals(RalbemexMap.getBankIdByName("民生银行"))){
                                        map.put("ltype", "1");
                                    }
                                    postSupplementRequest(-1,map);
                                }
                            });
                            // The tag is what onResume and the next button match against
                            // requiredKeys.
                            textView.setTag(property.getProperty());

                            input_title.setText(property.getPropertyName());
                            small_content.addView(textView);
                            addressRows.add(small_content);
                            contentLayout.addView(clickView);

                            break;
                        }
                        // Mobile number field: at most 11 characters, phone keyboard, prefilled
                        // from its supplement_ value. checkPhone checks it.
                        case "1008": {
                            View singleView = inflateItemLayout(R.layout.supple_view_type_one);
                            TextView singleInputTitle = (TextView) singleView.findViewById(R.id.input_title);
                            LinearLayout small_content = (LinearLayout) singleView.findViewById(R.id.small_content);
                            EditText singlehiddenHintInput = (EditText)createChoiceEditText();

                            singlehiddenHintInput.setHint(getResources().getString(R.string.apply_card_step_two_input_hint));
                            singlehiddenHintInput.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
                            singlehiddenHintInput.setPadding(0,0, Utility.dpToPx(this, 43), Utility.dpToPx(this, 12));
                            singlehiddenHintInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                            singlehiddenHintInput.setTag(property.getProperty());
                            singlehiddenHintInput.setTextColor(getResources().getColor(R.color.supplement_input_color));
                            singlehiddenHintInput.setHintTextColor(getResources().getColor(R.color.input_color));
                            singlehiddenHintInput.setTextSize(COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.supplement_input_size));

                            singlehiddenHintInput.setInputType(InputType.TYPE_CLASS_PHONE);
                            String workPhoneNum = AppConfig.getInstance(ApplyDataSupplementActivity.this).getOpenCardValue("supplement_" + property.getProperty(), "");
                            singlehiddenHintInput.setText(workPhoneNum);

                            singleInputTitle.setText(property.getPropertyName());

                            small_content.addView(singlehiddenHintInput);
                            numberRows.add(small_content);
                            contentLayout.addView(singleView);

                            break;
                        }
                        // Amount field: DigitsKeyListener(false, true) accepts unsigned digits
                        // with a decimal point. The saved display value has its 万元 or 元 unit
                        // removed, so "5万元" shows as "5". checkAmount adds the unit back.
                        case "1009": {
                            View singleView = inflateItemLayout(R.layout.supple_view_type_one);
                            TextView singleInputTitle = (TextView) singleView.findViewById(R.id.input_title);
                            LinearLayout small_content = (LinearLayout) singleView.findViewById(R.id.small_content);
                            EditText singlehiddenHintInput = (EditText)createChoiceEditText();
                            singlehiddenHintInput.setHint(getResources().getString(R.string.apply_card_step_two_input_hint));
                            singlehiddenHintInput.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
                            singlehiddenHintInput.setPadding(0,0, Utility.dpToPx(this, 43), Utility.dpToPx(this, 12));
                            singlehiddenHintInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                            singlehiddenHintInput.setKeyListener(new DigitsKeyListener(false, true));
                            singlehiddenHintInput.setTag(property.getProperty());

                            singlehiddenHintInput.setTextColor(getResources().getColor(R.color.supplement_input_color));
                            singlehiddenHintInput.setHintTextColor(getResources().getColor(R.color.input_color));
                            singlehiddenHintInput.setTextSize(COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.supplement_input_size));
                            String productNow = AppConfig.getInstance(ApplyDataSupplementActivity.this).getOpenCardValue("supplement_" + property.getProperty(), "").replaceAll("万元", "").replaceAll("元","");
                            singlehiddenHintInput.setText(productNow);

                            singleInputTitle.setText(property.getPropertyName());

                            small_content.addView(singlehiddenHintInput);
                            amountRows.add(small_content);
                            contentLayout.addView(singleView);

                            break;
                        }
                        // Selection row for the area or the dot. The tap listener sits on the
                        // whole row container, not on the text.
                        case "1010": {
                            View zhifubaoView = inflateItemLayout(R.layout.supple_view_type_ten);
                            LinearLayout ll_bank = (LinearLayout) zhifubaoView.findViewById(R.id.small_content_ten);

                            TextView tvgetBank_account = (TextView) zhifubaoView.findViewById(R.id.input_title);

                            TextView textviewgetBank = new TextView(this);
                            textviewgetBank.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
                            textviewgetBank.setHint(getResources().getString(R.string.apply_card_step_two_choose_hint));

                            textviewgetBank.setTextSize(COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.supplement_input_size));
                            textviewgetBank.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                            textviewgetBank.setSingleLine();

                            textviewgetBank.setTextColor(getResources().getColor(R.color.supplement_input_color));
                            textviewgetBank.setHintTextColor(getResources().getColor(R.color.input_color));
                            textviewgetBank.setTextSize(COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.supplement_input_size));
                            textviewgetBank.setPadding(Utility.dpToPx(this, 10), 0, Utility.dpToPx(this, 12), Utility.dpToPx(this, 12));
                            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            textviewgetBank.setLayoutParams(layoutParams3);

                            textviewgetBank.setTag(property.getProperty());
                            tvgetBank_account.setText(property.getPropertyName());

                            ll_bank.addView(textviewgetBank);
                            // areaAddress fetches areas (2001) and dotAddress fetches dots (2002);
                            // any other 1010 key does nothing on tap.
                            ll_bank.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(property.getProperty().equals("areaAddress")){
                                        requestAreaAddress(2001);
                                    }else if(property.getProperty().equals("dotAddress")){
                                        requestAreaAddress(2002);
                                    }
                                }
                            });
                            areaRows.add(ll_bank);
                            // areaAddress and dotAddress start hidden and not required.
                            // showOpenCardTypePicker shows them and makes them required for any
                            // choice except the first.
                            if(property.getProperty().equals("areaAddress")){
                                areaAddressContainer = new LinearLayout(this);
                                areaAddressContainer.setId(R.id.parent_areaAddress);
                                areaAddressContainer.addView(zhifubaoView);
                                areaAddressContainer.setVisibility(View.GONE);
                                contentLayout.addView(areaAddressContainer);
                                requiredKeys.remove("areaAddress");
                            }else if(property.getProperty().equals("dotAddress")){
                                dotAddressContainer = new LinearLayout(this);
                                dotAddressContainer.setId(R.id.parent_dotAddress);
                                dotAddressContainer.addView(zhifubaoView);
                                dotAddressContainer.setVisibility(View.GONE);
                                contentLayout.addView(dotAddressContainer);
                                requiredKeys.remove("dotAddress");
                            }else{
                                contentLayout.addView(zhifubaoView);
                            }

                            break;
                        }
                        case "1006": {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * The dot list (2002) needs a displayed area first. The city id sent is the staged
     * oc_step3_areaAddress value, or the one stored in AppConfig when none is staged. On the early
     * return, the dialog is dismissed here because no request will answer it.
     */
    private void requestAreaAddress(int page){
        progressDialog = Utility.createDefaultLoadingDialog(ApplyDataSupplementActivity.this);
        progressDialog.show();
        String url = AppConfig.getInstance(ApplyDataSupplementActivity.this).getApplyCreditAreaUrl();// 获取区域列表url
        String icityid = "";
        HashMap<String, String> postParams = new HashMap<String, String>();
        // Only the dot request carries a parameter; the area request sends just the common
        // parameters.
        if (page == 2002) { // 网点
            for (LinearLayout ll_bank_account : areaRows) {
                int childCount = ll_bank_account.getChildCount();
                for (int j = 0; j < childCount; j++) {
                    View childAt = ll_bank_account.getChildAt(j);
                    if (!(childAt instanceof View)) {
                        continue;
                    }
                    if("areaAddress".equals(childAt.getTag())){
                        String areaAddress = ((TextView)childAt).getText().toString();
                        if("".equals(areaAddress)){
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            showToast("请选择区域");
                            return;
                        }
                        icityid = pendingValues.containsKey("oc_step3_areaAddress") ? pendingValues.get("oc_step3_areaAddress") : AppConfig.getInstance(this).getOpenCardValue("oc_step3_areaAddress","");
                    }
                }

            }
            postParams.put("icityid",icityid);
        }
        postSupplementRequest(page, postParams);

    }
    /**
     * Dismisses any dialog the caller opened and shows a new one, so the caller's dialog is not
     * left on screen. The handler dismisses the new one when any answer arrives.
     */
    private void postSupplementRequest(final int nextPage,HashMap<String, String> params){
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = Utility.createDefaultLoadingDialog(this);
        progressDialog.show();
        String url = AppConfig.getInstance(this).getApplyCreditAreaUrl();
        HashMap<String, String> headers = CommonParams.buildCommonParams(this);
        // The request parameters are sent as headers merged over the common parameters, so a
        // caller key with the same name replaces the common one.
        headers.putAll(params);
        BaseRequest.Builder builder = new BaseRequest.Builder();
        builder.setHeaders(headers)
                .setUrl(url)
                .execute(new ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Message message = handler.obtainMessage();
                        message.what = 9002;
                        message.obj = getResources().getString(R.string.friendly_error_toast);
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onSuccess(String data) throws XmlPullParserException, IOException {
                        Gson gson = new Gson();
                        List<ApplyCardAreaIdData.DataEntity> supplementList = gson.fromJson(data, new TypeToken<List<ApplyCardAreaIdData.DataEntity>>() {
                        }.getType());
                        Message message = handler.obtainMessage();
                        if (supplementList != null) {
                            if (nextPage != -1) {
                                message.what = nextPage;
                            } else {
                                message.what = 9001;
                            }
                            message.obj = supplementList;
                        } else {
                            message.what = 9002;
                            message.obj = getResources().getString(R.string.friendly_error_toast);
                        }
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        Message message = Message.obtain();
                        message.what = 9002;
                        if (Utility.isNetworkAvailable(ApplyDataSupplementActivity.this)) {
                            message.obj = getResources().getString(R.string.access_time_out);
                        } else {
                            message.obj = getResources().getString(R.string.network_not_connected);
                        }
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * Shared base EditText for the date, phone, mobile and amount rows: right-aligned, single
     * line, at most 11 characters, with the choose hint. Callers replace the hint, filters,
     * gravity or padding where their field needs it.
     */
    private View createChoiceEditText() {
        EditText et = new EditText(this);
        et.setBackgroundResource(0);
        et.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        et.setSingleLine();
        et.setTextColor(getResources().getColor(R.color.supplement_input_color));
        et.setHintTextColor(getResources().getColor(R.color.input_color));
        et.setTextSize(COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.supplement_input_size));
        et.setPadding(Utility.dpToPx(this, 10), 0, Utility.dpToPx(this, 43), Utility.dpToPx(this, 12));
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        et.setHint(getResources().getString(R.string.apply_card_step_two_choose_hint));
        et.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return et;
    }

    /**
     * The layout is inflated without a parent, so the full-width, wrap-height params are set here
     * for when the view is added to its container.
     */
    private View inflateItemLayout(int layoutId) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(layoutId, null);
        view.setLayoutParams(layoutParams);
        return view;
    }


    /**
     * The tag switch runs first and opens a date wheel for the start or end date field, with the
     * year range for each set on its dialog. Then the id switch handles the buttons. Date fields
     * have no id that matches a case, so they pass through the second switch with no effect.
     */
    @Override
    public void onClick(View v) {
        if((String)v.getTag()!=null){
            switch ((String)v.getTag()){
                case "idStartExpirationTime":
                    DateWheelDialog startDateWheelDialog = new DateWheelDialog(this);
                    startDateWheelDialog.setListener(new ExpirationDateListener((String)v.getTag()));
                    startDateWheelDialog.setEndYear(2016);
                    startDateWheelDialog.show();
                    break;
                case "idEndExpirationTime":
                    DateWheelDialog endDateWheelDialog = new DateWheelDialog(this);
                    endDateWheelDialog.setListener(new ExpirationDateListener((String)v.getTag()));
                    endDateWheelDialog.setEndYear(2055);
                    endDateWheelDialog.setStartYear(2016);
                    endDateWheelDialog.show();
                    break;
            }
        }

        switch (v.getId()) {
            // Runs every check for each required key in order, then commits the staged values and
            // moves on.
            case R.id.bt_next:
                // 起效时间文本，在校验截止时间时使用
                String idStartTime = "";
                // Any failing check shows its toast and returns before commitPendingValues, so
                // values staged so far stay in pendingValues but nothing reaches AppConfig.
                for (String tag : requiredKeys) {
                    if (checkFamilyName(tag)) { return; }
                    for (LinearLayout ll_name : dateRows) {
                        int childCount = ll_name.getChildCount();
                        for (int j = 0; j < childCount; j++) {
                            View childAt = ll_name.getChildAt(j);
                            if (!(childAt instanceof View)) {
                                continue;
                            }
                            if (childAt.getTag() != null && ((String) childAt.getTag()).equals(tag)) {
                                String tiaojieValue = ((TextView) childAt).getText().toString();
                                if (tiaojieValue.equals("")) {
                                    showToast(propertyByName.get(tag).getPropertyName() + "没有选择");
                                    return;
                                } else {
                                    // The start date text is kept across loop passes. The end
                                    // check therefore needs idStartExpirationTime to come before
                                    // idEndExpirationTime in requiredKeys.
                                    if(tag.equals("idStartExpirationTime")){
                                        idStartTime = tiaojieValue;
                                    }else if(tag.equals("idEndExpirationTime")){
                                        // dateToDayCount counts a 360-day year of 30-day months,
                                        // so dates are compared only roughly: day 31 of month 1
                                        // and day 1 of month 2 of year Y both give Y*360+61.
                                        boolean endAfterStart = isEndAfterStart(idStartTime, tiaojieValue);
                                        int startDays = dateToDayCount(formatChineseDate(idStartTime, "-"));
                                        int endDays = dateToDayCount(formatChineseDate(tiaojieValue, "-"));
                                        int todayDays = dateToDayCount(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                                        // The start date may be today but not later, and the end
                                        // date may be today but not earlier. The end must also be
                                        // strictly after the start, judged by isEndAfterStart.
                                        if (startDays > todayDays) {
                                            showToast("起效时间不能晚于当前时间");
                                            return;
                                        }
                                        if (endDays < todayDays) {
                                            showToast("截止时间已过期");
                                            return;
                                        }
                                        if (!endAfterStart) {
                                            showToast("截止时间不可以比起效时间早");
                                            return;
                                        }
                                        putPendingValue("supplement_idStartExpirationTime", idStartTime);
                                        putPendingValue("supplement_idEndExpirationTime", tiaojieValue);
                                        // The combined value joins the two dates with no
                                        // separator: Y年03月15日 and Z年03月14日 give "Y0315,Z0314".
                                        // Digits are joined as the date wheel supplied them.
                                        putPendingValue("oc_step3_idExpirationTime", formatChineseDate(idStartTime, "") + "," + formatChineseDate(tiaojieValue, ""));
                                    }
                                }
                            }
                        }

                    }

                    // Choice rows are not matched by tag, so each pass checks all of them for an
                    // empty value, whichever key is current.
                    for (LinearLayout ll_name : choiceRows) {
                        int childCount = ll_name.getChildCount();
                        for (int j = 0; j < childCount; j++) {
                            View childAt = ll_name.getChildAt(j);
                            if (!(childAt instanceof View)) {
                                continue;
                            }
                            String tiaojieValue = ((TextView) childAt).getText().toString();
                            if (tiaojieValue.equals("")) {
                                showToast(propertyByName.get(((String) childAt.getTag())).getPropertyName() + "不可为空");
                                return;
                            } else {
                                String tag2 = (String) childAt.getTag();
                                // A long-term expiry (text containing 长期) clears both saved dates
                                // and stages "-1" as the raw expiry value.
                                if (tag2.equals("idExpirationTime") && tiaojieValue.contains("长期")) {
                                    putPendingValue("supplement_" + "idStartExpirationTime", "");
                                    putPendingValue("supplement_" + "idEndExpirationTime", "");
                                    putPendingValue(oc3Keys.get("idExpirationTime"), "-1");
                                }
                                putPendingValue("supplement_" + tag2, tiaojieValue);
                            }
                        }

                    }
                    // Each required address row must be non-empty. Its shown text is staged as the
                    // supplement_ value.
                    String addreString="";
                    for (LinearLayout ll_bank_account : addressRows) {
                        int childCount = ll_bank_account.getChildCount();
                        for (int j = 0; j < childCount; j++) {
                            View childAt = ll_bank_account.getChildAt(j);
                            String childTag = (String) childAt.getTag();
                            if (childTag != null) {
                                if (requiredKeys.contains(childTag)) {
                                    addreString = ((TextView) childAt).getText().toString();
                                    if (addreString.equals("")) {
                                        showToast(propertyByName.get(childTag).getPropertyName() + "不可为空");
                                        return;

                                    } else {
                                        putPendingValue("supplement_" + childTag, addreString);
                                        // The oc_step3_ value and the _ID copy both come from the
                                        // stored oc_step2_idIssueAddress, not from the shown text.
                                        String oplyPage2Value = AppConfig.getInstance(this).getOpenCardValue("oc_step2_idIssueAddress", "");
                                        putPendingValue("supplement_" + childTag + "_ID", oplyPage2Value);
                                        putPendingValue(oc3Keys.get(childTag), oplyPage2Value);
                                    }
                                }
                            }
                        }

                    }

                    // Each of these checks acts only when the current key matches one of its rows,
                    // and it returns true after showing its own toast.
                    if (checkPhone(tag)){ return; }
                    if (checkAmount(tag)){return;}
                    if (checkHomeTel(tag)){return;}

                    String areaAddress="";
                    // Once the open card type has made the area and dot required, every tagged
                    // child of the area rows must be filled. One toast covers both fields.
                    if (requiredKeys.contains("areaAddress") || requiredKeys.contains("dotAddress")){
                        for (LinearLayout areaRow : areaRows) {
                            int childCount = areaRow.getChildCount();
                            for (int j = 0; j < childCount; j++) {
                                View childAt = areaRow.getChildAt(j);
                                if (!(childAt instanceof View)) {
                                    continue;
                                }
                                String areaTag = (String) childAt.getTag();
                                if (areaTag.equals("areaAddress") || areaTag.equals("dotAddress")) {
                                    areaAddress = ((TextView) childAt).getText().toString();
                                    if(areaAddress.equals("")){
                                        showToast("请选择网点");
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }

                // Reached only when every required key has passed, so all staged values are
                // written together.
                commitPendingValues();

                // Save mode reports the saved part through the EventBus and closes, without moving
                // on.
                if(fromPage == FROM_PAGE_SAVE){
                    EventBus.getDefault().post(new Integer(pardId));
                    ApplyDataSupplementActivity.this.finish();
                    break;
                }
                Intent i1;
                // The target page depends on the relativeList extra; the theme id goes along only
                // to the exclusive list.
                if(relativeList == 1){
                    i1 = new Intent(ApplyDataSupplementActivity.this, ApplyDataVerificationCommitActivity.class);
                }else {
                    i1 = new Intent(ApplyDataSupplementActivity.this, OpenCardExclusiveListActivity.class);
                    if (themeId > 0){
                        i1.putExtra("themeId",themeId);
                    }
                }
                Log.i("mThemeId","补充页面  到专属卡"+themeId);
                ApplyDataSupplementActivity.this.startActivity(i1);
                finishGroupAActivities();
                break;

            case R.id.modify_info:
                Intent intent = new Intent(ApplyDataSupplementActivity.this, ApplyCardInformationActivity.class);
                startActivity(intent);
                break;
            case R.id.header_back:
                finish();
                break;
            case R.id.header_right:
                finishGroupAActivities();
                break;
        }
    }

    /**
     * Turns a 年/月/日 date into parts joined by segmentation: Y年03月15日 with "-" gives "Y-03-15", and
     * with "" gives "Y0315". Empty input gives "". Input without 年 and 月 would throw on the index.
     */
    private String formatChineseDate(String gettime,String segmentation){
        StringBuffer sb = new StringBuffer();

        if (!gettime.equals("")) {
            String[] str = gettime.split("年");
            sb.append(str[0]).append(segmentation);
            String[] str1 = str[1].split("月");
            String[] str11 = str1[1].split("日");
            sb.append(str1[0]).append(segmentation)
                    .append(str11[0]);
        }

        return sb.toString();

    }
    /**
     * Returns year*360 + month*30 + day for a string with three dash-separated parts. Any other
     * shape, including "", gives 0, and a part that is not a number throws.
     */
    public int dateToDayCount(String str) {
        int total = 0;
        String[] strs = str.split("-");
        if(strs.length == 3) {
            total = Integer.parseInt(strs[0]) * 12 * 30 + Integer.parseInt(strs[1])*30 + Integer.parseInt(strs[2]);
        }
        return total;

    }
    /**
     * Shows the open card type list built by the calling 1005 click. The choice decides whether
     * the area and dot rows are shown and required. It needs both 1010 containers to exist.
     */
    private void showOpenCardTypePicker() {
        ListDialog listDialog = new ListDialog(this, "请选择开卡方式", new ListDialog.ItemSelectListener() {
            @Override
            public void onItemSelected(int index) {
                for (LinearLayout ll_name : choiceRows) {
                    int childCount = ll_name.getChildCount();
                    for (int j = 0; j < childCount; j++) {
                        View childAt = ll_name.getChildAt(j);
                        if (!(childAt instanceof View)) {
                            continue;
                        }
                        if (childAt.getTag() != null && ((String) childAt.getTag()).equals("opencardType")) {
                            ((TextView) childAt).setText(areaNames.get(index));
                        }
                    }

                }
                // The first item hides the area and dot rows and drops their keys. Any other item
                // shows them and adds both keys.
                if (index == 0) {
                    areaAddressContainer.setVisibility(View.GONE);
                    dotAddressContainer.setVisibility(View.GONE);
                    requiredKeys.remove("areaAddress");
                    requiredKeys.remove("dotAddress");
                }else {
                    areaAddressContainer.setVisibility(View.VISIBLE);
                    dotAddressContainer.setVisibility(View.VISIBLE);
                    // Checking areaAddress alone is enough because both keys are always added and
                    // removed together here.
                    if(!requiredKeys.contains("areaAddress")){
                        requiredKeys.add("areaAddress");
                        requiredKeys.add("dotAddress");
                    }
                }
                // The raw value is staged now; the name is staged as the supplement_ value when
                // next runs the choice loop.
                putPendingValue("oc_step3_opencardType", valueMap.get(areaNames.get(index)));
            }
        });
        if (areaNames != null && areaNames.size() > 0) {
            listDialog.setItems(areaNames);
        }
        listDialog.toggleDialog();
        listDialog.setCancelColor(getResources().getColor(R.color.apply_card_btn));
    }

    /**
     * Checks the amount rows whose tag equals tag. An empty field fails. Otherwise the value is
     * staged twice: with a unit for display and without a unit as the raw value. Returns true to
     * stop the caller.
     */
    private boolean checkAmount(String tag){
        for (LinearLayout ll_amount : amountRows) {
            int childCount = ll_amount.getChildCount();
            for (int j = 0; j < childCount; j++) {
                View childAt = ll_amount.getChildAt(j);
                if (!(childAt instanceof View)) {
                    continue;
                }
                if (((String) childAt.getTag()) != null && ((String) childAt.getTag()).equals(tag)) {
                    String amountValue =  ((TextView) childAt).getText().toString();
                    if (checkNotEmpty(propertyByName.get(tag).getPropertyName(), (TextView) childAt)) {
                        return true;
                    }

                    amountValue = amountValue.replaceAll("万元", "").replaceAll("元", "");
                    // creditAmount keeps the 万元 unit and other amounts use 元: typing "5" for
                    // creditAmount stages "5万元" as the supplement_ value and "5" as the oc_step3_
                    // value.
                    if (tag.equals("creditAmount")) {
                        putPendingValue(supplementKeys.get(tag), amountValue+"万元");
                    } else {
                        putPendingValue(supplementKeys.get(tag), amountValue+"元");
                    }
                    putPendingValue(oc3Keys.get(tag), amountValue);
                }
            }

        }
        return false;
    }

    /**
     * Acts only for the homeTel key. The area code and number must each be non-empty and match the
     * patterns from ApplyDataWorkActivity. The joined value must differ from the company number
     * saved in step two.
     */
    private boolean checkHomeTel(String tag){ //家庭电话
        String homeTelWhole = "";
        if (tag.equals("homeTel")) {
            EditText area_et = (EditText) findViewById(R.id.quhao);
            if (checkNotEmpty("区号", area_et))
                return true;
            if (!ApplyDataWorkActivity.areaCodePattern.matcher(area_et.getText().toString()).matches()) {
                showToast("区号格式不正确");
                focusAndShowKeyboard(area_et);
                return true;
            }

            EditText tel_et = (EditText) findViewById(R.id.tel);
            if (checkNotEmpty("住宅号码", tel_et))
                return true;
            if (!ApplyDataWorkActivity.phonePattern.matcher(tel_et.getText().toString()).matches()) {
                showToast("住宅号码格式不正确");
                focusAndShowKeyboard(tel_et);
                return true;
            }
            // Area code A and number N are joined as A-N, the same form buildFormFields splits
            // when it prefills.
            homeTelWhole = area_et.getText().toString() + "-" + tel_et.getText().toString();
            String workPhoneNum = AppConfig.getInstance(this).getOpenCardValue("oc_step2_companyTelNum", "");
            if (homeTelWhole.equals(workPhoneNum)) {
                showToast("住宅号码不能与公司号码一致");
                focusAndShowKeyboard(tel_et);
                return true;
            }
            putPendingValue(supplementKeys.get(tag), homeTelWhole);
            putPendingValue(oc3Keys.get(tag), homeTelWhole);
        }
        return false;
    }

    /**
     * Shows the expiry choice from the areaNames list the calling click built. The choice decides
     * whether the start and end date rows are shown and required. It needs the containers created
     * with idStartExpirationTime.
     */
    private void showExpirationPicker() {
        ListDialog listDialog = new ListDialog(this, "请选择有效期", new ListDialog.ItemSelectListener() {
            @Override
            public void onItemSelected(int index) {
                for (LinearLayout ll_name : choiceRows) {
                    int childCount = ll_name.getChildCount();
                    for (int j = 0; j < childCount; j++) {
                        View childAt = ll_name.getChildAt(j);
                        if (!(childAt instanceof View)) {
                            continue;
                        }
                        if (childAt.getTag() != null && ((String) childAt.getTag()).equals("idExpirationTime")) {
                            ((TextView) childAt).setText(areaNames.get(index));
                        }
                    }

                }
                // The second item hides both date rows and drops their keys. Any other item shows
                // them and adds the start key before the end key, which is the order the date
                // check needs.
                if (index == 1) {
                    startExpirationContainer.setVisibility(View.GONE);
                    endExpirationContainer.setVisibility(View.GONE);
                    requiredKeys.remove("idStartExpirationTime");
                    requiredKeys.remove("idEndExpirationTime");
                }else {
                    startExpirationContainer.setVisibility(View.VISIBLE);
                    endExpirationContainer.setVisibility(View.VISIBLE);
                    if (!requiredKeys.contains("idStartExpirationTime")) {
                        requiredKeys.add("idStartExpirationTime");
                        requiredKeys.add("idEndExpirationTime");
                    }
                }
            }
        });
        // There is no null check here, unlike the generic picker, so the list must already have
        // been built by the 1005 click that opened this picker.
        listDialog.setItems(areaNames);
        listDialog.toggleDialog();
        listDialog.setCancelColor(getResources().getColor(R.color.apply_card_btn));
    }

    /**
     * The end must be strictly later than the start; equal dates return false, so the caller
     * reports that the end is earlier.
     */
    private boolean isEndAfterStart(String startTime, String endTime) { //起效时间比较
        int startDays = chineseDateToDays(startTime);
        return chineseDateToDays(endTime) > startDays;
    }

    /**
     * Counts a 365-day year with 30-day months: Y年3月15日 gives Y*365+105. Counts from this method
     * and from dateToDayCount are not comparable, and each comparison uses only one of them on
     * both sides.
     */
    private int chineseDateToDays(String str) {
        String[] strs1 = str.split("年");
        String[] strs2 = strs1[1].split("月");
        String[] strs3 = strs2[1].split("日");
        return Integer.parseInt(strs1[0]) * 365 + Integer.parseInt(strs2[0]) * 30 + Integer.parseInt(strs3[0]);
    }

    /**
     * Mobile number rows must be non-empty, match RegexPatterns.PHONE_NUMBER, and differ from the
     * family member phone saved in step two. Returns true to stop the caller.
     */
    private boolean checkPhone(String tag) {
        // A number that passes is staged under both its supplement_ key and its oc_step3_ key.
        for (LinearLayout ll_amount : numberRows) {
            int childCount = ll_amount.getChildCount();
            for (int j = 0; j < childCount; j++) {
                View childAt = ll_amount.getChildAt(j);
                if (!(childAt instanceof View)) {
                    continue;
                }
                if (((String) childAt.getTag()) != null && ((String) childAt.getTag()).equals(tag)) {
                    String phoneNum = ((TextView) childAt).getText().toString();
                    if (checkNotEmpty(propertyByName.get(tag).getPropertyName(), (TextView) childAt)) {
                        return true;
                    }
                    if (!RegexPatterns.PHONE_NUMBER.matcher(phoneNum).matches()) {
                        showToast(propertyByName.get(tag).getPropertyName() + "格式不正确");
                        focusAndShowKeyboard((EditText) childAt);
                        return true;
                    }
                    String phoneFromOcStep2 = AppConfig.getInstance(this).getOpenCardValue("oc_step2_familyPhoneNum", "");
                    if (phoneNum.equals(phoneFromOcStep2)) {
                        showToast(propertyByName.get(tag).getPropertyName() + "不可和亲属号码一致");
                        return true;
                    }
                    putPendingValue(supplementKeys.get(tag), phoneNum);
                    putPendingValue(oc3Keys.get(tag), phoneNum);
                }
            }

        }
        return false;
    }

    /**
     * Checks the 1001 text rows whose tag equals tag. The text must be non-empty and longer than
     * the minimum length, and it must differ from the family name saved in step two. A value that
     * passes is staged under both keys. Returns true to stop the caller.
     */
    private boolean checkFamilyName(String tag){
        for (LinearLayout ll_name : singleLineRows) {
            int childCount = ll_name.getChildCount();
            for (int j = 0; j < childCount; j++) {
                View childAt = ll_name.getChildAt(j);
                if (!(childAt instanceof View)) {
                    continue;
                }
                if (((String) childAt.getTag()) != null && ((String) childAt.getTag()).equals(tag)) {
                    String non_null_allName = ((TextView) childAt).getText().toString();
                    if (checkNotEmpty(propertyByName.get(tag).getPropertyName(), (TextView) childAt)) {
                        return true;
                    }

                    // 紧急联系人姓名长度须大于1，其余须大于2
                    if(tag.equals("emergencyContactName")){
                        if (!checkLength((TextView) childAt, 1, propertyByName.get(tag).getPropertyName())) {
                            return true;
                        }
                    }else {
                        if (!checkLength((TextView) childAt, 2, propertyByName.get(tag).getPropertyName())) {
                            return true;
                        }
                    }

                    // A name equal to the relative's name from step two is refused.
                    String allName = AppConfig.getInstance(this).getOpenCardValue("oc_step2_familyName", "");
                    if (non_null_allName.equals(allName)) {
                        showToast(propertyByName.get(tag).getPropertyName() + "不可和亲属姓名一致");
                        return true;
                    }
                    putPendingValue(supplementKeys.get(tag), non_null_allName);
                    putPendingValue(oc3Keys.get(tag), non_null_allName);
                }
            }
        }
        return false;
    }

    /**
     * Writes a date picked in a DateWheelDialog back into the date row tagged with the key that
     * opened it.
     */
    class ExpirationDateListener implements DateWheelDialog.OnDateSelectedListener {
        private String expirationKey;
        public ExpirationDateListener(String expirationKey) {
            this.expirationKey = expirationKey;
        }

        @Override
        public void onDateSelected(String year, String month, String date) {
            for (LinearLayout ll_name : dateRows) {
                int childCount = ll_name.getChildCount();
                for (int j = 0; j < childCount; j++) {
                    View childAt = ll_name.getChildAt(j);
                    if (!(childAt instanceof View)) {
                        continue;
                    }
                    // The text is written as year年month月day日, the form that formatChineseDate and
                    // chineseDateToDays split.
                    if (childAt.getTag() != null && ((String) childAt.getTag()).equals(expirationKey)) {
                        ((TextView) childAt).setText(year + "年" + month + "月" + date + "日");
                    }
                }

            }
        }
    }

    /**
     * Returns true when the text is longer than len, which is the opposite sense from
     * checkNotEmpty. Text of exactly len characters fails. A null view also returns false, and the
     * callers treat that as a failure.
     */
    private boolean checkLength(TextView et, int len, String errorTag) {
        String text = "";
        if (et != null) {
            text = et.getText().toString();
            if (text.length() <= len) {
                showToast(errorTag + "个数不能小于" + len);
                et.requestFocus();
                InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * A later value for the same key replaces the earlier one and keeps the key's first position
     * in the commit order.
     */
    private void putPendingValue(String key, String value) {
        pendingValues.put(key, value);
    }

    /**
     * Writes every staged value to AppConfig in the order the keys were first staged. An empty map
     * writes nothing.
     */
    private void commitPendingValues() {
        if (pendingValues == null || pendingValues.size() <= 0) {
            return;
        }
        for (Map.Entry<String, String> entry : pendingValues.entrySet()) {
            AppConfig.getInstance(this).setOpenCardValue(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Moves focus to the field and asks for the soft keyboard, so the user can correct the value
     * straight away.
     */
    private void focusAndShowKeyboard(EditText et) {
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Returns true when the field is empty, after showing a toast and focusing the field. A null
     * view returns false, so it counts as filled.
     */
    private boolean checkNotEmpty(String errorTag, TextView et) {
        if (et != null && et.getText().toString().equals("")) {
            showToast(errorTag + "不可为空");
            et.requestFocus();
            InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
            return true;
        }
        return false;
    }

}
