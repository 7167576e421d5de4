/*
 * Checks the registration form, then sends the name and ID number (each through
 * CredentialEncoder.encode), the picture code and client "0" to the register URL. validateInputs
 * fills the realName, idNumber and authCode fields that submitRegister and the success callback
 * read, so it must run first, as onClick does. Tips and the next step go through the observer that
 * the host sets. A rejected or failed request shows its reason and reloads the picture code.
 */
package com.ralbemex.credit;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CreditInfoEventData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.CreditInfoEditView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.security.crypto.codec.CredentialEncoder;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * First step of opening a credit-centre account: real name and ID number with the picture code.
 * Once the credit centre accepts them, the observer gets REGISTER with the name and ID number in
 * the deliver data, for the second step.
 */
@SuppressLint("ValidFragment")
public class FragmentCIRegisterFirst extends CIBaseFragment implements View.OnClickListener {
	/** 15 digits, or 17 digits and a check character. */
	private static final Pattern ID_NUMBER_PATTERN = Pattern.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])");

	private EditText nameEdit;
	private EditText idNumEdit;
	/**
	 * The picture-code box, which is asked to load a new code after every failed submit.
	 */
	private CreditInfoEditView authCodeView;
	private EditText authCodeEdit;
	private ProgressDialog progressDialog;

	/**
	 * Set by the latest validateInputs run and read later by the request callbacks.
	 */
	private String realName, idNumber, authCode;

	/**
	 * The host passes PageType.REGISTER_FIRST's code and sets the observer before any click can
	 * reach getObserver.
	 */
	public FragmentCIRegisterFirst(int pageId) {
		super(pageId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_credit_info_register_first, container, false);
		nameEdit = ((CreditInfoEditView) view.findViewById(R.id.name)).getEditText();
		idNumEdit = ((CreditInfoEditView) view.findViewById(R.id.id_num)).getEditText();
		authCodeView = (CreditInfoEditView) view.findViewById(R.id.register_authcode);
		authCodeEdit = authCodeView.getEditText();
		view.findViewById(R.id.submit_btn).setOnClickListener(this);
		return view;
	}

	/**
	 * Checks name, ID number and code in that order; the first problem becomes the tip.
	 */
	private boolean validateInputs() {
		// The name and ID number are trimmed, but the code below is read exactly as typed.
		realName = nameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(realName)) {
			getObserver().onTipUpdated("请输入真实姓名");
			return false;
		}
		idNumber = idNumEdit.getText().toString().trim();
		if (TextUtils.isEmpty(idNumber)) {
			getObserver().onTipUpdated("请输入身份证号码");
			return false;
		} else if (!ID_NUMBER_PATTERN.matcher(idNumber).matches()) {
			getObserver().onTipUpdated("身份证号码格式不正确");
			return false;
		}
		authCode = authCodeEdit.getText().toString();
		if (TextUtils.isEmpty(authCode)) {
			getObserver().onTipUpdated("请输入验证码");
			return false;
		}
		// An empty tip clears an earlier problem from the tip bar.
		getObserver().onTipUpdated("");
		return true;
	}

	private void submitRegister() {
		String url = AppConfig.getInstance(getActivity()).getZxRegisterUrl();
		HashMap<String, String> params = CommonParams.buildCommonParams(getActivity());
		// Only the name and ID number are encoded; the code is sent as entered.
		params.put("realname", CredentialEncoder.encode(realName));
		params.put("idcard", CredentialEncoder.encode(idNumber));
		params.put("code", authCode);
		params.put("client", "0");
		new BaseRequest.Builder().setUrl(url).setHeaders(params).execute(new ResultCallback<JSONObject>() {
			@Override
			public void onError(Request request, Exception e) {
				getObserver().onTipUpdated("请求失败");
				// Loads a new picture code for the next try, as onFailure does.
				authCodeView.loadAuthCode(CreditInfoMainActivity.AccountAction.REGISTER.toString());
			}

			@Override
			public void onSuccess(JSONObject response) {
				// every JSON reply arrives here: only "1" lets the user go on
				if (!"1".equals(Utility.getJsonString(response, "code"))) {
					// Any other code is handled like a failure, with the server's desc as the tip
					// and a new picture code.
					onFailure(Utility.getJsonString(response, "desc"));
					return;
				}
				Bundle deliverData = new Bundle();
				deliverData.putString("realName", realName);
				deliverData.putString("idNumber", idNumber);
				deliverData.putString("accountStatus", getAccountStatus());
				// The host answers REGISTER_FIRST by opening FragmentCIRegisterSecond with this
				// bundle as its arguments.
				getObserver().onEventData(new CreditInfoEventData(CreditInfoMainActivity.PageType.REGISTER_FIRST,
						FragmentCIRegisterFirst.this, CreditInfoMainActivity.FlowState.REGISTER, deliverData));
			}

			@Override
			public void onFailure(String msg) {
				getObserver().onTipUpdated(msg);
				authCodeView.loadAuthCode(CreditInfoMainActivity.AccountAction.REGISTER.toString());
			}

			@Override
			public void onStart() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
		// The dialog is created after execute is called; onStart dismisses whatever dialog this
		// field holds when it runs.
		progressDialog = Utility.createDefaultLoadingDialog(getActivity());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			// Nothing is sent unless every field passes, and validateInputs has already shown the
			// tip for the first problem.
			if (validateInputs()) {
				submitRegister();
			}
			break;
		}
	}
}
