/*
 * Collects the applicant's basic details (name, its romanised form, phone, email and ID card
 * number) as one step of a card application, prefilling them from AppConfig and writing them back
 * there. Focus-loss listeners give early hints, and the main button runs a chain of checks that
 * stops at the first failure. On success it saves the input, posts every stored step's values as
 * one encoded JSON payload, and then either returns to the caller (modify mode) or opens
 * ApplyDataDetailActivity. The header back button offers a save-or-discard dialog, which is built
 * once in initViews and shown on demand.
 */
package com.ralbemex.credit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ApplyOcStepTwoData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.AlertDialogHelper;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.PinyinUtil;
import com.ralbemex.util.RegexPatterns;
import com.ralbemex.util.Utility;
import com.security.crypto.codec.CredentialEncoder;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class ApplyDataBaseActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView headerRightView;
	private ImageView progressImage;
	private EditText nameEdit, pinyinEdit, phoneEdit, emailEdit, idCardEdit;
	private Button calcButton;
	private AlertDialogHelper.Builder saveDialog;
	Pattern emailPattern = Pattern
			.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");

	/**
	 * Posted on EventBus in modify mode so the caller can tell which entry changed; defaults to 1
	 * when the extra is absent.
	 */
	private Integer pardId;

	private boolean isModify = false;
	private ApplyOcStepTwoData supplementData;
	private int relativeList;
	private int themeId;
	/**
	 * Selects which field gets focus when editing: 1 to 5 map to name through ID card, and any
	 * other value focuses nothing.
	 */
	private int focusIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_data_one);
		addToGroupA(this);
		try {
			AVAnalytics.onEvent(this, "填写办卡资料", "基本信息");
		} catch (Exception e) {
		}
		// isModify must be read before initViews, because initViews swaps the button text and
		// hides the progress image based on it.
		isModify = getIntent().getBooleanExtra("modify", false);
		pardId = getIntent().getIntExtra("pardId", 1);
		focusIndex = getIntent().getIntExtra("index", 0);
		initViews();

		// Runs after initViews because it writes into the EditTexts that initViews looks up.
		loadSavedData();
		focusFieldByIndex();
		Intent intent = getIntent();
		// These extras are used only later by openNextStep, so reading them after the views are
		// set up is harmless.
		themeId = getIntent().getIntExtra("themeId", 0);
		relativeList = getIntent().getIntExtra("relativeList", 0);
		supplementData = (ApplyOcStepTwoData) intent
				.getSerializableExtra("needSuppleData");
	}

	private void loadSavedData() {
		nameEdit.setText(AppConfig.getInstance(this).getOcStep2Name());
		pinyinEdit
				.setText(AppConfig.getInstance(this).getOcStep2EnglishName());
		phoneEdit.setText(AppConfig.getInstance(this).getOpenCardValue(
				"oc_step2_tempUserPhoneNum", ""));
		emailEdit.setText(AppConfig.getInstance(this).getOcStep2Email());
		idCardEdit.setText(AppConfig.getInstance(this).getOcStep2CardId());
	}

	private void focusFieldByIndex() {
		// Focus is moved only when editing an existing entry, so a fresh form keeps its default
		// focus.
		if (isModify && focusIndex > 0) {
			switch (focusIndex) {
			case 1:
				nameEdit.requestFocus();
				break;
			case 2:
				pinyinEdit.requestFocus();
				break;
			case 3:
				phoneEdit.requestFocus();
				break;
			case 4:
				emailEdit.requestFocus();
				break;
			case 5:
				idCardEdit.requestFocus();
				break;
			default:
				break;
			}
		}
	}

	private void initViews() {
		((TextView) findViewById(R.id.header_title)).setText("基本信息");
		headerRightView = (TextView) findViewById(R.id.header_right);
		headerRightView.setText(getResources().getString(
				R.string.apply_card_step_two_exit));
		progressImage = (ImageView) findViewById(R.id.progress_image);
		progressImage.setVisibility(View.VISIBLE);
		headerRightView.setVisibility(View.VISIBLE);
		headerRightView.setOnClickListener(this);
		findViewById(R.id.header_back).setOnClickListener(this);
		calcButton = (Button) findViewById(R.id.bt_calculation);
		calcButton.setOnClickListener(this);
		nameEdit = (EditText) findViewById(R.id.input_name);
		pinyinEdit = (EditText) findViewById(R.id.input_pinyin);
		phoneEdit = (EditText) findViewById(R.id.input_phone);
		emailEdit = (EditText) findViewById(R.id.input_email);
		idCardEdit = (EditText) findViewById(R.id.id_card);
		// This listener checks the email only after the field loses focus, and only when it is
		// non-empty. It shows a hint but does not block anything; the button handler repeats the
		// check.
		emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (!emailEdit.getText().toString().equals("")) {
						if (!emailPattern.matcher(
								emailEdit.getText().toString()).matches()) {
							showToast("邮箱格式不正确");
						}
					}
				}
			}
		});
		// Leaving the name field regenerates the romanised field. Any manual edit of that field is
		// overwritten whenever the name field loses focus again.
		nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					convertToPinyin();
				}
			}
		});
		idCardEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// The ID card pattern lives in ApplyDataDetailActivity, so both screens share
					// one format rule.
					Pattern pattern = ApplyDataDetailActivity.idCardPattern;
					Matcher match = pattern.matcher(idCardEdit.getText()
							.toString());
					if (!match.matches()) {
						String text = getResources().getString(
								R.string.apply_card_step_two_style_fail);
						showToast(text);
					}
				}
			}
		});
		if (isModify) {
			progressImage.setVisibility(View.GONE);
			calcButton.setText(getResources().getString(R.string.save));
		}
		// Only builds the dialog here; it is shown later from the back button.
		showSaveConfirmDialog();
	}

	private void convertToPinyin() {
		StringBuffer buffer = new StringBuffer();
		String s = nameEdit.getText().toString();
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			// Each character is converted separately and followed by a space; then the whole
			// string is upper-cased and trimmed. For example, if toPinyin gives "li" and "si", the
			// result is "LI SI".
			String res = PinyinUtil.toPinyin(cs[i] + "");
			buffer.append(res + " ");
		}
		pinyinEdit.setText(buffer.toString().toUpperCase().trim());
	}

	/**
	 * Builds the dialog and stores it in saveDialog; the header's back button shows it.
	 */
	private void showSaveConfirmDialog() {
		saveDialog = new AlertDialogHelper.Builder(this);
		saveDialog.setTitle("提示");
		saveDialog.setMessage("您需要保存已填的数据吗?");
		saveDialog.setNegativeButton("不保存", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		saveDialog.setPositiveButton("保存", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The save path checks only the email format, and only when the email is
				// non-empty. The other fields are saved as typed, even if incomplete.
				if (!emailEdit.getText().toString().equals("")) {
					if (!emailPattern.matcher(emailEdit.getText().toString())
							.matches()) {
						showToast("邮箱格式不正确");
						emailEdit.requestFocus();
						InputMethodManager imm = (InputMethodManager) emailEdit
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(emailEdit, InputMethodManager.SHOW_IMPLICIT);
						return;
					}
				}
				saveInput();
				if (isModify) {
					// In modify mode, pardId is broadcast so the list screen can refresh the
					// entry.
					EventBus.getDefault().post(new Integer(pardId.intValue()));
				}
				AppConfig.getInstance(ApplyDataBaseActivity.this)
						.setOcStep2OneOver(false);
				finish();
			}
		});
	}

	private void saveInput() {
		// The romanised name is regenerated from the name before saving, so the stored pair always
		// matches at save time.
		convertToPinyin();
		AppConfig.getInstance(this).setOcStep2Name(
				nameEdit.getText().toString());
		AppConfig.getInstance(this).setOcStep2EnglishName(
				pinyinEdit.getText().toString());
		AppConfig.getInstance(this).setOpenCardValue(
				"oc_step2_tempUserPhoneNum",
				phoneEdit.getText().toString());
		AppConfig.getInstance(this).setOcStep2Email(
				emailEdit.getText().toString());
		AppConfig.getInstance(this).setOcStep2CardId(
				idCardEdit.getText().toString());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.header_back:
			// Only name, romanised name and email decide whether there is anything to save. Phone
			// and ID card alone do not trigger the dialog.
			if (nameEdit.getText().toString().equals("")
					&& pinyinEdit.getText().toString().equals("")
					&& emailEdit.getText().toString().equals("")) {
				finish();
			} else {
				// The flag is cleared and the modify event posted before the dialog appears, so
				// this happens even if the user then picks discard.
				AppConfig.getInstance(this).setOcStep2OneOver(false);
				if (isModify) {
					EventBus.getDefault().post(new Integer(pardId.intValue()));
				}
				saveDialog.create().show();
			}
			break;
		case R.id.header_right:
			finishGroupAActivities();
			break;
		case R.id.bt_calculation:
			// validateRequiredFields only moves focus to the first empty field, without a message.
			// The checks below each show a message and stop at the first failure.
			if (validateRequiredFields()) {
				// find() requires at least one matching character anywhere in the name, not an
				// all-matching name.
				if (!RegexPatterns.chineseName.matcher(
						nameEdit.getText().toString()).find()) {
					showToast("名字至少有一个中文");
					nameEdit.requestFocus();
					InputMethodManager imm = (InputMethodManager) nameEdit
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(nameEdit, InputMethodManager.SHOW_IMPLICIT);
					return;
				}
				// Rejects ASCII and full-width punctuation and the digits 0–9 anywhere in the
				// name.
				Pattern special = Pattern
						.compile("[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？1234567890]");
				Matcher specialMatch = special.matcher(nameEdit.getText()
						.toString());
				if (specialMatch.find()) {
					showToast("不可以有特殊字符或数字");
					return;
				}
				// Counts Java chars, so a one-character name is rejected and two or more pass.
				if (nameEdit.getText().toString().length() <= 1) {
					showToast("姓名不能少于两个字");
					Utility.showKeyboard(this, nameEdit);
					return;
				}
				if (!RegexPatterns.PHONE_NUMBER.matcher(
						phoneEdit.getText().toString()).matches()) {
					showToast("电话号码格式不正确");
					Utility.showKeyboard(this, phoneEdit);
					return;
				}
				// The phone is non-empty at this point, so a contact number left at its "" default
				// never matches.
				if (isSameAsContactPhone(phoneEdit.getText().toString())) {
					showToast("电话号码不能和紧急联系人或亲属手机号码一直");
					Utility.showKeyboard(this, phoneEdit);
					return;
				}
				if (!emailPattern.matcher(emailEdit.getText().toString())
						.matches()) {
					showToast("邮箱格式不正确");
					Utility.showKeyboard(this, emailEdit);
					return;
				}
				if (!ApplyDataDetailActivity.idCardPattern.matcher(
						idCardEdit.getText().toString()).matches()) {
					String text = getResources().getString(
							R.string.apply_card_step_two_style_fail);
					showToast(text);
					Utility.showKeyboard(this, idCardEdit);
					return;
				}
				// The regex above checks only the format; this checks the trailing check
				// character.
				if (!isValidIdCard(idCardEdit.getText().toString())) {
					String text = getResources().getString(
							R.string.apply_card_step_two_style_fail);
					showToast(text);
					Utility.showKeyboard(this, idCardEdit);
					return;
				}
				// Input is saved locally before the request, so the stored values are what
				// buildRequestData reads.
				saveInput();
				// Nothing after this call depends on the outcome of the request.
				submitData();
				if (isModify) {
					EventBus.getDefault().post(new Integer(pardId.intValue()));
					finish();
				} else {
					AppConfig.getInstance(this).setOcStep2OneOver(true);
					// Records which page the flow has reached when this step completes in the
					// normal, non-modify flow.
					AppConfig.getInstance(this).setOcStep2PageNumber(2001);
					openNextStep();
				}
			}
			break;
		default:
			break;
		}
	}

	private void submitData() {
		String params = buildRequestData();
		String url = AppConfig.getInstance(this).getApplyTempDataUrl();
		HashMap<String, String> headers = CommonParams.buildCommonParams(this);
		// The encoded payload travels as a header named "data" next to the common parameters, not
		// as a request body.
		headers.put("data", params);

        new BaseRequest.Builder()
                .setUrl(url)
                .setHeaders(headers)
                .execute(new ResultCallback<JSONObject>() {
                    @Override
                    public void onFailure(String errorMsg) {

                    }

                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onSuccess(JSONObject object) throws XmlPullParserException, IOException {

                    }
                });
	}

	private String buildRequestData() {
		HashMap<String, String> step1 = AppConfig.getInstance(this)
				.getOcStep1Info();
		HashMap<String, String> step2 = AppConfig.getInstance(this)
				.getOcStep2Info();
		HashMap<String, String> step3 = AppConfig.getInstance(this)
				.getOcStep3Info();

		// Supplement items come from a static list on OpenCardExclusiveListActivity, so they
		// reflect whatever that screen last stored.
		ArrayList<ApplyOcStepTwoData> needSuppleList = OpenCardExclusiveListActivity.applySupplementList;
		List<String> propertys = new ArrayList<String>();
		if (Utility.isNonEmpty(needSuppleList)) {
			for (ApplyOcStepTwoData sd : needSuppleList) {
				for (ApplyOcStepTwoData.Property p : sd.getPropertys()) {
					if (!propertys.contains(p.getProperty())) {
						propertys.add(p.getProperty());
					}
				}
			}
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// Steps are merged in order 1, 2, 3. If two steps give the same key after their prefix is
		// stripped, the later step's value wins.
		copyWithoutPrefix(step1, params, "oc_step1_");
		copyWithoutPrefix(step2, params, "oc_step2_");
		copyWithoutPrefix(step3, params, "oc_step3_");
		// These three address strings are added after the merge, so they override any same-named
		// keys from the steps.
		params.put(
				"homeAddressStr",
				AppConfig.getInstance(this).getOpenCardValue(
						"oc_step2_user_houseAddress", ""));
		params.put(
				"companyAddressStr",
				AppConfig.getInstance(this).getOpenCardValue(
						"oc_step2_company_address", ""));
		params.put(
				"idIssueAddressStr",
				AppConfig.getInstance(this).getOpenCardValue(
						"oc_step2_user_idIssueAddress", ""));
		JSONObject data = new JSONObject();
		for (String key : params.keySet()) {
			try {
				data.put(key, params.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String dataString = data.toString();
		// The JSON text is passed through CredentialEncoder before it is returned to submitData.
		return CredentialEncoder.encode(dataString);
	}

	private void copyWithoutPrefix(HashMap<String, String> from,
			HashMap<String, String> to, String prefix) {
		Set<Map.Entry<String, String>> entrys = from.entrySet();
		for (Map.Entry<String, String> entry : entrys) {
			String oldKey = entry.getKey();
			String value = entry.getValue();
			// String.replace removes every occurrence of the prefix, not just a leading one. For
			// example, "oc_step2_email" becomes "email".
			oldKey = oldKey.replace(prefix, "");
			to.put(oldKey, value);
		}
	}

	private boolean isValidIdCard(String idCard) {
		boolean result = false;
		// Inputs shorter than 18 characters fail here with their own message, before any digit
		// parsing.
		if (idCard.length() < 18) {
			showToast("请输入正确的二代身份证号码");
			return result;
		}
		char[] chars = idCard.toCharArray();

		// weighted sum of the first digits, checked against the last character
		int calculLast = 0;
		// Every character except the last is parsed as a digit and multiplied by the weight at the
		// same index.
		for (int i = 0; i < chars.length - 1; i++) {
			int tempVal = Integer.parseInt(chars[i] + "")
					* ApplyDataDetailActivity.idCardWeights[i];
			calculLast += tempVal;
		}
		Log.i("calculLast==", calculLast + "");
		// The remainder (0–10) selects the expected check character. For example, a sum of 200
		// gives 200 % 11 = 2, so idCardCheckCodes[2] is compared case-insensitively with the last
		// character.
		int yu = calculLast % 11;
		String lastRight = ApplyDataDetailActivity.idCardCheckCodes[yu];
		String userLastStr = chars[chars.length - 1] + "";
		result = lastRight.toUpperCase().equals(userLastStr.toUpperCase());
		return result;
	}

	/**
	 * Compares against the family and emergency numbers stored by the later step, read with "" as
	 * the default.
	 */
	private boolean isSameAsContactPhone(String checkPhone) {
		String familyPhone = AppConfig.getInstance(this).getOpenCardValue(
				"oc_step2_familyPhoneNum", "");
		String emergencyPhone = AppConfig.getInstance(this).getOpenCardValue(
				"oc_step2_emergencyPhone", "");
		return checkPhone.equals(familyPhone)
				|| checkPhone.equals(emergencyPhone);
	}

	private void openNextStep() {
		Intent intent = new Intent(this, ApplyDataDetailActivity.class);
		// Passes the supplement data and list value received from the caller on to the detail step
		// unchanged.
		intent.putExtra("needSuppleData", supplementData);
		intent.putExtra("relativeList", relativeList);
		// themeId is forwarded only when positive; otherwise the next screen sees no such extra.
		if (themeId > 0) {
			intent.putExtra("themeId", themeId);
		}
		startActivity(intent);
	}

	/**
	 * Checked in screen order, so the keyboard opens on the first empty field and the rest are not
	 * examined.
	 */
	private boolean validateRequiredFields() {
		boolean result = false;
		if (nameEdit.getText().toString().equals("")) {
			Utility.showKeyboard(this, nameEdit);
			return false;
		}
		if (pinyinEdit.getText().toString().equals("")) {
			Utility.showKeyboard(this, pinyinEdit);
			return false;
		}
		if (phoneEdit.getText().toString().equals("")) {
			Utility.showKeyboard(this, phoneEdit);
			return false;
		}
		if (emailEdit.getText().toString().equals("")) {
			Utility.showKeyboard(this, emailEdit);
			return false;
		}
		if (idCardEdit.getText().toString().equals("")) {
			Utility.showKeyboard(this, idCardEdit);
			return false;
		}
		result = true;
		return result;
	}
}
