package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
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
import com.ralbemex.ui.DateWheelDialog;
import com.ralbemex.util.RegexPatterns;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Step 2001 of the card application: the ID card's issuing place and validity, and the home
 * address. The two places are picked through the province/city/area screens, which store the
 * chosen text under the address key; the dates come from a date wheel and are kept as
 * "yyyy-MM-dd". Values persist through AppConfig. In modify mode the page saves and returns
 * instead of moving on to the work page.
 */
public class ApplyDataDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * A first-generation (15 digits) or second-generation (17 digits and a digit or X) ID number.
	 * Only the format is checked here; the check digit is tested against idCardWeights and
	 * idCardCheckCodes.
	 */
	public static Pattern idCardPattern = RegexPatterns.ID_CARD;
	/**
	 * Weights of the first 17 digits of a second-generation ID number (GB 11643).
	 */
	public static int[] idCardWeights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/**
	 * Expected check character, indexed by the weighted sum modulo 11.
	 */
	public static String[] idCardCheckCodes = { "1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2" };

	private static final String ID_ADDRESS_KEY = "oc_step2_user_idIssueAddress";
	private static final String HOUSE_ADDRESS_KEY = "oc_step2_user_houseAddress";

	private TextView idAddressView, idStartView, idEndView, houseAddressView;
	private EditText houseDetailInput;
	private Button nextButton;
	private View progressImage;
	private ProgressDialog progressDialog;

	private ApplyOcStepTwoData supplementData;
	private boolean modifyMode = false;
	private Integer parentId;
	private int stepIndex, relativeList, themeId;
	/** The address key the area list was last requested for. */
	private String pickingAddressKey;

	/**
	 * Receives the area-list results; 9001 carries the provinces, 9002 a message. Any message
	 * first closes the loading dialog.
	 */
	private Handler areaHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 9001:
				openProvinceList((List<ApplyCardAreaIdData.DataEntity>) msg.obj);
				break;
			case 9002:
				showToast((String) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_data_two);
		addToGroupA(this);
		try {
			AVAnalytics.onEvent(this, "填写办卡资料", "详细信息");
		} catch (Exception e) {
		}
		modifyMode = getIntent().getBooleanExtra("modify", false);
		parentId = getIntent().getIntExtra("pardId", 1);
		stepIndex = getIntent().getIntExtra("index", 0);
		themeId = getIntent().getIntExtra("themeId", 0);
		relativeList = getIntent().getIntExtra("relativeList", 0);
		supplementData = (ApplyOcStepTwoData) getIntent().getSerializableExtra("needSuppleData");
		initViews();
		restoreFormData();
		focusModifiedField();
	}

	private void initViews() {
		((TextView) findViewById(R.id.header_title)).setText("详细信息");
		findViewById(R.id.header_back).setOnClickListener(this);
		TextView headerRight = (TextView) findViewById(R.id.header_right);
		headerRight.setText(getResources().getString(R.string.apply_card_step_two_exit));
		headerRight.setVisibility(View.VISIBLE);
		headerRight.setOnClickListener(this);
		progressImage = findViewById(R.id.progress_image);
		progressImage.setVisibility(View.VISIBLE);

		idAddressView = (TextView) findViewById(R.id.input_id_address);
		idStartView = (TextView) findViewById(R.id.input_id_start);
		idEndView = (TextView) findViewById(R.id.input_id_end);
		houseAddressView = (TextView) findViewById(R.id.input_house_address);
		houseDetailInput = (EditText) findViewById(R.id.input_house_detail_address);
		idAddressView.setOnClickListener(this);
		idStartView.setOnClickListener(this);
		idEndView.setOnClickListener(this);
		houseAddressView.setOnClickListener(this);
		nextButton = (Button) findViewById(R.id.bt_next);
		nextButton.setOnClickListener(this);
		if (modifyMode) {
			progressImage.setVisibility(View.GONE);
			nextButton.setText(getResources().getString(R.string.save));
		}
	}

	private void restoreFormData() {
		AppConfig config = AppConfig.getInstance(this);
		idAddressView.setText(config.getOpenCardValue(ID_ADDRESS_KEY, ""));
		idStartView.setText(config.getOpenCardValue("oc_step2_user_id_start", ""));
		idEndView.setText(config.getOpenCardValue("oc_step2_user_id_end", ""));
		houseAddressView.setText(config.getOpenCardValue(HOUSE_ADDRESS_KEY, ""));
		houseDetailInput.setText(config.getOpenCardValue("oc_step2_homeDetailAddress", ""));
	}

	/**
	 * In modify mode index 1 to 4 (issuing place, start, end, home address) opens that field.
	 */
	private void focusModifiedField() {
		if (!modifyMode || stepIndex <= 0) {
			return;
		}
		switch (stepIndex) {
		case 1:
			loadAreaList(ID_ADDRESS_KEY);
			break;
		case 2:
			showDateWheel(idStartView, true);
			break;
		case 3:
			showDateWheel(idEndView, false);
			break;
		case 4:
			houseDetailInput.requestFocus();
			loadAreaList(HOUSE_ADDRESS_KEY);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs again on return from the area screens, which store the picked place as
		// "province-city" or "province-city-area" under the address key.
		showPickedAddress(ID_ADDRESS_KEY, idAddressView);
		showPickedAddress(HOUSE_ADDRESS_KEY, houseAddressView);
	}

	private void showPickedAddress(String key, TextView view) {
		String value = AppConfig.getInstance(this).getOpenCardValue(key, "");
		int parts = value.split("-").length;
		if (parts == 2 || parts == 3) {
			view.setText(value);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.input_id_address:
			loadAreaList(ID_ADDRESS_KEY);
			break;
		case R.id.input_house_address:
			loadAreaList(HOUSE_ADDRESS_KEY);
			break;
		case R.id.input_id_start:
			showDateWheel(idStartView, true);
			break;
		case R.id.input_id_end:
			showDateWheel(idEndView, false);
			break;
		case R.id.bt_next:
			if (checkInput()) {
				saveFormData();
				if (modifyMode) {
					EventBus.getDefault().post(new Integer(parentId));
					finish();
				} else {
					AppConfig.getInstance(this).setOcStep2PageNumber(2002);
					openWorkActivity();
				}
			}
			break;
		case R.id.header_back:
			if (modifyMode) {
				EventBus.getDefault().post(new Integer(parentId));
			}
			finish();
			break;
		case R.id.header_right:
			finishGroupAActivities();
			break;
		}
	}

	/**
	 * The start date can be picked up to this year, the end date from this year on.
	 */
	private void showDateWheel(final TextView target, boolean start) {
		DateWheelDialog dialog = new DateWheelDialog(this);
		int year = Utility.getCurrentYear();
		if (start) {
			dialog.setEndYear(year);
		} else {
			dialog.setStartYear(year);
			dialog.setEndYear(year + 40);
		}
		dialog.setListener(new DateWheelDialog.OnDateSelectedListener() {
			@Override
			public void onDateSelected(String y, String month, String day) {
				target.setText(y + "-" + month + "-" + day);
			}
		});
		dialog.show();
	}

	/**
	 * Checks in screen order and stops at the first problem. The dates are zero-padded
	 * "yyyy-MM-dd", so they compare as strings.
	 */
	private boolean checkInput() {
		String start = idStartView.getText().toString();
		String end = idEndView.getText().toString();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String detail = houseDetailInput.getText().toString();
		if (TextUtils.isEmpty(idAddressView.getText())) {
			showToast("请选择身份证签发地");
		} else if (TextUtils.isEmpty(start)) {
			showToast("请选择身份证起效时间");
		} else if (TextUtils.isEmpty(end)) {
			showToast("请选择身份证截止时间");
		} else if (start.compareTo(today) > 0) {
			showToast("起效时间不能晚于当前时间");
		} else if (end.compareTo(today) < 0) {
			showToast("截止时间已过期");
		} else if (end.compareTo(start) <= 0) {
			showToast("截止时间不可以比起效时间早");
		} else if (TextUtils.isEmpty(houseAddressView.getText())) {
			showToast("请选择住宅地址");
		} else if (TextUtils.isEmpty(detail)) {
			Utility.showKeyboard(this, houseDetailInput);
		} else if (!isAddressLengthValid(detail)) {
			showToast(getResources().getString(R.string.apply_card_step_two_detail_address_warning));
			Utility.showKeyboard(this, houseDetailInput);
		} else if (Utility.countChineseChars(detail) < 3) {
			showToast(getResources().getString(R.string.apply_card_step_two_detail_address_warning_chinese));
			Utility.showKeyboard(this, houseDetailInput);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Chinese characters count double, and the total must reach 12 (six Chinese characters).
	 */
	private boolean isAddressLengthValid(String address) {
		int chinese = Utility.countChineseChars(address);
		return address.length() - chinese + chinese * 2 >= 12;
	}

	private void saveFormData() {
		AppConfig config = AppConfig.getInstance(this);
		config.setOpenCardValue(ID_ADDRESS_KEY, idAddressView.getText().toString());
		config.setOpenCardValue("oc_step2_user_id_start", idStartView.getText().toString());
		config.setOpenCardValue("oc_step2_user_id_end", idEndView.getText().toString());
		config.setOpenCardValue(HOUSE_ADDRESS_KEY, houseAddressView.getText().toString());
		config.setOpenCardValue("oc_step2_homeDetailAddress", houseDetailInput.getText().toString());
	}

	private void openWorkActivity() {
		Intent intent = new Intent(this, ApplyDataWorkActivity.class);
		intent.putExtra("needSuppleData", supplementData);
		intent.putExtra("relativeList", relativeList);
		if (themeId > 0) {
			intent.putExtra("themeId", themeId);
		}
		startActivity(intent);
	}

	/**
	 * Requests the provinces for the stored bank, as the work page does; the result opens the
	 * province list for the given address key.
	 */
	private void loadAreaList(String addressKey) {
		pickingAddressKey = addressKey;
		progressDialog = Utility.createDefaultLoadingDialog(this);
		HashMap<String, String> headers = CommonParams.buildCommonParams(this);
		headers.put("ibankid", AppConfig.getInstance(this).getOpenCardValue("oc_step2_bankid", "0"));
		headers.put("ltype", Utility.getAddressFlag(this, addressKey));
		new BaseRequest.Builder()
				.setHeaders(headers)
				.setUrl(AppConfig.getInstance(this).getApplyCreditAreaUrl())
				.execute(new ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						sendAreaMessage(9002, getResources().getString(R.string.friendly_error_toast));
					}

					@Override
					public void onSuccess(String response) throws XmlPullParserException, IOException {
						List<ApplyCardAreaIdData.DataEntity> list = new Gson().fromJson(response,
								new TypeToken<List<ApplyCardAreaIdData.DataEntity>>() {
								}.getType());
						if (list != null) {
							sendAreaMessage(9001, list);
						} else {
							sendAreaMessage(9002, getResources().getString(R.string.friendly_error_toast));
						}
					}

					@Override
					public void onFailure(String response) {
						sendAreaMessage(9002, getResources().getString(Utility.isNetworkAvailable(ApplyDataDetailActivity.this)
								? R.string.access_time_out : R.string.network_not_connected));
					}
				});
	}

	private void sendAreaMessage(int what, Object obj) {
		Message message = areaHandler.obtainMessage(what, obj);
		areaHandler.sendMessage(message);
	}

	private void openProvinceList(List<ApplyCardAreaIdData.DataEntity> list) {
		Intent intent = new Intent(this, ProvinceShowActivity.class);
		intent.putExtra("address", pickingAddressKey);
		intent.putParcelableArrayListExtra("helpLists", (ArrayList<? extends Parcelable>) list);
		startActivity(intent);
	}
}
