/*
 * Collects a relative's name, relation and phone, plus an emergency contact's name and phone, for
 * a card application, and keeps them in AppConfig. onCreate binds the views, refills them from
 * saved values and builds the relation picker. In modify mode it then moves focus to the field
 * picked by the "index" extra. Tapping next runs an ordered chain of checks; the first failure
 * shows a toast and focuses the field at fault, and only when every check passes are the inputs
 * saved. After saving, modify mode posts pardId on EventBus and closes, while a normal run marks
 * the step done and opens ApplyDataSupplementActivity with extras taken from the launching intent.
 */
package com.ralbemex.credit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ApplyOcStepTwoData;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.RegexPatterns;
import com.ralbemex.ui.ListDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ApplyDataContactsActivity extends BaseActivity implements View.OnClickListener {

    private Button nextButton;
    private View progressImage;
    private EditText nameInput;
    private TextView relationText;
    private EditText telInput;
    private ListDialog relationPicker;
    private ArrayList<String> relationOptions;
    private EditText emergencyNameInput;
    private EditText emergencyTelInput;

    /**
     * Read from the "modify" extra before bindViews runs, because bindViews uses it to hide the
     * progress image and relabel the next button as save.
     */
    private boolean modifyMode = false;
    /**
     * Defaults to 1 when the "pardId" extra is absent; posted boxed on EventBus when saving or
     * going back in modify mode.
     */
    private Integer pardId;
    private int themeId;
    /**
     * Selects which field gets focus in modify mode: 1 to 5 map to name, relation picker, phone,
     * emergency name and emergency phone; 0 or any other value focuses nothing.
     */
    private int stepIndex;
    private int relativeList;

    /**
     * Never read here, only forwarded unchanged to the supplement screen; it stays null if the
     * launching intent carried no such extra.
     */
    private ApplyOcStepTwoData needSuppleData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_data_four);
        addToGroupA(this);
        // Any analytics exception is swallowed so that event tracking cannot stop the screen from
        // opening.
        try{
            AVAnalytics.onEvent(this, "填写办卡资料", "联系人信息");
        }catch(Exception e){
        }
        modifyMode = getIntent().getBooleanExtra("modify", false);
        pardId = getIntent().getIntExtra("pardId", 1);
        stepIndex = getIntent().getIntExtra("index", 0);

        // Order matters: fillSavedInputs writes into the views found by bindViews, and the focus
        // switch below needs relationPicker from initRelationOptions.
        bindViews();
        fillSavedInputs();
        initRelationOptions();

        // 修改模式下定位到要修改的输入项
        if (modifyMode && stepIndex > 0) {
            switch (stepIndex) {
                case 1: {
                    nameInput.requestFocus();
                    break;
                }
                case 2: {
                    if (relationPicker != null) {
                        // Case 2 opens the relation picker at once instead of focusing a text
                        // field, because relation is chosen from a list rather than typed.
                        relationPicker.toggleDialog();
                        relationPicker.setCancelColor(getResources().getColor(R.color.apply_card_btn));
                    }
                    break;
                }
                case 3: {
                    telInput.requestFocus();
                    break;
                }
                case 4: {
                    emergencyNameInput.requestFocus();
                    break;
                }
                case 5: {
                    emergencyTelInput.requestFocus();
                }
            }
        }
        Intent intent = getIntent();
        // themeId and relativeList are only used later in goToSupplement, so reading them after
        // the focus logic has no effect on it.
        themeId = getIntent().getIntExtra("themeId", 0);
        relativeList = getIntent().getIntExtra("relativeList", 0);

        Log.i("mThemeId", "联系人" + themeId);
        needSuppleData = (ApplyOcStepTwoData) intent.getSerializableExtra("needSuppleData");
    }

    private void initRelationOptions() {
        // 初始化亲戚关系选项
        relationOptions = new ArrayList<String>();
        // List order fixes the picker positions 0 to 3, and saveInputs maps the same four strings
        // to the codes 1 to 4 by text comparison.
        relationOptions.add(getResources().getString(R.string.spouse));
        relationOptions.add(getResources().getString(R.string.parent));
        relationOptions.add(getResources().getString(R.string.child));
        relationOptions.add(getResources().getString(R.string.brother));

        // The dialog reports the chosen index to RelationSelectListener, which copies the matching
        // string into relationText.
        relationPicker = new ListDialog(this, "选择亲属关系",
                new RelationSelectListener());
        relationPicker.setItems(relationOptions);
    }

    private void fillSavedInputs() {
        nameInput.setText(AppConfig.getInstance(this).getOcStep2FamilyName());
        // Restores the display text saved by setOcStep2FamilyTies, not the numeric code stored
        // under "oc_step2_familyTies".
        relationText.setText(AppConfig.getInstance(this).getOcStep2FamilyTies());
        telInput.setText(AppConfig.getInstance(this).getOcStep2FamilyPhoneNum());

        // 复填紧急联系人
        emergencyNameInput.setText(AppConfig.getInstance(this).getOpenCardValue("oc_step2_emergencyContactName", ""));
        emergencyTelInput.setText(AppConfig.getInstance(this).getOpenCardValue("oc_step2_emergencyPhone", ""));
    }

    private void bindViews() {
        nameInput = (EditText) findViewById(R.id.input_name);
        relationText = (TextView) findViewById(R.id.input_relation);
        telInput = (EditText) findViewById(R.id.input_tel);
        ((TextView) findViewById(R.id.header_title)).setText("联系人");
        // 绑定退出按钮
        TextView exitBtn = (TextView) findViewById(R.id.header_right);
        exitBtn.setText(getResources().getString(R.string.apply_card_step_two_exit));
        exitBtn.setVisibility(View.VISIBLE);
        exitBtn.setOnClickListener(this);

        // 绑定进度图片
        progressImage = findViewById(R.id.progress_image);
        progressImage.setVisibility(View.VISIBLE);

        // 绑定下一步按钮
        nextButton = (Button) findViewById(R.id.bt_next);
        nextButton.setOnClickListener(this);

        findViewById(R.id.header_back).setOnClickListener(this);
        relationText.setOnClickListener(this);

        // 绑定紧急联系人
        emergencyNameInput = (EditText) findViewById(R.id.input_emergency_name);
        emergencyTelInput = (EditText) findViewById(R.id.input_emergency_tel);
        // modifyMode is already set from the intent by the time onCreate calls this method.
        if (modifyMode) {
            progressImage.setVisibility(View.GONE);
            nextButton.setText(getResources().getString(R.string.save));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.input_relation:
                if (relationPicker != null) {
                    relationPicker.toggleDialog();
                    relationPicker.setCancelColor(getResources().getColor(R.color.apply_card_btn));
                }
                break;
            case R.id.bt_next:
                // validateFieldsFilled already focuses the empty field itself, so this branch just
                // stops without a toast.
                if (!validateFieldsFilled()) {
                    return;
                }
                // Only a length of exactly 1 is rejected here, since empty names have already been
                // caught.
                if (nameInput.getText().length() == 1) {
                    showToast("亲属名字至少为两个字");
                    focusAndShowKeyboard(nameInput);
                    return;
                }
                if (nameInput.getText().toString().equals(AppConfig.getInstance(this).getUserName())) {
                    showToast("亲属姓名不能填自己的名字");
                    focusAndShowKeyboard(nameInput);
                    return;
                }
                // The relative's name is compared with the value stored under
                // "supplement_emergencyContactName", not with the emergency name field on this
                // screen.
                if (nameInput.getText().toString().equals(AppConfig.getInstance(this).getOpenCardValue("supplement_emergencyContactName", ""))) {
                    showToast("亲属姓名不可与紧急联系人姓名一致");
                    focusAndShowKeyboard(nameInput);
                    return;
                }
                if (!RegexPatterns.PHONE_NUMBER.matcher(
                        telInput.getText().toString()).matches()) {
                    showToast("电话号码格式不正确");
                    focusAndShowKeyboard(telInput);
                    return;
                }
                // Compares with the stored emergency phone, e.g. what this screen saved on a
                // previous visit; on a first visit the stored value is "", which a non-empty
                // number never matches.
                if (telInput.getText().toString().equals(AppConfig.getInstance(this).getOpenCardValue("oc_step2_emergencyPhone", ""))) {
                    showToast("亲属手机号码不可与紧急联系人号码一致");
                    focusAndShowKeyboard(telInput);
                    return;
                }
                if (emergencyNameInput.getText().length() == 1) {
                    showToast("紧急联系人的名字至少为两个字");
                    focusAndShowKeyboard(emergencyNameInput);
                    return;
                }
                if (emergencyNameInput.getText().toString().equals(
                        nameInput.getText().toString()) || emergencyNameInput.getText()
                        .toString().equals(AppConfig.getInstance(this).getUserName())) {
                    showToast("紧急联系人姓名不能和自己或亲属姓名一致");
                    focusAndShowKeyboard(emergencyNameInput);
                    return;
                }
                // Rejects an emergency phone that equals the relative's phone or either of the two
                // stored user phone numbers.
                if (emergencyTelInput.getText().toString().equals(
                        telInput.getText().toString())
                        || emergencyTelInput.getText().toString()
                        .equals(AppConfig.getInstance(this).getOpenCardValue("oc_step2_tempUserPhoneNum", ""))
                        || emergencyTelInput.getText().toString()
                        .equals(AppConfig.getInstance(this).getOpenCardValue("oc_step2_userPhoneNum", ""))) {
                    showToast("紧急联系人号码不能和自己或亲属号码一致");
                    focusAndShowKeyboard(emergencyTelInput);
                    return;
                }
                // The emergency phone format is checked only after the duplicate checks, so a
                // duplicate number gets the duplicate message first.
                if (!RegexPatterns.PHONE_NUMBER.matcher(
                        emergencyTelInput.getText().toString()).matches()) {
                    showToast("电话号码格式不正确");
                    focusAndShowKeyboard(emergencyTelInput);
                    return;
                }
                // Inputs are written to AppConfig only after every check above has passed.
                saveInputs();
                if (modifyMode) {
                    EventBus.getDefault().post(new Integer(pardId));
                    finish();
                } else {
                    // Marks this step complete and records page 2004 before moving on to the
                    // supplement screen.
                    AppConfig.getInstance(ApplyDataContactsActivity.this).setOcStep2FourOver(true);
                    AppConfig.getInstance(ApplyDataContactsActivity.this).setOcStep2PageNumber(2004);
                    goToSupplement();
                }
                break;

            case R.id.header_back:
                // Going back clears the step-complete flag; in modify mode it still posts pardId
                // so the listener can react before this screen closes.
                AppConfig.getInstance(this).setOcStep2FourOver(false);
                if (modifyMode) {
                    EventBus.getDefault().post(new Integer(pardId));
                }
                finish();
                break;

            case R.id.header_right:
                // The exit button closes every activity registered through addToGroupA, including
                // this one.
                finishGroupAActivities();
                break;
        }
    }

    /**
     * ADJUST_PAN pans the window so the focused field stays visible above the keyboard.
     * showSoftInput opens the keyboard for the focused field.
     */
    private void focusAndShowKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imManager = (InputMethodManager) editText
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        imManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void goToSupplement() {
        Intent intent = new Intent();
        AppConfig.getInstance(this).getOpenCardValue("oc_step2_bankid", "-1");
        // themeId is forwarded only when positive, and 0 is what is read when the extra was
        // absent.
        if(themeId >0){
            intent.putExtra("themeId", themeId);
        }
        intent.setClass(this, ApplyDataSupplementActivity.class);
        intent.putExtra("fromPage", ApplyDataSupplementActivity.FROM_PAGE_NORMAL);
        intent.putExtra("needSuppleData", needSuppleData);//传递银行提交资料需要补充的数据
        intent.putExtra("relativeList", relativeList);
        startActivity(intent);
    }

    class RelationSelectListener implements ListDialog.ItemSelectListener {

        @Override
        public void onItemSelected(int position) {
            // position is the index given by the dialog into relationOptions, so position 2 sets
            // the child string.
            if (relationOptions != null) {
                relationText.setText(relationOptions.get(position));
            }
        }
    }

    /**
     * Checks the five inputs in screen order and stops at the first empty one, focusing it and
     * asking for the keyboard; relation is a picker, so it gets a toast instead. Whitespace-only
     * text counts as filled.
     */
    private boolean validateFieldsFilled() {
        if (nameInput.getText().toString().equals("")) {
            nameInput.requestFocus();
            InputMethodManager imManager = (InputMethodManager) nameInput
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imManager.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
            return false;
        }
        if (relationText.getText().toString().equals("")) {
            showToast("请选择亲属关系");
            return false;
        }
        if (telInput.getText().toString().equals("")) {
            telInput.requestFocus();
            InputMethodManager imManager = (InputMethodManager) telInput
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imManager.showSoftInput(telInput, InputMethodManager.SHOW_IMPLICIT);
            return false;
        }

        if (emergencyNameInput.getText().toString().equals("")) {
            emergencyNameInput.requestFocus();
            InputMethodManager imManager = (InputMethodManager) emergencyNameInput
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imManager.showSoftInput(emergencyNameInput, InputMethodManager.SHOW_IMPLICIT);
            return false;
        }

        if (emergencyTelInput.getText().toString().equals("")) {
            emergencyTelInput.requestFocus();
            InputMethodManager imManager = (InputMethodManager) emergencyTelInput
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imManager.showSoftInput(emergencyTelInput, InputMethodManager.SHOW_IMPLICIT);
            return false;
        }

        return true;
    }

    private void saveInputs() {
        AppConfig.getInstance(this).setOcStep2FamilyName(
                nameInput.getText().toString());
        // 记录亲属关系
        String relationType = relationText.getText().toString();
        // Stays 0 when the relation text matches none of the four option strings; choosing the
        // child option, for example, gives 3.
        int familyTies = 0;
        if (relationType.equals(getResources().getString(R.string.spouse))) {
            familyTies = 1;
        } else if (relationType.equals(getResources().getString(R.string.parent))) {
            familyTies = 2;
        } else if (relationType.equals(getResources().getString(R.string.child))) {
            familyTies = 3;
        } else if (relationType.equals(getResources().getString(R.string.brother))) {
            familyTies = 4;
        }

        Log.i("relationType", familyTies + "");
        // Stores both the display text, used to refill the screen, and the numeric code as a
        // string under "oc_step2_familyTies".
        AppConfig.getInstance(this).setOcStep2FamilyTies(
                relationText.getText().toString());
        AppConfig.getInstance(ApplyDataContactsActivity.this)
                .setOpenCardValue("oc_step2_familyTies", familyTies + "");
        AppConfig.getInstance(this).setOcStep2FamilyPhoneNum(
                telInput.getText().toString());
        AppConfig.getInstance(ApplyDataContactsActivity.this)
                .setOpenCardValue("oc_step2_emergencyContactName", emergencyNameInput.getText().toString());
        AppConfig.getInstance(ApplyDataContactsActivity.this)
                .setOpenCardValue("oc_step2_emergencyPhone", emergencyTelInput.getText().toString());
    }

}
