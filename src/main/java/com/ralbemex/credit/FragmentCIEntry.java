/*
 * Decides which credit page fills the entry container: without a login it shows FragmentCIMain
 * marked as not logged in, and with a login it asks the server for the account status and picks
 * FragmentCIReport or FragmentCIMain from that status. The status request runs on first view
 * creation, when a retry layout is tapped, and on EventBus events that report a login with a
 * report or carry one of two integer codes. A failed request hides the entry container and shows
 * one of two retry layouts.
 */
package com.ralbemex.credit;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.AlertDialogHelper;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The lint suppression covers the constructor that takes an id; when the system re-creates this
 * fragment it uses the no-argument constructor, so the id is not passed again that way.
 */
@SuppressLint("ValidFragment")
public class FragmentCIEntry extends CIBaseFragment implements OnClickListener {

    private View headerView;

    /**
     * ciEntryLayout is the container whose content switchFragment replaces; noDataLayout and
     * netErrorLayout are both retry targets in onClick.
     */
    private View ciEntryLayout, noDataLayout, netErrorLayout;
    private TextView noDataHintView;
    private ProgressDialog progressDialog;
    private AlertDialogHelper reportDialog;

    /**
     * Holds the "status" string from the last successful status response; switchFragment(true)
     * reads it to choose the child page and passes it on as "accountStatus".
     */
    private String accountStatus4;
    /**
     * Read from the arguments and copied into the arguments of whichever child fragment
     * switchFragment creates.
     */
    private boolean inActivity;

    public FragmentCIEntry() {

    }

    public FragmentCIEntry(int id) {
        super(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so both onEventMainThread methods receive
        // events only while the fragment exists.
        EventBus.getDefault().register(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            inActivity = bundle.getBoolean("inActivity", false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Of the flow states, only LOGIN_HAVE_REPORT has an effect: it fetches the account status
     * again.
     */
    public void onEventMainThread(CreditInfoMainActivity.FlowState data) {
        // Events can arrive after the fragment has detached; without an activity the request and
        // transaction below would fail.
        if (getActivity() == null) {
            return;
        }
        if (CreditInfoMainActivity.FlowState.LOGIN_HAVE_REPORT == data) {
            requestAccountStatus();
            return;
        }
    }

    public void onEventMainThread(Integer what) {
        if (getActivity() == null) {
            return;
        }
        // One code fetches the status again and closes the report dialog if one exists; the other
        // shows the not-logged-in main page.
        if (1048630 == what) {
            requestAccountStatus();
            if (reportDialog != null) {
                reportDialog.dismiss();
            }
        } else if (1048631 == what) {
            switchFragment(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.credit_info_entry, container, false);
        bindViews(view);
        // A logged-out user needs no network call and goes straight to the main page with the
        // NOT_LOGIN_CLIENT status.
        if (!AppConfig.getInstance(getContext()).isLogin()) {
            switchFragment(false);
        } else {
            requestAccountStatus();
        }
        return view;
    }

    private void bindViews(View view) {
        headerView = view.findViewById(R.id.header);
        ciEntryLayout = view.findViewById(R.id.ci_entry);
        noDataLayout = view.findViewById(R.id.nodata);
        noDataHintView = (TextView) noDataLayout.findViewById(R.id.nodata_hint);
        noDataHintView.setText("获取征信信息失败，点击重试");
        noDataLayout.setOnClickListener(this);
        netErrorLayout = view.findViewById(R.id.neterror);
        netErrorLayout.setOnClickListener(this);

        view.findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) (view.findViewById(R.id.header_title))).setText("征信中心");
    }

    /**
     * Restores the entry container and hides both retry layouts before sending, so a retry starts
     * from a clean screen; the common parameters go out as request headers.
     */
    private void requestAccountStatus() {
        ciEntryLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        netErrorLayout.setVisibility(View.GONE);
        progressDialog = Utility.createDefaultLoadingDialog(getActivity());
        String url = AppConfig.getInstance(getActivity()).getQueryUserStatusUrl();
        HashMap<String, String> params = CommonParams.buildCommonParams(getActivity());

        new BaseRequest.Builder()
                .setUrl(url)
                .setHeaders(params)
                .execute(new ResultCallback<JSONObject>() {


                    @Override
                    public void onError(Request request, Exception e) {
                        showNetError();
                    }

                    @Override
                    public void onSuccess(JSONObject response) throws XmlPullParserException, IOException {
                        {

                            // Converts the org.json response into a fastjson object; a missing
                            // "status" key yields null, which matches none of the report statuses,
                            // so switchFragment then picks FragmentCIMain.
                            com.alibaba.fastjson.JSONObject data = JSON.parseObject(response.toString());
                            accountStatus4 = data.getString("status");
                            switchFragment(true);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        showNetError();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                        switchFragment(false);
                    }
                });

    }

    /**
     * Chooses between the two retry layouts by connectivity: with the network up, the failure is
     * shown as missing data, and with it down, as a network error.
     */
    private void showNetError() {// 给nodata view 设置属性
        ciEntryLayout.setVisibility(View.GONE);
        if (Utility.isNetworkAvailable(getActivity())) {
            netErrorLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            netErrorLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides this fragment's header and replaces the entry container with a child page. With an
     * account, any of five report statuses selects FragmentCIReport; any other value, null
     * included, selects FragmentCIMain. For example, a status equal to UPDATE_TODAY's string opens
     * the report page, and NOT_LOGIN_CLIENT falls to the main page.
     */
    private void switchFragment(boolean hasAccount) {
        headerView.setVisibility(View.GONE);

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putBoolean("inActivity", inActivity);
        if (hasAccount) {
            bundle.putString("accountStatus", accountStatus4);
            if (CreditInfoMainActivity.ReportStatus.ACHIEVE_REPORT.toString().equals(accountStatus4)
                    || CreditInfoMainActivity.ReportStatus.UPDATE_TODAY.toString().equals(accountStatus4)
                    || CreditInfoMainActivity.ReportStatus.UPDATE_OVERDUE.toString().equals(accountStatus4)
                    || CreditInfoMainActivity.ReportStatus.UPDATE_2_7_DAY.toString().equals(accountStatus4)
                    || CreditInfoMainActivity.ReportStatus.LONG_BEFOR_REPORT.toString().equals(accountStatus4)
                    ) {
                FragmentCIReport fragmentReport = new FragmentCIReport();
                fragmentReport.setArguments(bundle);
                fragmentTransaction
                        .replace(R.id.ci_entry, fragmentReport);
            } else {
                FragmentCIMain main = new FragmentCIMain();
                main.setArguments(bundle);
                fragmentTransaction.replace(R.id.ci_entry, main);
            }
        } else {
            bundle.putString("accountStatus", CreditInfoMainActivity.ReportStatus.NOT_LOGIN_CLIENT.toString());
            FragmentCIMain main = new FragmentCIMain();
            main.setArguments(bundle);
            fragmentTransaction.replace(R.id.ci_entry, main);
        }

        // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after the
        // activity's state has been saved, which can happen when this runs from a network
        // callback; the change may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                // The back arrow closes the hosting activity, not just this fragment.
                getActivity().finish();
                break;
            // Both retry layouts send the same status request again.
            case R.id.nodata:
            case R.id.neterror:
                requestAccountStatus();
                break;

            default:
                break;
        }
    }

}
