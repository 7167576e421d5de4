/*
 * Opens a credit-centre account from a login name, password, confirmation and mobile number with
 * its SMS code, and hands the result on through the observer. Clicks route to two paths: the code
 * button checks only the phone and calls requestSmsCode, and submit checks every field and calls
 * submitRegister. The validators copy the trimmed field text into instance fields, and the
 * requests read those fields, so each request must follow a successful validation. During a code
 * request a CountDownThread posts ticks to countDownHandler, which swaps the code button for a
 * countdown. stopCountDown and onDestroy end that thread. A successful submit posts a
 * CreditInfoEventData tagged REGISTER_SECOND.
 */
package com.ralbemex.credit;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CreditInfoEventData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.CountDownThread;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.CreditInfoEditView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.RegexPatterns;
import com.ralbemex.util.Utility;
import com.security.crypto.codec.CredentialEncoder;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Second step of opening a credit-centre account: login name, password (twice) and the mobile
 * number with its SMS code. The first step's name and ID number come in the arguments. Once the
 * account is opened, the observer gets the login name as accountId, and the flow goes on to the
 * identity questions.
 */
@SuppressLint("ValidFragment")
public class FragmentCIRegisterSecond extends CIBaseFragment implements View.OnClickListener {
	/**
	 * The credit centre's password rule: 6 to 20 letters and digits, with at least one of each.
	 * The password reset uses the same rule.
	 */
	public static final Pattern PASSWORD_PATTERN = Pattern.compile("^(?=.*[0-9])(?=.*[a-zA-Z])[0-9a-zA-Z]{6,20}$");

	private EditText usernameEdit, passwordEdit, confirmPasswordEdit, phoneEdit, smsCodeEdit;
	private TextView requestCodeButton, countDownView;
	private ProgressDialog progressDialog;
	private CountDownThread countDownThread;

	/**
	 * Read once in onCreate from the first step's arguments; both stay null when no arguments
	 * came, and submitRegister then encodes empty strings in their place.
	 */
	private String realName, idNumber;
	/**
	 * Hold the last validated values, not the live field text; set by validatePhone and
	 * validateInputs and read by the two requests.
	 */
	private String username, password, confirmPassword, phoneNum, smsCode;

	/**
	 * Ticks of the SMS countdown (what 60, arg1 the seconds left); at zero the request button
	 * comes back.
	 */
	private Handler countDownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Ticks that arrive after the fragment is detached are dropped, so a thread that
			// outlives the view never touches its widgets.
			if (msg.what == 60 && isAdded()) {
				// For example arg1 45 shows "45s"; at 0 the countdown hides and the button returns
				// with the label for asking again.
				if (msg.arg1 > 0) {
					countDownView.setText(msg.arg1 + "s");
				} else {
					countDownView.setVisibility(View.GONE);
					requestCodeButton.setVisibility(View.VISIBLE);
					requestCodeButton.setText("重新获取");
				}
			}
		}
	};

	public FragmentCIRegisterSecond(int pageId) {
		super(pageId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments realName and idNumber stay null.
		Bundle args = getArguments();
		if (args != null) {
			realName = args.getString("realName");
			idNumber = args.getString("idNumber");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_credit_info_register_second, container, false);
		// Four inputs sit inside CreditInfoEditView wrappers and are reached through getEditText;
		// the SMS code field is a plain EditText.
		usernameEdit = ((CreditInfoEditView) view.findViewById(R.id.username)).getEditText();
		passwordEdit = ((CreditInfoEditView) view.findViewById(R.id.password)).getEditText();
		confirmPasswordEdit = ((CreditInfoEditView) view.findViewById(R.id.password_confirm)).getEditText();
		phoneEdit = ((CreditInfoEditView) view.findViewById(R.id.phone_num)).getEditText();
		smsCodeEdit = (EditText) view.findViewById(R.id.register_second_authcode);
		requestCodeButton = (TextView) view.findViewById(R.id.request_authcode);
		requestCodeButton.setOnClickListener(this);
		countDownView = (TextView) view.findViewById(R.id.count_down);
		view.findViewById(R.id.submit_btn).setOnClickListener(this);
		return view;
	}

	@Override
	public void onDestroy() {
		// Stops the thread so it stops posting ticks once the fragment is gone.
		if (countDownThread != null && countDownThread.isAlive()) {
			countDownThread.stopCountDown();
		}
		// Dismisses any loading dialog so none stays on the window after the fragment is
		// destroyed.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	private boolean validatePhone() {
		// Side effect: the trimmed number is kept in phoneNum, which both requests send as
		// mobiletel.
		phoneNum = phoneEdit.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNum)) {
			getObserver().onTipUpdated("请输入手机号码");
			return false;
		} else if (!RegexPatterns.PHONE_NUMBER.matcher(phoneNum).matches()) {
			getObserver().onTipUpdated("手机号码格式不正确");
			return false;
		}
		return true;
	}

	/**
	 * Checks the fields in screen order; the first problem becomes the tip.
	 */
	private boolean validateInputs() {
		username = usernameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			getObserver().onTipUpdated("请输入登录名");
			return false;
		}
		// The password is not trimmed, so a leading or trailing space fails PASSWORD_PATTERN
		// instead of being cut off.
		password = passwordEdit.getText().toString();
		if (TextUtils.isEmpty(password)) {
			getObserver().onTipUpdated("请输入密码");
			return false;
		} else if (!PASSWORD_PATTERN.matcher(password).matches()) {
			getObserver().onTipUpdated("密码须为6-20位字母和数字的组合");
			return false;
		}
		confirmPassword = confirmPasswordEdit.getText().toString();
		if (TextUtils.isEmpty(confirmPassword)) {
			getObserver().onTipUpdated("请输入确认密码");
			return false;
		} else if (!confirmPassword.equals(password)) {
			getObserver().onTipUpdated("确认密码与密码不一致");
			return false;
		}
		if (!validatePhone()) {
			return false;
		}
		smsCode = smsCodeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(smsCode)) {
			getObserver().onTipUpdated("请输入短信验证码");
			return false;
		}
		// An empty tip clears any earlier message once every field is accepted.
		getObserver().onTipUpdated("");
		return true;
	}

	/**
	 * Asks the credit centre to text a code to the number; the countdown runs at once and stops
	 * again when the request fails.
	 */
	private void requestSmsCode() {
		String url = AppConfig.getInstance(getActivity()).getZxRegisterSmsUrl();
		HashMap<String, String> headers = CommonParams.buildCommonParams(getActivity());
		// Only the common parameters and the number are sent; the login fields play no part in
		// asking for a code.
		headers.put("mobiletel", phoneNum);
		new BaseRequest.Builder().setUrl(url).setHeaders(headers).execute(new ResultCallback<JSONObject>() {
			@Override
			public void onError(Request request, Exception e) {
				stopCountDown();
				getObserver().onTipUpdated("请求失败");
			}

			@Override
			public void onSuccess(JSONObject response) {
				// every JSON reply arrives here: a refusal stops the countdown like a failure
				if (!"1".equals(Utility.getJsonString(response, "code"))) {
					onFailure(Utility.getJsonString(response, "desc"));
					return;
				}
				getObserver().onTipUpdated("");
			}

			@Override
			public void onFailure(String msg) {
				stopCountDown();
				getObserver().onTipUpdated(msg);
			}
		});
		// Any earlier countdown is stopped first, so two threads never post ticks to the same
		// view.
		if (countDownThread != null) {
			countDownThread.stopCountDown();
		}
		// A new thread is given 120 and countDownHandler; the handler shows each arg1 it posts as
		// seconds left.
		countDownThread = new CountDownThread(120, countDownHandler);
		countDownThread.start();
		// Hiding the button blocks a second request until the countdown reaches zero or
		// stopCountDown brings it back.
		requestCodeButton.setVisibility(View.GONE);
		countDownView.setVisibility(View.VISIBLE);
	}

	/**
	 * Used by both failure paths of the code request; it stops the thread and restores the button
	 * at once, without waiting for a final tick.
	 */
	private void stopCountDown() {
		if (countDownThread != null) {
			countDownThread.stopCountDown();
		}
		countDownView.setVisibility(View.GONE);
		requestCodeButton.setVisibility(View.VISIBLE);
	}

	private void submitRegister() {
		String url = AppConfig.getInstance(getActivity()).getZxRegisterSupplyUrl();
		HashMap<String, String> headers = CommonParams.buildCommonParams(getActivity());
		// Null first-step values become "" before encoding.
		headers.put("realname", CredentialEncoder.encode(realName == null ? "" : realName));
		headers.put("idcard", CredentialEncoder.encode(idNumber == null ? "" : idNumber));
		headers.put("loginname", CredentialEncoder.encode(username));
		headers.put("password", CredentialEncoder.encode(password));
		headers.put("confirmpassword", CredentialEncoder.encode(confirmPassword));
		// The phone number and SMS code go in plain form; the name, ID number and login
		// credentials pass through CredentialEncoder.encode.
		headers.put("mobiletel", phoneNum);
		headers.put("code", smsCode);
		headers.put("client", "0");
		new BaseRequest.Builder().setUrl(url).setHeaders(headers).execute(new ResultCallback<JSONObject>() {
			@Override
			public void onError(Request request, Exception e) {
				getObserver().onTipUpdated("请求失败");
			}

			@Override
			public void onSuccess(JSONObject response) {
				// Only a code of "1" counts as success; any other value, a missing one included,
				// sends the server's desc to onFailure as the tip.
				if (!"1".equals(Utility.getJsonString(response, "code"))) {
					onFailure(Utility.getJsonString(response, "desc"));
					return;
				}
				Bundle deliverData = new Bundle();
				// This is the trimmed login name stored by validateInputs.
				deliverData.putString("accountId", username);
				deliverData.putString("accountStatus", getAccountStatus());
				getObserver().onEventData(new CreditInfoEventData(CreditInfoMainActivity.PageType.REGISTER_SECOND,
						FragmentCIRegisterSecond.this, null, deliverData));
			}

			@Override
			public void onFailure(String msg) {
				getObserver().onTipUpdated(msg);
			}

			@Override
			public void onStart() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
		// The dialog is created after execute returns and is kept in the field, so onStart and
		// onDestroy can dismiss it.
		progressDialog = Utility.createDefaultLoadingDialog(getActivity());
	}

	@Override
	public void onClick(View v) {
		// Each button checks only what its request needs: the code button checks just the phone,
		// and submit checks every field.
		switch (v.getId()) {
		case R.id.request_authcode:
			if (validatePhone()) {
				requestSmsCode();
			}
			break;
		case R.id.submit_btn:
			if (validateInputs()) {
				submitRegister();
			}
			break;
		}
	}
}
