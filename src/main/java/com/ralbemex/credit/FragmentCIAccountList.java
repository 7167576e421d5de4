/*
 * Shows the user's credit-center accounts in a list fetched from the server as XML. onCreateView
 * builds the views and calls loadAccounts, whose network callback hands the parser to
 * parseAccounts. parseAccounts builds one CreditInfoAccountData per row element and posts either
 * the list or a load-error message to the handler. The handler dismisses the loading dialog first,
 * then either fills the adapter through onAccountsLoaded or swaps in an empty or network-error
 * placeholder via refreshEmptyState. Tapping a placeholder reloads, and the add button opens the
 * login screen.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.adapter.CreditAccountAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CommonalityRecord;
import com.ralbemex.data.CreditInfoAccountData;
import com.ralbemex.data.CreditRecord;
import com.ralbemex.data.LoanRecord;
import com.ralbemex.data.QueryRecord;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class FragmentCIAccountList extends Fragment implements View.OnClickListener {

	public final static SimpleDateFormat dateFormat =
			new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

	private ListView listView;
	private CreditAccountAdapter adapter;
	private ProgressDialog progressDialog;
	private List<CreditInfoAccountData> accounts;
	private TextView emptyHint;
	private View emptyView;
	private View errorView;

	/**
	 * Created with no looper argument, so it is bound to the thread that constructs the fragment;
	 * the network callbacks only post messages here, and the view changes happen on that thread.
	 * Every message dismisses the loading dialog before branching, so both a load error and a
	 * success end the spinner; other what values only dismiss it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
				// load error
				case 1048576:
					refreshEmptyState();
					break;
				// accounts loaded
				case 1048581:
					onAccountsLoaded(msg);
					break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Loading starts as soon as the views exist, and the callbacks touch listView, adapter and the
	 * placeholders set up in initViews, so initViews must run first.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_credit_info_account_list, container, false);
		initViews(view);
		loadAccounts();
		ensureQuotaSetting();
		return view;
	}

	private void initViews(View rootView) {
		TextView header = (TextView) rootView.findViewById(R.id.header_title);
		header.setText("征信中心");
		listView = (ListView) rootView.findViewById(R.id.account_list);
		adapter = new CreditAccountAdapter(getActivity());
		listView.setAdapter(adapter);
		emptyView = rootView.findViewById(R.id.opencardlist_nodata);
		emptyHint = (TextView) emptyView.findViewById(R.id.nodata_hint);
		emptyHint.setText("没有征信账号信息");
		// Both placeholders take clicks, so tapping either one retries the load (see onClick).
		emptyView.setOnClickListener(this);
		errorView = rootView.findViewById(R.id.opencardlist_neterror);
		errorView.setOnClickListener(this);

		View backIcon = rootView.findViewById(R.id.header_back);
		backIcon.setVisibility(View.GONE);

		View addButton = rootView.findViewById(R.id.add_btn);
		addButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.opencardlist_nodata:
			case R.id.opencardlist_neterror:
				// The placeholders are hidden right after the request starts, and the list stays
				// hidden until onAccountsLoaded makes it visible, so meanwhile only the loading
				// dialog shows.
				loadAccounts();
				errorView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				break;
			case R.id.add_btn:
				// requestCode 2000 travels only as an extra, because the activity is started with
				// startActivity and no result comes back to this fragment.
				intent = new Intent(getActivity(), CreditInfoLoginActivity.class);
				intent.putExtra("initAccount", false);
				intent.putExtra("requestCode", 2000);
				startActivity(intent);
				break;
		}
	}

	/**
	 * Fires the request and then creates the loading dialog, which the handler dismisses however
	 * the request ends. onError and onFailure post the same load-error message, while onSuccess
	 * parses on whatever thread the callback runs on and posts the result back.
	 */
	public void loadAccounts() {
		String url = AppConfig.getInstance(getActivity()).getQueryCreditReferenceUrl();
		HashMap<String, String> headers = CommonParams.buildCommonParams(getActivity());
		new BaseRequest.Builder()
				.setUrl(url)
				.setHeaders(headers)
				.execute(new ResultCallback<XmlHelperData>() {

					@Override
					public void onError(Request request, Exception e) {
						handler.sendEmptyMessage(1048576);
					}

					@Override
					public void onSuccess(XmlHelperData response) {
						parseAccounts(response);
					}

					@Override
					public void onFailure(String message) {
						handler.sendEmptyMessage(1048576);
					}
				});
		progressDialog = Utility.createDefaultLoadingDialog(getActivity());
	}

	/**
	 * Raises the stored credit-info status to at least 400: a stored 250 becomes 400, while 500 is
	 * left as it is.
	 */
	public void ensureQuotaSetting() {
		if (AppConfig.getInstance(getActivity()).getCreditInfoStatus() < 400) {
			AppConfig.getInstance(getActivity()).setCreditInfoStatus(400);
		}
	}

	/**
	 * Parses the XML response into credit account data and posts the list to the handler.
	 */
	public void parseAccounts(XmlHelperData xd) {
		// Any exception aborts the whole parse and is printed. The load-error message is then
		// posted, so the handler dismisses the dialog and shows a placeholder.
		try {
			XmlPullParser mParser = xd.getParser();
			int eventCode = mParser.getEventType();
			List<CreditInfoAccountData> list = new ArrayList<CreditInfoAccountData>();
			CreditInfoAccountData account = null;
			while (XmlPullParser.END_DOCUMENT != eventCode) {
				String name = mParser.getName();
				switch (eventCode) {
					case XmlPullParser.START_TAG:
						// Each row element starts a new account with four empty record objects
						// attached and adds it to the list at once, so the details elements that
						// follow fill an account that is already in the list.
						if ("row".equals(name)) {
							account = new CreditInfoAccountData();
							CreditRecord cr = new CreditRecord(getActivity());
							LoanRecord lr = new LoanRecord(getActivity());
							CommonalityRecord comr = new CommonalityRecord(getActivity());
							QueryRecord qr = new QueryRecord(getActivity());
							account.setCreditRecord(cr);
							account.setLoanRecord(lr);
							account.setCommonalityRecord(comr);
							account.setQueryRecord(qr);
							list.add(account);
							account.setReportNum(1);
							account.setAccount(mParser.getAttributeValue(null, "cloginname"));
							account.setReportId(mParser.getAttributeValue(null, "creportno"));
							// A date that fails to parse is only printed, and the account keeps no
							// update time while parsing goes on. The numeric attributes below
							// behave differently: a missing or non-numeric value there ends the
							// whole parse.
							try {
								account.setLastUpdateTime(FragmentCIReport.dateFormat.parse(mParser.getAttributeValue(null, "creportdate")));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							account.setBadPointsNum(Integer.parseInt(mParser.getAttributeValue(null, "itotaldefault")));
							account.setName(mParser.getAttributeValue(null, "crealname"));
							account.setMaritalStatus(mParser.getAttributeValue(null, "cmarstatus"));
							account.setIdCardNum(mParser.getAttributeValue(null, "cidcard"));
							account.setIdCardType(mParser.getAttributeValue(null, "cidtype"));
							// 设置几个record的条目数
							cr.setAccountNum(Integer.parseInt(mParser.getAttributeValue(null, "icreditcc")));
							cr.setCloseNum(Integer.parseInt(mParser.getAttributeValue(null, "icreditcu")));
							cr.setOverdueNum(Integer.parseInt(mParser.getAttributeValue(null, "icreditco")));
							cr.setSeriousOverdueNum(Integer.parseInt(mParser.getAttributeValue(null, "icreditcso")));
							cr.setAssuranceNum(Integer.parseInt(mParser.getAttributeValue(null, "icreditcg")));
							lr.setAccountNum(Integer.parseInt(mParser.getAttributeValue(null, "iloanc")));
							lr.setCloseNum(Integer.parseInt(mParser.getAttributeValue(null, "iloanu")));
							lr.setOverdueNum(Integer.parseInt(mParser.getAttributeValue(null, "iloano")));
							lr.setSeriousOverdueNum(Integer.parseInt(mParser.getAttributeValue(null, "iloanso")));
							lr.setAssuranceNum(Integer.parseInt(mParser.getAttributeValue(null, "iloang")));
							comr.setOwingTaxesNum(Integer.parseInt(mParser.getAttributeValue(null, "iot")));
							comr.setCivilJudgeNum(Integer.parseInt(mParser.getAttributeValue(null, "icj")));
							comr.setEnforceNum(Integer.parseInt(mParser.getAttributeValue(null, "ice")));
							comr.setAdministrativeNum(Integer.parseInt(mParser.getAttributeValue(null, "iap")));
							comr.setTelecomNum(Integer.parseInt(mParser.getAttributeValue(null, "ita")));
							qr.setPersonalNum(Integer.parseInt(mParser.getAttributeValue(null, "ipi")));
							qr.setOrganizationNum(Integer.parseInt(mParser.getAttributeValue(null, "imi")));
						} else if ("details".equals(name)) {
							// details elements belong to the most recent row; one that comes
							// before any row finds account null and ends the parse through the
							// outer catch. itype picks the record and slot that receive the value
							// attribute: 0–2 go to credit slots 0–2, 3–4 to query slots 0–1, 5–6
							// to loan slots 0–1, and 7–11 to commonality slots 0–4. For example,
							// itype 9 appends to the commonality record's third slot. Other itype
							// values are skipped, and a value is dropped when the record's detail
							// list is empty.
							int code = Integer.parseInt(mParser.getAttributeValue(null, "itype"));
							switch (code) {
								case 0:
									if (Utility.isNonEmpty(account.getCreditRecord().getRecordDetailList())) {
										account.getCreditRecord().getRecordDetailList().get(0).getDetailList().add(mParser.getAttributeValue(null, "value"));
									}
									break;
								case 1:
									if (Utility.isNonEmpty(account.getCreditRecord().getRecordDetailList())) {
										account.getCreditRecord().getRecordDetailList().get(1).getDetailList().add(mParser.getAttributeValue(null, "value"));
									}
									break;
								case 2:
									if (Utility.isNonEmpty(account.getCreditRecord().getRecordDetailList())) {
										account.getCreditRecord().getRecordDetailList().get(2).getDetailList().add(mParser.getAttributeValue(null, "value"));
									}
									break;
								case 3:
									if (Utility.isNonEmpty(account.getQueryRecord().getRecordDetailList())) {
										account.getQueryRecord().getRecordDetailList().get(0).getDetailList().add(mParser.getAttributeValue(null, "value"));
									}
									break;
								case 4:
									if (Utility.isNonEmpty(account.getQueryRecord().getRecordDetailList())) {
										account.getQueryRecord().getRecordDetailList().get(1).getDetailList().add(mParser.getAttributeValue(null, "value"));
									}
									break;
								case 5:
									if (Utility.isNonEmpty(account.getLoanRecord().getRecordDetailList())) {
										account.getLoanRecord().getRecordDetailList().get(0).getDetailList().add(mParser.getAttributeValue(null, "value"));
									}
									break;
								case 6:
									if (Utility.isNonEmpty(account.getLoanRecord().getRecordDetailList())) {
										account.getLoanRecord().getRecordDetailList().get(1).getDetailList().add(mParser.getAttributeValue(null, "value"));
									}
									break;
								case 7:
									if (Utility.isNonEmpty(account.getCommonalityRecord().getRecordDetailList())) {
										account.getCommonalityRecord().getRecordDetailList().get(0).getDetailList().add(mParser.getAttributeValue(null, "value"));
									}
									break;
								case 8:
									if (Utility.isNonEmpty(account.getCommonalityRecord().getRecordDetailList())) {
										account.getCommonalityRecord().getRecordDetailList().get(1).getDetailList().add(mParser.getAttributeValue(null, "value"));
									}
									break;
								case 9:
									if (Utility.isNonEmpty(account.getCommonalityRecord().getRecordDetailList())) {
										account.getCommonalityRecord().getRecordDetailList().get(2).getDetailList().add(mParser.getAttributeValue(null, "value"));
									}
									break;
								case 10:
									if (Utility.isNonEmpty(account.getCommonalityRecord().getRecordDetailList())) {
										account.getCommonalityRecord().getRecordDetailList().get(3).getDetailList().add(mParser.getAttributeValue(null, "value"));
									}
									break;
								case 11:
									if (Utility.isNonEmpty(account.getCommonalityRecord().getRecordDetailList())) {
										account.getCommonalityRecord().getRecordDetailList().get(4).getDetailList().add(mParser.getAttributeValue(null, "value"));
									}
									break;
							}
						}
						break;
				}
				// Only START_TAG events are examined, so text and end-tag events pass through this
				// loop untouched.
				eventCode = mParser.next();
			}
			// The list is sent even when no row appeared, and an empty list leads onAccountsLoaded
			// to show a placeholder.
			Message msg = Message.obtain();
			msg.what = 1048581;
			msg.obj = list;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1048576);
		}
	}

	private void onAccountsLoaded(Message msg) {
		// 数据已经获取
		listView.setVisibility(View.VISIBLE);
		accounts = (List<CreditInfoAccountData>) msg.obj;
		if (Utility.isNonEmpty(accounts)) {
			adapter.replaceItems(accounts);
		} else {
			refreshEmptyState();
		}
	}

	/**
	 * Chooses the placeholder by connectivity at the moment of the call: with a network the "no
	 * accounts" view shows, without one the network-error view shows; both retry on tap.
	 */
	private void refreshEmptyState() {
		listView.setVisibility(View.GONE);
		if (Utility.isNetworkAvailable(getActivity())) {
			errorView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			errorView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}
}
