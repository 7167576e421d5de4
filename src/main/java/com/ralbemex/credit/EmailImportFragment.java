/*
 * Collects an email account and its password (or two passwords for one mail type), checks them,
 * and starts ImportingCreditCardActivity with the account packed into CardData and BillImportData
 * extras. The email domain drives the flow. Each text change maps the part from "@" onward to a
 * mail-type code through getAllSupportEmailMap(), shows or hides the second password row, and
 * stores emailType. Submission later checks emailType against BankDataManager.supportedEmailCodes.
 * In parallel, the three input hints are sent to BankDataManager, whose keyword-explain result
 * arrives on uiHandler and decides whether the question-mark button is shown. A successful
 * ImportEventData of request type 101 closes the host activity.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.adapter.EmailAutoCompleteAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.BillImportData;
import com.ralbemex.data.CardData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.ImportEventData;
import com.ralbemex.data.KeywordExpainData;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.BankDataManager;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.ImportInputItemView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class EmailImportFragment extends Fragment implements View.OnClickListener {

	private ImageView agreementCheckBox;
	private LinearLayout emailLayout;
	private AutoCompleteTextView emailInput;
	private EditText pwdEditText, singlePwdEditText;
	private TextView agreementDetailText;
	private Boolean agreementChecked = true, enabledFlag = true;
	private BankDataManager importRequest;
	private List<String> supportedEmailNames = new ArrayList<String>();
	private View clearButton;
	private ImageView explainButton;
	public static final List<String> emailTypeNames = new ArrayList<String>();
	/**
	 * -1 means the current domain is not in the support map; updatePwdVisibility and startImport
	 * overwrite it from the typed address.
	 */
	private int emailType = -1;
	private ImportInputItemView pwdItem,singlePwdItem;
	private String emailAccount, emailPassword, emailConfirmPassword;
	Pattern emailPattern = Pattern
			.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
	Bundle bundle = new Bundle();
	private List<KeywordExpainData> explains = new ArrayList<>();
	/**
	 * Holds the first explain whose keyword was found in the email hint; once set, later refreshes
	 * do not replace it, and the explain button opens its page.
	 */
	private KeywordExpainData selectedExplain;

	private void refreshExplains() {
		pwdItem.setExplains(explains);
		singlePwdItem.setExplains(explains);
		updateExplainButton();
	}
	
	/**
	 * Checks explains in list order and stops at the first keyword contained in the email hint
	 * while the email field is empty; the button is visible only in that case. A hint containing a
	 * known keyword keeps the button shown until the user types one character.
	 */
	private void updateExplainButton() {
		String hint = String.valueOf(emailInput.getHint());
		for (KeywordExpainData explain : explains) {
			//邮箱账号输入框未输入内容且提示语含关键字时显示问号，其他情况不显示问号
			if (hint.contains(explain.getKeyword()) && TextUtils.isEmpty(emailInput.getText())) {
				explainButton.setVisibility(View.VISIBLE);
				if (selectedExplain == null) {
					selectedExplain = explain;
				}
				return;
			}
		}
		explainButton.setVisibility(View.GONE);
	}

	
	private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            List<KeywordExpainData> result;
            // Message code 1048581 carries the keyword-explain list requested in reportInputHints;
            // a null or empty list is ignored, so earlier explains stay in place.
            switch (msg.what) {
                // keyword explain search result
                case 1048581:
                    result = (List<KeywordExpainData>) msg.obj;
                    if (Utility.isNonEmpty(result)) {
                        explains.clear();
                        explains.addAll(result);
						refreshExplains();
                    }
                    break;
            }
        }
    };
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Registers for the ImportEventData delivered to onEventMainThread.
    	EventBus.getDefault().register(this);
    	// The manager is given uiHandler, so the explain search started in onCreateView reports
    	// back to handleMessage.
    	importRequest = new BankDataManager(uiHandler, getActivity());
    }
    
    @Override
    public void onDetach() {
    	super.onDetach();
    	EventBus.getDefault().unregister(this);
    }
    

    /**
     * Closes the host activity only for a successful event whose request type is 101; other events
     * are ignored.
     */
    public void onEventMainThread(ImportEventData event) {
		if (event != null && event.getRequestType() == 101 && event.getSuccessFlag()) {
			getActivity().finish();
		}
	}


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_email_import, container, false);
		View confirmButton = view.findViewById(R.id.email_import_submit_btn);
		confirmButton.setOnClickListener(this);
		// Order matters. bindViews creates the views and hands supportedEmailNames to the adapter.
		// loadSupportedEmails then fills that same list object, and reportInputHints reads hints
		// from the bound views.
		bindViews(view);
        loadSupportedEmails();
        reportInputHints();
		return view;
	}

	private void bindViews(View root) {
        agreementCheckBox = (ImageView) root.findViewById(R.id.agreementCheckBox);
        root.findViewById(R.id.agreementLinear).setOnClickListener(this);
		emailLayout = (LinearLayout)root.findViewById(R.id.email_import_email);
		emailInput = (AutoCompleteTextView)root.findViewById(R.id.email_username);
		pwdItem = (ImportInputItemView)root.findViewById(R.id.pwd);
		pwdItem.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pwdEditText = pwdItem.getEditText();
		singlePwdItem = (ImportInputItemView)root.findViewById(R.id.single_pwd);
		singlePwdItem.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		singlePwdEditText = singlePwdItem.getEditText();
		clearButton = root.findViewById(R.id.clear);
		clearButton.setOnClickListener(this);
		explainButton = (ImageView)root.findViewById(R.id.explain);
		explainButton.setOnClickListener(this);
		agreementDetailText = (TextView)root.findViewById(R.id.agreement_detail);
		agreementDetailText.setOnClickListener(this);
		EmailAutoCompleteAdapter emailAdapter = new EmailAutoCompleteAdapter(getActivity(),supportedEmailNames);
		emailInput.setAdapter(emailAdapter);
		// Suggestions start after two typed characters.
		emailInput.setThreshold(2);
		emailInput.setDropDownBackgroundResource(R.color.white);
		emailInput.setDropDownVerticalOffset(10);
		emailInput.setDropDownHeight(215);
		// align the drop-down with the whole email row once it has been measured
		emailLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			public void onGlobalLayout() {
				// Removing the listener first makes this run once, on the first layout pass after
				// measuring.
				emailLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				ViewGroup.MarginLayoutParams lps = ((ViewGroup.MarginLayoutParams)emailInput.getLayoutParams());
				emailInput.setDropDownWidth(emailLayout.getMeasuredWidth());
				// Shifting left by the input's left margin lines the drop-down up with the row's
				// left edge; with a 20px margin the offset is -20.
				emailInput.setDropDownHorizontalOffset(0 - lps.leftMargin);
			}
		});
		emailInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every change, including setText("") from the clear button, so emailType
				// follows the latest text that contains "@".
				updatePwdVisibility(s.toString());
				//当前有搜索关键字置灰的问号不显示，输入搜索框内容后显示emailInput的清除按钮
				if (TextUtils.isEmpty(s)) {
					clearButton.setVisibility(View.GONE);
					updateExplainButton();
				} else {
					clearButton.setVisibility(View.VISIBLE);
					explainButton.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	/**
	 * Keeps each map key (a domain suffix beginning with "@", as startImport looks it up) whose
	 * code appears in supportedEmailCodes. The inner loop breaks after the first hit, so a key is
	 * added at most once per call. With no supported codes nothing is added.
	 */
	public void loadSupportedEmails(){
        Iterator<Map.Entry<String, Integer>> it = RalbemexMap.getAllSupportEmailMap().entrySet().iterator();
        if(BankDataManager.supportedEmailCodes.size()>=1){
            while(it.hasNext()){
            	Map.Entry<String, Integer> entry = it.next();
                for(Integer supportedToken :BankDataManager.supportedEmailCodes){
                    if(entry.getValue().equals(supportedToken)){
                        supportedEmailNames.add(entry.getKey());
                        break;
                    }
                }
            }
        }
	}
	/**
	 * Sends the three hints as one search string, each followed by "|", such as
	 * "email|password|second|", with an empty second argument.
	 */
	private void reportInputHints() {
    	StringBuilder sb = new StringBuilder();
    	sb.append(emailInput.getHint()).append("|");
    	sb.append(pwdEditText.getHint()).append("|");
    	sb.append(singlePwdEditText.getHint()).append("|");
    	String params = sb.toString();
    	importRequest.searchKeywordExplain(params, "");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
        Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.agreementLinear:
				// toggleAgreement returns the flipped value, which must be stored back because the
				// method cannot change the field itself.
				agreementChecked = toggleAgreement(agreementCheckBox, agreementChecked);
				break;
			case R.id.agreement_detail:
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(getActivity(), WebActivity.class);
				intent.putExtra("WEBPAGE_TITLE", agreementDetailText.getText());
				intent.putExtra("WEBPAGE_URL", AppConfig.getInstance(getActivity()).getServiceUrl());
				getActivity().startActivity(intent);
				break;
			case R.id.explain:
				// Does nothing until updateExplainButton has selected an explain.
				if (selectedExplain != null) {
					intent.setClass(getContext(), WebActivity.class);
					intent.putExtra("WEBPAGE_TITLE", selectedExplain.getKeyword());
					intent.putExtra("WEBPAGE_URL", selectedExplain.getUrl());
					getContext().startActivity(intent);
				}
				break;
			case R.id.clear:
				emailInput.setText("");
				break;
			case R.id.email_import_submit_btn:
				// Validation runs first because it also copies the trimmed inputs into
				// emailAccount, emailPassword and emailConfirmPassword, which startImport reads.
				if(validateInput()){
				   if(isSelectedEmailSupported()){
				        startImport();
				   }else{
				       showToast("暂不支持该类型邮箱");
				   }
				}
				break;
			default:
				break;
		}
	}
	
	public  void startImport(){
	    
	    if(emailAccount!=null&& !"".equals(emailAccount) && emailAccount.contains("@")){
	        String local = emailAccount.substring(emailAccount.indexOf("@"));
	        if(RalbemexMap.getAllSupportEmailMap().get(local)!=null){
	            emailType = RalbemexMap.getAllSupportEmailMap().get(local);
	        }
	    }
		Intent intent = new Intent(getActivity(), ImportingCreditCardActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		CardData cardData = new CardData();
		cardData.setBillid("-1");
		cardData.setMailtype("" + emailType);
		cardData.setImporttype("1");
		BillImportData cardAccountInfo = new BillImportData();
		cardAccountInfo.setImportAccount(emailAccount);
		cardAccountInfo.setImportPwd(emailPassword);
		cardAccountInfo.setImportEmailConfirmPwd(emailConfirmPassword);
		intent.putExtra("CARDINFO_KEY", cardData);
		intent.putExtra("CARDACCOUNTINFO_KEY", cardAccountInfo);//把需要的参数传递给下一个页面
		startActivity(intent);
	}

	/**
	 * Checks in this order: empty account, pattern, empty first password, agreement. Only the
	 * first failure shows a toast, and the second password is not checked. Returns true only when
	 * all pass.
	 */
	public boolean validateInput(){
	    boolean validate = false;
		emailAccount = emailInput.getText().toString().trim();
		emailPassword = pwdEditText.getText().toString().trim();
		emailConfirmPassword = singlePwdEditText.getText().toString().trim();

		if ("".equals(emailAccount)) {
			showToast("邮箱不能为空");
		} else if (!emailPattern.matcher(emailAccount).matches()) {
			showToast("请输入正确的邮箱格式");
		} else if ("".equals(emailPassword)) {
			showToast("邮箱密码不能为空");
		} else if (!agreementChecked) {
			showToast("请选择同意示例应用收取信用卡账单");
		} else {
            validate = true;
		}
		return validate;
	}

	/**
	 * Compares the emailType last set from the typed domain with each supported code, unboxing
	 * each Integer to int; -1 or an empty code list gives false. Validation has already required
	 * an "@", so the text watcher has set emailType from the current domain.
	 */
	public boolean isSelectedEmailSupported() {
		if (Utility.isNonEmpty(BankDataManager.supportedEmailCodes)) {
			for (Integer code : BankDataManager.supportedEmailCodes) {
				if (emailType == code) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sets the icon for the current state and returns its negation: called with true, it shows
	 * gx_h_icon and returns false.
	 */
	public boolean toggleAgreement(ImageView agreementCheckBox, Boolean agreementChecked) {
		if (agreementChecked) {
			agreementCheckBox.setImageResource(R.drawable.gx_h_icon);
		} else {
			agreementCheckBox.setImageResource(R.drawable.gx_q_icon);
		}
		return !agreementChecked;
	}

	/**
	 * Text without "@" returns early and leaves emailType and the rows unchanged. A known domain
	 * with code 0 shows the second password row; any other known code hides it and resets the
	 * first row's hint. An unknown domain sets emailType to -1 and leaves the rows as they were.
	 */
	public void updatePwdVisibility(String emailAddress){
	    if(emailAddress==null ||"".equals(emailAddress)||!emailAddress.contains("@")){
	        return;
	    }
	    String local = emailAddress.substring(emailAddress.indexOf("@"));
	    emailType = -1;
        if(RalbemexMap.getAllSupportEmailMap().get(local)!=null){
            emailType = RalbemexMap.getAllSupportEmailMap().get(local);
            switch (emailType) {
                case 0:
                	singlePwdItem.setVisibility(View.VISIBLE);
                    break;
                default:
                	pwdItem.setHint("输入邮箱密码");
                	singlePwdItem.setVisibility(View.GONE);
                    break;
            }
        }
	}
	

	/**
	 * Empty or null text shows nothing.
	 */
	public void showToast(String text) {
		if (!TextUtils.isEmpty(text)) {
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
		}
	}

}
