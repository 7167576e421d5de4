/*
 * Shows one credit report inside a fragment. The fragment takes an account status, and optionally
 * a ready-made report, from its arguments; it then either draws that report at once or downloads
 * and parses a new one. The report reply is JSON, which parseReport turns into a
 * CreditInfoAccountData holding four record groups: credit cards, loans, public records and
 * queries. showReport then fills the header fields and the four record views. An EventBus
 * subscription reacts to update events: a successful update fetches the report again, and every
 * event re-queries the account status that sets the update button's label. Failed requests switch
 * to a no-network or no-data view, and tapping either one retries.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CommonRecordData;
import com.ralbemex.data.CommonalityRecord;
import com.ralbemex.data.CreditInfoAccountData;
import com.ralbemex.data.CreditRecord;
import com.ralbemex.data.LoanRecord;
import com.ralbemex.data.QueryRecord;
import com.ralbemex.data.RecordDetail;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.CreditInfoRecordView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class FragmentCIReport extends Fragment implements View.OnClickListener {
    private View backView;
    private View contentView;
    private View noDataView;
    private TextView noDataHint;
    private View netErrorView;
    private TextView updateButton;
    private TextView reportIdText;
    private TextView reportTimeText;
    private TextView badPointsText;
    private TextView nameText;
    private TextView maritalStatusText;
    private TextView idNumText;
    private CreditInfoRecordView creditRecordView;
    private CreditInfoRecordView loanRecordView;
    private CreditInfoRecordView commonalityRecordView;
    private CreditInfoRecordView queryRecordView;
    private ProgressDialog progressDialog;
    /**
     * Text colors captured from the layout before any report is drawn, so a report with zero bad
     * points can undo the red set by an earlier report.
     */
    private ColorStateList defaultBadPointsColors;

    private String accountId;
    /**
     * Status string from the arguments, later replaced by refreshStatus; it picks the update
     * button's label and is passed on to the update screen.
     */
    private String accountStatus;
    /**
     * The report currently shown; it stays null until the arguments supply one or parseReport
     * builds one, and showReport draws nothing while it is null.
     */
    private CreditInfoAccountData accountData;
    /**
     * True when the fragment fills its own activity; only then is the back header visible, and
     * tapping it finishes that activity. Defaults to false.
     */
    private boolean inActivity;

    /**
     * One pattern serves both to parse the server's creportdate string and to print the report
     * time, so the displayed time uses the same layout the server sends: four-digit year, month,
     * day, then 24-hour time with seconds.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Routes a message whose what value matches the case below to showNetworkState on the thread
     * that created the handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1048576:
                    showNetworkState();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        //注册EventBus，用于接收状态变更消息
        EventBus.getDefault().register(this);
        // Without arguments every field keeps its default, so accountData is null and onCreateView
        // fetches the report.
        if (args != null) {
            accountId = args.getString("accountId");
            accountStatus = args.getString("accountStatus");
            accountData = (CreditInfoAccountData) args.getSerializable("accountData");
            inActivity = args.getBoolean("inActivity", false);
        }
    }

    /**
     * Unregisters to pair with the register in onCreate, so the bus keeps no reference to the
     * fragment after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消注册EventBus
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus finds this method by its onEventMainThread name and delivers UpdateStatus posts on
     * the main thread, so the method can touch views directly.
     */
    public void onEventMainThread(CreditInfoMainActivity.UpdateStatus flag) {
        //更新报告成功时重新获取报告，每次都刷新按钮状态
        if (CreditInfoMainActivity.UpdateStatus.UPDATE_ACHIEVED == flag) {
            fetchReport();
        }
        // Runs for every status, including the one that also triggered fetchReport, so the button
        // label always follows the server's latest status.
        refreshStatus();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credit_info_report, container, false);
        // Views must be bound before showReport, or any request callback, writes to them.
        initViews(view);
        // A report handed in through the arguments is drawn without a request; only its absence
        // triggers a fetch.
        if (accountData == null) {
            fetchReport();
        } else {
            showReport();
        }
        return view;
    }

    private void initViews(View view) {
        TextView title = (TextView) view.findViewById(R.id.header_title);
        title.setText("征信报告");
        backView = view.findViewById(R.id.header_back);
        backView.setOnClickListener(this);
        contentView = view.findViewById(R.id.content);
        noDataView = view.findViewById(R.id.opencardlist_nodata);
        noDataHint = (TextView) noDataView.findViewById(R.id.nodata_hint);
        noDataHint.setText("没有征信账号信息");
        noDataView.setOnClickListener(this);
        netErrorView = view.findViewById(R.id.opencardlist_neterror);
        netErrorView.setOnClickListener(this);

        updateButton = (TextView) view.findViewById(R.id.update);
        updateButton.setOnClickListener(this);
        // The label depends on accountStatus, so onCreate must already have copied it from the
        // arguments.
        updateUpdateButton();

        reportIdText = (TextView) view.findViewById(R.id.report_id);
        reportTimeText = (TextView) view.findViewById(R.id.report_time);
        badPointsText = (TextView) view.findViewById(R.id.bad_points);
        defaultBadPointsColors = badPointsText.getTextColors();
        nameText = (TextView) view.findViewById(R.id.name);
        maritalStatusText = (TextView) view.findViewById(R.id.marital_status);
        idNumText = (TextView) view.findViewById(R.id.id_num);
        creditRecordView = (CreditInfoRecordView) view.findViewById(R.id.credit_record);
        loanRecordView = (CreditInfoRecordView) view.findViewById(R.id.loan_record);
        commonalityRecordView = (CreditInfoRecordView) view.findViewById(R.id.commonality_record);
        queryRecordView = (CreditInfoRecordView) view.findViewById(R.id.query_record);
        // Content stays hidden until showReport has a report, so a failed fetch leaves only the
        // error or no-data view on screen.
        contentView.setVisibility(View.GONE);
        if (inActivity) {
            backView.setVisibility(View.VISIBLE);
        } else {
            backView.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server for the account status, sending the common parameters as headers. On success
     * it stores the reply's status field and relabels the update button; errors and failures fall
     * back to the network-state views.
     */
    private void refreshStatus() {
        String url = AppConfig.getInstance(getActivity()).getQueryUserStatusUrl();
        HashMap<String, String> params = CommonParams.buildCommonParams(getActivity());

        new BaseRequest.Builder().setUrl(url).setHeaders(params).execute(new ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, Exception e) {
                showNetworkState();
            }

            @Override
            public void onSuccess(JSONObject response) throws XmlPullParserException, IOException {
                // The callback hands over an org.json object, which is re-parsed with fastjson to
                // read the status string.
                com.alibaba.fastjson.JSONObject json = JSON.parseObject(response.toString());
                accountStatus = json.getString("status");
                updateUpdateButton();
            }

            @Override
            public void onFailure(String msg) {
                showNetworkState();
            }
        });
    }

    /**
     * Two statuses, UPDATE_2_7_DAY and UPDATE_TODAY, give the get-new-report label; every other
     * status gets the update-report label.
     */
    private void updateUpdateButton() {
        //更新报告按钮根据账号状态变化
        if (accountStatus.equals(CreditInfoMainActivity.ReportStatus.UPDATE_2_7_DAY.toString())
                || accountStatus.equals(CreditInfoMainActivity.ReportStatus.UPDATE_TODAY.toString())) {
            updateButton.setText("获取新报告");
        } else {
            updateButton.setText("更新报告");
        }
    }

    /**
     * Requests the credit report for the current session and passes a successful reply to
     * parseReport; errors and failures show the network-state views. It is public and is also
     * rerun from the retry views and after a successful update.
     */
    public void fetchReport() {
        String url = AppConfig.getInstance(getActivity()).getQueryCreditReferenceUrl();
        HashMap<String, String> params = CommonParams.buildCommonParams(getActivity());
        new BaseRequest.Builder().setUrl(url).setHeaders(params).execute(new ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, Exception e) {
                showNetworkState();
            }

            @Override
            public void onSuccess(JSONObject response) {
                parseReport(response);
            }

            @Override
            public void onFailure(String msg) {
                showNetworkState();
            }

            // Runs when the reply is back (HttpHelper), so it dismisses the dialog that was created
            // after execute() returned.
            @Override
            public void onStart() {
                super.onStart();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
        progressDialog = Utility.createDefaultLoadingDialog(getActivity());
    }

    /**
     * Reads the object under the reply's report key and builds a fresh CreditInfoAccountData, so
     * no value from a previous report carries over. The four record groups are attached before
     * they are filled, and every count arrives as a string that Integer.parseInt converts. Only
     * after all parsing has finished does it replace the field and redraw.
     */
    public void parseReport(JSONObject response) {
        com.alibaba.fastjson.JSONObject json = JSON.parseObject(Utility.getJsonString(response, "report"));
        CreditInfoAccountData accountData = new CreditInfoAccountData();
        CreditRecord creditRecord = new CreditRecord(getActivity());
        LoanRecord loanRecord = new LoanRecord(getActivity());
        CommonalityRecord commonalityRecord = new CommonalityRecord(getActivity());
        QueryRecord queryRecord = new QueryRecord(getActivity());
        accountData.setCreditRecord(creditRecord);
        accountData.setLoanRecord(loanRecord);
        accountData.setCommonalityRecord(commonalityRecord);
        accountData.setQueryRecord(queryRecord);
        accountData.setReportNum(1);
        accountData.setAccount(json.getString("cloginname"));
        accountData.setReportId(json.getString("creportno"));
        // A date string that does not match the pattern only logs the ParseException;
        // lastUpdateTime then keeps whatever the new object started with, and showReport prints an
        // empty time if that is null.
        try {
            accountData.setLastUpdateTime(dateFormat.parse(json.getString("creportdate")));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        accountData.setBadPointsNum(Integer.parseInt(json.getString("itotaldefault")));
        accountData.setName(json.getString("crealname"));
        accountData.setMaritalStatus(json.getString("cmarstatus"));
        accountData.setIdCardNum(json.getString("cidcard"));
        accountData.setIdCardType(json.getString("cidtype"));
        //处理4大类记录
        creditRecord.setAccountNum(Integer.parseInt(json.getString("icreditcc")));
        creditRecord.setCloseNum(Integer.parseInt(json.getString("icreditcu")));
        creditRecord.setOverdueNum(Integer.parseInt(json.getString("icreditco")));
        creditRecord.setSeriousOverdueNum(Integer.parseInt(json.getString("icreditcso")));
        creditRecord.setAssuranceNum(Integer.parseInt(json.getString("icreditcg")));
        loanRecord.setAccountNum(Integer.parseInt(json.getString("iloanc")));
        loanRecord.setCloseNum(Integer.parseInt(json.getString("iloanu")));
        loanRecord.setOverdueNum(Integer.parseInt(json.getString("iloano")));
        loanRecord.setSeriousOverdueNum(Integer.parseInt(json.getString("iloanso")));
        loanRecord.setAssuranceNum(Integer.parseInt(json.getString("iloang")));
        commonalityRecord.setOwingTaxesNum(Integer.parseInt(json.getString("iot")));
        commonalityRecord.setCivilJudgeNum(Integer.parseInt(json.getString("icj")));
        commonalityRecord.setEnforceNum(Integer.parseInt(json.getString("ice")));
        commonalityRecord.setAdministrativeNum(Integer.parseInt(json.getString("iap")));
        commonalityRecord.setTelecomNum(Integer.parseInt(json.getString("ita")));
        queryRecord.setPersonalNum(Integer.parseInt(json.getString("ipi")));
        queryRecord.setOrganizationNum(Integer.parseInt(json.getString("imi")));
        //details
        JSONArray array = json.getJSONArray("details");
        // Without a details array only the counts are filled in.
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                com.alibaba.fastjson.JSONObject jsonDetail = array.getJSONObject(i);
                // itype chooses a group and a slot in that group's detail list: 0 to 2 go to
                // credit card slots 0 to 2, 3 and 4 to query slots 0 and 1, 5 and 6 to loan slots
                // 0 and 1, and 7 to 11 to public record slots 0 to 4. For example, itype 8 appends
                // its value to the public record entry at index 1. Values outside 0 to 11 are
                // ignored, and a group whose detail list is empty skips the value.
                switch (Integer.parseInt(jsonDetail.getString("itype"))) {
                    case 0:
                        if (Utility.isNonEmpty(accountData.getCreditRecord().getRecordDetailList())) {
                            accountData.getCreditRecord().getRecordDetailList().get(0).getDetailList().add(jsonDetail.getString("value"));
                        }
                        break;
                    case 1:
                        if (Utility.isNonEmpty(accountData.getCreditRecord().getRecordDetailList())) {
                            accountData.getCreditRecord().getRecordDetailList().get(1).getDetailList().add(jsonDetail.getString("value"));
                        }
                        break;
                    case 2:
                        if (Utility.isNonEmpty(accountData.getCreditRecord().getRecordDetailList())) {
                            accountData.getCreditRecord().getRecordDetailList().get(2).getDetailList().add(jsonDetail.getString("value"));
                        }
                        break;
                    case 3:
                        if (Utility.isNonEmpty(accountData.getQueryRecord().getRecordDetailList())) {
                            accountData.getQueryRecord().getRecordDetailList().get(0).getDetailList().add(jsonDetail.getString("value"));
                        }
                        break;
                    case 4:
                        if (Utility.isNonEmpty(accountData.getQueryRecord().getRecordDetailList())) {
                            accountData.getQueryRecord().getRecordDetailList().get(1).getDetailList().add(jsonDetail.getString("value"));
                        }
                        break;
                    case 5:
                        if (Utility.isNonEmpty(accountData.getLoanRecord().getRecordDetailList())) {
                            accountData.getLoanRecord().getRecordDetailList().get(0).getDetailList().add(jsonDetail.getString("value"));
                        }
                        break;
                    case 6:
                        if (Utility.isNonEmpty(accountData.getLoanRecord().getRecordDetailList())) {
                            accountData.getLoanRecord().getRecordDetailList().get(1).getDetailList().add(jsonDetail.getString("value"));
                        }
                        break;
                    case 7:
                        if (Utility.isNonEmpty(accountData.getCommonalityRecord().getRecordDetailList())) {
                            accountData.getCommonalityRecord().getRecordDetailList().get(0).getDetailList().add(jsonDetail.getString("value"));
                        }
                        break;
                    case 8:
                        if (Utility.isNonEmpty(accountData.getCommonalityRecord().getRecordDetailList())) {
                            accountData.getCommonalityRecord().getRecordDetailList().get(1).getDetailList().add(jsonDetail.getString("value"));
                        }
                        break;
                    case 9:
                        if (Utility.isNonEmpty(accountData.getCommonalityRecord().getRecordDetailList())) {
                            accountData.getCommonalityRecord().getRecordDetailList().get(2).getDetailList().add(jsonDetail.getString("value"));
                        }
                        break;
                    case 10:
                        if (Utility.isNonEmpty(accountData.getCommonalityRecord().getRecordDetailList())) {
                            accountData.getCommonalityRecord().getRecordDetailList().get(3).getDetailList().add(jsonDetail.getString("value"));
                        }
                        break;
                    case 11:
                        if (Utility.isNonEmpty(accountData.getCommonalityRecord().getRecordDetailList())) {
                            accountData.getCommonalityRecord().getRecordDetailList().get(4).getDetailList().add(jsonDetail.getString("value"));
                        }
                        break;
                }
            }
        }
        // Assigned only at the end, so the field never holds a half-filled report.
        this.accountData = accountData;
        showReport();
    }

    /**
     * Fills the header and the four record views from accountData. It returns early while
     * accountData is null, leaving the content hidden.
     */
    private void showReport() {
        if (accountData == null)
            return;
        contentView.setVisibility(View.VISIBLE);
        reportIdText.setText(accountData.getReportId());
        reportTimeText.setText(accountData.getLastUpdateTime() != null ? dateFormat.format(accountData.getLastUpdateTime()) : "");
        // A count of 3 becomes the text 3条违约记录 and turns the text red; a count of 0 restores the
        // colors saved in initViews.
        badPointsText.setText(accountData.getBadPointsNum() + "条违约记录");
        if (accountData.getBadPointsNum() > 0) {
            badPointsText.setTextColor(getResources().getColor(R.color.credit_red));
        } else {
            badPointsText.setTextColor(defaultBadPointsColors);
        }
        nameText.setText(accountData.getName());
        maritalStatusText.setText(accountData.getMaritalStatus());
        idNumText.setText(accountData.getIdCardNum());
        // A group absent from the report hides its view instead of binding empty data into it.
        CreditRecord creditRecord = accountData.getCreditRecord();
        if (creditRecord != null) {
            bindRecordView("信用卡记录", creditRecord.getRecordDataList(), creditRecord.getRecordDetailList(), creditRecordView);
        } else {
            creditRecordView.setVisibility(View.GONE);
        }
        LoanRecord loanRecord = accountData.getLoanRecord();
        if (loanRecord != null) {
            bindRecordView("贷款记录", loanRecord.getRecordDataList(), loanRecord.getRecordDetailList(), loanRecordView);
        } else {
            loanRecordView.setVisibility(View.GONE);
        }
        CommonalityRecord commonalityRecord = accountData.getCommonalityRecord();
        if (commonalityRecord != null) {
            bindRecordView("公共记录", commonalityRecord.getRecordDataList(), commonalityRecord.getRecordDetailList(), commonalityRecordView);
        } else {
            commonalityRecordView.setVisibility(View.GONE);
        }
        QueryRecord queryRecord = accountData.getQueryRecord();
        if (queryRecord != null) {
            bindRecordView("查询记录", queryRecord.getRecordDataList(), queryRecord.getRecordDetailList(), queryRecordView);
        } else {
            queryRecordView.setVisibility(View.GONE);
        }
    }

    /**
     * Pushes the title, the summary rows and the detail lists into one record view, in that order.
     */
    private void bindRecordView(String title, List<CommonRecordData> records, List<RecordDetail> detailList, CreditInfoRecordView recordView) {
        recordView.setTitle(title);
        recordView.setRecordDataList(records);
        recordView.setDetailData(detailList);
    }

    /**
     * Chooses which failure view to show. With a working connection the failure is treated as no
     * data; without one the no-network view appears. Afterwards only one of the two is visible.
     */
    private void showNetworkState() {
        if (Utility.isNetworkAvailable(getActivity())) {
            netErrorView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            netErrorView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Finishes the host activity; this view is visible only when inActivity is true.
            case R.id.header_back:
                getActivity().finish();
                break;
            case R.id.add_btn:
                Intent logIntent = new Intent(getActivity(), CreditInfoLoginActivity.class);
                logIntent.putExtra("initAccount", false);
                startActivity(logIntent);
                break;
            // Passes the status this fragment last saw, so the update screen starts from the same
            // state.
            case R.id.update:
                Intent updateIntent = new Intent(getActivity(), CreditInfoUpdateActivity.class);
                updateIntent.putExtra("accountStatus", accountStatus);
                startActivity(updateIntent);
                break;
            // Both failure views act as retry buttons: fetchReport starts the request, then both
            // views are hidden so the loading dialog shows alone until a callback picks a view
            // again.
            case R.id.opencardlist_nodata:
            case R.id.opencardlist_neterror:
                fetchReport();
                netErrorView.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                break;
        }
    }
}
