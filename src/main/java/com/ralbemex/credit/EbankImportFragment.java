/*
 * Collects online-banking login details for one bank, checks them and hands them to
 * ImportingCreditCardActivity. onCreate reads the bank and flag from the arguments, and
 * onCreateView wires the inputs and custom keyboards, then requests keyword explanations. Those
 * explanations arrive in dataHandler and are pushed into all four input rows. The current
 * EbankAccountType, set at start and on each tab change by selectAccountType, drives the hints,
 * the visible attribute rows, which keyboard a touch opens and which format checks validateInput
 * applies. Submit calls startImport only after validateInput passes.
 */
package com.ralbemex.credit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.BillImportData;
import com.ralbemex.data.CardData;
import com.ralbemex.data.EbankAccountType;
import com.ralbemex.data.KeywordExpainData;
import com.ralbemex.data.SupportBankData;
import com.ralbemex.filter.CardNumberFormatWatcher;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.BankDataManager;
import com.ralbemex.util.KeyboardHelper;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.CaiyiSwitchTitle;
import com.ralbemex.ui.ImportInputItemView;
import com.ralbemex.ui.ImportKeyboard;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class EbankImportFragment extends Fragment implements View.OnClickListener{

	private SupportBankData bankData;
	
	/**
	 * Null until selectAccountType runs, and it stays null if the bank lists no account types;
	 * validateInput then skips every type-specific check.
	 */
	private EbankAccountType accountType;

	private boolean fromBankList;
	
	private ImportInputItemView usernameItem;
	private ImportInputItemView pwdItem;
	private ImportInputItemView attr1Item;
	private ImportInputItemView attr2Item;

	private EditText attr1Input;
	private EditText attr2Input;

	private EditText usernameInput;
	private EditText pwdInput;
	
	private View switchView;
	private CaiyiSwitchTitle switchTitle;
	
	private KeyboardHelper usernameKeyboard;
	private KeyboardHelper pwdKeyboard;

	private KeyboardView keyboardView;
	private KeyboardView keyboardView2;

	private ImportKeyboard keyboardPanel;
	private ImportKeyboard keyboardPanel2;

	private CardNumberFormatWatcher usernameWatcher;
	
	private BankDataManager bankDataHelper;

	/**
	 * Anchored pattern for 7 to 11 digits starting with 1. For example, 13812345678 matches as 1,
	 * then 3, then 8, then eight digits for \d{4,8}.
	 */
	public Pattern mobilePattern = Pattern
			.compile("^1[3|4|5|7|8][0-9]\\d{4,8}$");
	/**
	 * Used with matches(), so the whole input must be 14 digits plus one digit or letter (15
	 * chars) or 17 digits plus one (18 chars).
	 */
	public Pattern idCardPattern = Pattern
			.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])");
	public Pattern cardNumberPattern = Pattern.compile("^[1-9]\\d{8,19}$");
	public Pattern sixDigitPattern = Pattern.compile("^\\d{6}$");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bankData = (SupportBankData) getArguments().getSerializable("SupportBankData");
		fromBankList = getArguments().getBoolean(BankListActivity.EXTRA_FROM_CARD_LIMIT, false);
		bankDataHelper = new BankDataManager(dataHandler, getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ebank_import, container, false);
		
		initViews(view);
		queryAccountTypes();
		
		return view;
	}

	private void initViews(View view) {
		view.findViewById(R.id.agreement_detail).setOnClickListener(this);
		view.findViewById(R.id.agreement_detail).setOnClickListener(this);
		switchView = view.findViewById(R.id.switch_view);
		switchTitle = (CaiyiSwitchTitle) view.findViewById(R.id.switchtitle);

		usernameItem = (ImportInputItemView) view.findViewById(R.id.username);

		pwdItem = (ImportInputItemView) view.findViewById(R.id.pwd);
		//密码不显示
		pwdItem.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);

		attr1Item = (ImportInputItemView) view.findViewById(R.id.attr1);

		attr2Item = (ImportInputItemView) view.findViewById(R.id.attr2);
		
		usernameInput = usernameItem.getEditText();
		pwdInput = pwdItem.getEditText();
		attr1Input = attr1Item.getEditText();
		attr2Input = attr2Item.getEditText();
		
		// The watcher is only built here; selectAccountType attaches or removes it for each
		// account type. The password is checked and sent as typed, so it is never grouped.
		usernameWatcher = new CardNumberFormatWatcher(usernameInput);
		
		keyboardPanel = (ImportKeyboard) view.findViewById(R.id.kb_panel);
		keyboardPanel2 = (ImportKeyboard) view.findViewById(R.id.kb_panel2);

		keyboardView = (KeyboardView) keyboardPanel.findViewById(R.id.keyboard_view);
		keyboardView2 = (KeyboardView) keyboardPanel2.findViewById(R.id.keyboard_view);
		
		// 键盘帮助类
		usernameKeyboard = new KeyboardHelper(getActivity(), getActivity(),
				usernameInput, keyboardView, keyboardPanel);
		pwdKeyboard = new KeyboardHelper(getActivity(), getActivity(),
				pwdInput, keyboardView2, keyboardPanel2);
		
		keyboardPanel.setOnDismissClickListener(new ImportKeyboard.DismissListener() {
			@Override
			public void onDismissClick() {
				usernameKeyboard.hide();
			}
		});

		keyboardPanel2.setOnDismissClickListener(new ImportKeyboard.DismissListener() {
			@Override
			public void onDismissClick() {
				pwdKeyboard.hide();
			}
		});
		
		// The switch row is hidden for a single type, and the first type is selected so hints and
		// the watcher are set before any input; an empty list leaves accountType null.
		List<EbankAccountType> accountTypes = bankData.getAccountType();
		if(Utility.isNonEmpty(accountTypes)){
			if(accountTypes.size() == 1){
				switchView.setVisibility(View.GONE);
			}else{
				switchView.setVisibility(View.VISIBLE);
			}
			setupAccountSwitch(accountTypes);
			selectAccountType(accountTypes.get(0));
		}
		view.findViewById(R.id.ebank_import_submit_btn).setOnClickListener(this);

		// Picks the keyboard from the current type's name: a name containing 身份证 gets
		// switchKeyboard(2), one containing 卡号 gets switchKeyboard(1), and any other hides the
		// custom panel and shows the system keyboard. Returning false lets the EditText still
		// handle the touch, and the input type read first is restored after the keyboard calls.
		usernameInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				int mInputType = usernameInput.getInputType();
				if(accountType== null || TextUtils.isEmpty(accountType.getAccountTypeName())) {
					return false;
				}
				if(accountType.getAccountTypeName().contains("身份证")) {
					usernameKeyboard.switchKeyboard(2);
				} else if (accountType.getAccountTypeName().contains("卡号")) {
					usernameKeyboard.switchKeyboard(1);
				} else {
					usernameKeyboard.hide();
					KeyboardHelper.showSoftInput3(getActivity(),
							usernameInput);
					return false;
				}

				// 设置为没有软键盘
				KeyboardHelper.hideSoftInput(getActivity(),
						usernameInput);
				usernameKeyboard.setEditText(usernameInput);//设置参与者
				usernameKeyboard.show();//打开键盘
				usernameInput.setInputType(mInputType);
				return false;
			}
		});
		// Losing focus hides the custom panel, and this also happens through the clearFocus call
		// on a tab change.
		usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (!b) {
					usernameKeyboard.hide();
				}
			}
		});

		pwdInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				int mInputType = pwdInput.getInputType();
				//密码输入框
				if(pwdInput.getHint().toString().contains("数字")){
					pwdKeyboard.switchKeyboard(1);
					// 设置为没有软键盘
					KeyboardHelper.hideSoftInput(getActivity(),
							pwdInput);
					pwdKeyboard.setEditText(pwdInput);//设置参与者
					pwdKeyboard.show();//打开键盘
					pwdInput.setInputType(mInputType);
				}else {
					pwdKeyboard.hide();
					KeyboardHelper.showSoftInput3(getActivity(),
							pwdInput);
					return false;
				}
				return false;
			}
		});
		pwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (!b) {
					pwdKeyboard.hide();
				}
			}
		});
	}
	
	/**
	 * Joins, for each account type, its name, password hint and any non-empty attributes with |,
	 * then drops the trailing bar. For example, name N, hint H and attribute A build N|H|A|, which
	 * is sent as N|H|A. The non-empty check guarantees at least one bar, so the substring end
	 * never goes negative.
	 */
	private void queryAccountTypes() {
		if(Utility.isNonEmpty(bankData.getAccountType())){
			StringBuilder sb = new StringBuilder();
			for(EbankAccountType account : bankData.getAccountType()){
				sb.append(account.getAccountTypeName() + "|");
				sb.append(account.getPasswordHint() + "|");
				if(!TextUtils.isEmpty(account.getAttribute1())){
					sb.append(account.getAttribute1() + "|");
				}
				if(!TextUtils.isEmpty(account.getAttribute2())){
					sb.append(account.getAttribute2() + "|");
				}
			}
			String keyword = sb.substring(0, sb.length() - 1);
			bankDataHelper.searchKeywordExplain(keyword, bankData.getBankId());
		}
	}
	
	private Handler dataHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only message 1048581 is handled; a null or empty list leaves the rows without
			// explanations.
			case 1048581:
				List<KeywordExpainData> expains = (List<KeywordExpainData>) msg.obj;
				if(Utility.isNonEmpty(expains)){
					applyKeywordExplains(expains);
				}
				break;
			default:
				break;
			}
		}
	};

	private void applyKeywordExplains(List<KeywordExpainData> expains) {
		usernameItem.setExplains(expains);
		pwdItem.setExplains(expains);
		attr1Item.setExplains(expains);
		attr2Item.setExplains(expains);
	}
	
	public void selectAccountType(EbankAccountType account){
		
		accountType = account;

		// The format watcher is attached only for names containing 卡号 and removed for all others;
		// validateInput and startImport strip whitespace before using the account.
		if(accountType.getAccountTypeName().contains("卡号")){
			usernameInput.addTextChangedListener(usernameWatcher);
		}else{
			usernameInput.removeTextChangedListener(usernameWatcher);
		}

		// An attribute row is shown only when the type names that attribute, with the name as its
		// hint; validateInput then requires a value for it.
		if(account.getAttribute1() == null || "".equals(account.getAttribute1())){
			attr1Item.setVisibility(View.GONE);
		}else{
			attr1Item.setVisibility(View.VISIBLE);
			attr1Item.setHint(account.getAttribute1());
		}	
		if(account.getAttribute2() == null || "".equals(account.getAttribute2())){
			attr2Item.setVisibility(View.GONE);
		}else{
			attr2Item.setVisibility(View.VISIBLE);
			attr2Item.setHint(account.getAttribute2());
		}
		usernameItem.setHint(account.getAccountTypeName());
		pwdItem.setHint(account.getPasswordHint());

	}
	
	private void clearInputs(){
		usernameInput.setText("");
		pwdInput.setText("");
		attr1Input.setText("");
		attr2Input.setText("");
	}
	
	private void setupAccountSwitch(final List<EbankAccountType> accountTypes){
		List<String> list = new ArrayList<String>();
		for(EbankAccountType account : accountTypes){
			list.add(account.getAccountTypeName());
		}
		switchTitle.bindTitles(list, new CaiyiSwitchTitle.OnTabSelectListener() {
			@Override
			public void onTabSelected(int index) {
				// Focus is dropped and the system keyboard hidden before switching, and inputs are
				// cleared afterwards, so values typed for one account type are never submitted
				// under another.
				usernameInput.clearFocus();
				KeyboardHelper.hideSoftInput(getActivity(), usernameInput);
				selectAccountType(accountTypes.get(index));
				clearInputs();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.agreement_detail:
			Intent intent = new Intent();
			intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(getActivity(), WebActivity.class);
			intent.putExtra("WEBPAGE_TITLE", "服务协议");
			intent.putExtra("WEBPAGE_URL", AppConfig.getInstance(getActivity()).getServiceUrl());
			getActivity().startActivity(intent);
			break;
		case R.id.ebank_import_submit_btn:
			if(validateInput()){
				startImport();
			}
			break;
		default:
			break;
		}
	}

	private void startImport() {
		// All whitespace is removed, e.g. 6222 0212 3456 becomes 622202123456, matching what
		// validateInput checked; the password and attributes go as typed.
		String user = usernameInput.getText().toString()
				.replaceAll("\\s", "");
		String pwd = pwdInput.getText().toString();
		String attr1 = attr1Input.getText().toString();
		String attr2 = attr2Input.getText().toString();
		Intent intent = new Intent(getActivity(), ImportingCreditCardActivity.class);
		intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
		CardData cardData = new CardData();
		// The bill id is set to -1 and the bank id comes from the hosted bank; the login details
		// travel separately in BillImportData.
		cardData.setBillid("-1");
		cardData.setBankid(bankData.getBankId());
		cardData.setImporttype("0");// 网银导入
		BillImportData billData = new BillImportData();
		billData.setImportAccount(user);
		billData.setImportPwd(pwd);
		billData.setImportAttribute1(attr1);
		billData.setImportAttribute2(attr2);
		// accountType is null when the bank lists no types, and then the type name is sent as
		// null.
		billData.setImportAccountType(accountType != null ? accountType.getAccountTypeName() : null);
		intent.putExtra("CARDINFO_KEY", cardData);
		intent.putExtra("CARDACCOUNTINFO_KEY", billData);
		intent.putExtra(BankListActivity.EXTRA_FROM_CARD_LIMIT, fromBankList);
		startActivity(intent);
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with one toast: non-empty account,
	 * the account's format by type name, non-empty password, six digits when pwdType is SIXNUM,
	 * then each attribute the type declares. It returns true only when all checks pass.
	 */
	public boolean validateInput() {
		boolean result=false;
		// 首先验证用户名是否合法
		String user = usernameInput.getText().toString()
						.replaceAll("\\s", "");
		String userhint = usernameInput.getHint().toString().trim();
		// An empty account names the field by its hint, e.g. hint 手机号 gives 手机号不能为空; with an empty
		// hint a generic message is used.
		if ("".equals(user)) {
			if (!"".equals(userhint))
				showToast(userhint + "不能为空");
			else
				showToast("网银账号不能为空");
			return result;
		}

		// Names containing / get no format check. A name may contain more than one keyword, and
		// the input must then pass each matching check.
		if(accountType != null && !isSlashAccountType()){
			// 验证账号是否正确
			if (accountType.getAccountTypeName().contains("身份证")) {
				if (!idCardPattern.matcher(user).matches()) {
					showToast("请输入正确的身份证号码");
					return result;
				}
			}
			if (accountType.getAccountTypeName().contains("卡号")) {
				// Card numbers are checked with the Luhn checksum from Utility.
				if (!Utility.isValidLuhn(user)) {
					showToast("请输入正确的卡号");
					return result;
				}
			}
			if (accountType.getAccountTypeName().contains("手机号")) {
				if (!mobilePattern.matcher(user).matches()) {
					showToast("请输入正确的手机号码");
					return result;
				}
			}
		}
		// 验证密码是否错误
		String pwd = pwdInput.getText().toString().trim();
		if ("".equals(pwd)) {
			showToast("密码不能为空");
			return result;
		}
		// The six-digit rule compares pwdType with the text of SmsCodeType.SIXNUM; any other
		// value, including null, skips it.
		if (accountType != null && BankDataManager.SmsCodeType.SIXNUM.toString().equals(accountType.getPwdType())) {
			if (!sixDigitPattern.matcher(pwd).matches()) {
				showToast("密码应为六位数字");
				return result;
			}
		}

		String attr1 = attr1Input.getText().toString().trim();
		if(accountType != null && !TextUtils.isEmpty(accountType.getAttribute1())){
			if(TextUtils.isEmpty(attr1)){
				showToast("请输入" + accountType.getAttribute1());
				return result;
			}
		}
		String attr2 = attr2Input.getText().toString().trim();
		if(accountType != null && !TextUtils.isEmpty(accountType.getAttribute2())){
			if(TextUtils.isEmpty(attr2)){
				showToast("请输入" + accountType.getAttribute2());
				return result;
			}
		}
		
		return true;
	}
	
	/**
	 * True when the current type's name contains /, and false when no type is selected.
	 */
	private boolean isSlashAccountType(){
		return accountType!=null? accountType.getAccountTypeName().contains("/") : false;
	}
	
	/**
	 * 显示短暂提示信息
	 * 
	 * @param msg
	 */
	public void showToast(String msg) {
		// Null or empty messages show nothing.
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}
	
}
