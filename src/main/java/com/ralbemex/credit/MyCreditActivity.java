/*
 * Shows every bank from the bank list, with followed banks first, and lets the user toggle them in
 * one of two modes chosen by the requestType extra. With 2001, the starting selection comes from
 * the caller's bankIdList extra, and saving returns names and ids in the result intent. Otherwise
 * the '#'-joined ids saved in AppConfig are preselected (only when requestType is 0), and saving
 * writes them back and submits them to the server. focusedBanks and unfocusedBanks hold the
 * working state: loadBanks fills them, BankListAdapter reports toggles through onFocusToggled, and
 * the save paths read focusedBanks.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.adapter.BankListAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.BankInfo;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.net.ResponseCodeRequest;
import com.ralbemex.ui.XListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MyCreditActivity extends BaseActivity implements
        View.OnClickListener, BankListAdapter.OnBankFocusListener {

    TextView rightButton;

    BankListAdapter adapter;
    ProgressDialog progressDialog;

    private XListView listView;

    /**
     * Holds the focused banks followed by the unfocused ones, as built by loadBanks. Toggles made
     * after loading do not reorder it.
     */
    private List<BankInfo> displayBanks;

    List<BankInfo> focusedBanks;
    List<BankInfo> unfocusedBanks;

    private String savedBankIds;
    /**
     * 0 when the extra is missing, and 2001 selects the return-to-caller mode.
     */
    private int requestType;

    private final int selectRequestType = 2001;
    ResponseCodeRequest bankRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycredit);
        // Created and dismissed at once so the dialog object already exists when submitBankFocus
        // shows it later.
        progressDialog = Utility.createDefaultLoadingDialog(this);
        progressDialog.dismiss();
        displayBanks = new ArrayList<BankInfo>();
        AVAnalytics.onEvent(this, "进入关注银行页面");
        Intent intent = getIntent();
        requestType = intent.getIntExtra("requestType", 0);
        TextView title = (TextView) findViewById(R.id.header_title);
        findViewById(R.id.header_back).setOnClickListener(this);
        rightButton = (TextView) findViewById(R.id.header_right);
        // Only the title differs between the modes; both modes give the right button the same
        // label.
        if (requestType == selectRequestType) {
            rightButton.setText("保存");
            title.setText("选择优惠银行");
        } else {
            rightButton.setText("保存");
            title.setText("关注信用卡");
        }
        rightButton.setOnClickListener(this);
        listView = (XListView) findViewById(R.id.creditlist);
        listView.setPullRefreshEnable(false);
        adapter = new BankListAdapter(this, 1, this);
        listView.setAdapter(adapter);

        loadBanks();
    }

    private void loadBanks() {
        focusedBanks = new ArrayList<>();
        unfocusedBanks = new ArrayList<>();

        String bankId = AppConfig.getInstance(this).getAtlUserBank();
        String[] bankIds = null;
        // Stored ids are preselected only when requestType is exactly 0, so any other value except
        // 2001 starts with nothing followed. For example, "3#7" gives ids 3 and 7.
        if (!TextUtils.isEmpty(bankId) && requestType == 0) {
            bankIds = bankId.split("#");
        }

        HashMap<String, BankInfo> bankMap = RalbemexMap.getAllBankList();
        // Ids 42 and 43 are removed from the map, so they never appear in either list.
        bankMap.remove("42");
        bankMap.remove("43");

        // In select mode the caller's list replaces the starting ids, and a missing or empty list
        // leaves nothing selected.
        if (requestType == selectRequestType) {
            ArrayList<String> bankIdList = getIntent().getStringArrayListExtra("bankIdList");
            if (bankIdList != null && bankIdList.size() > 0) {
                bankIds = new String[bankIdList.size()];
                for (int i = 0; i < bankIdList.size(); i++) {
                    bankIds[i] = bankIdList.get(i);
                }
            }
        }

        // Each bank found is removed from the map, so an unknown id is skipped and a repeated id
        // such as "3#3" adds bank 3 only once. Whatever remains in the map becomes the unfocused
        // set.
        if (bankIds != null) {
            for (String id : bankIds) {
                BankInfo bank = bankMap.get(id);
                if (bank != null) {
                    focusedBanks.add(bank);
                    bankMap.remove(id);
                }
            }
        }
        unfocusedBanks.addAll(bankMap.values());
        // Flags are reset on both sides so that each bank's focus flag matches the list it starts
        // in.
        for (BankInfo bank : focusedBanks) {
            bank.setIsFocus(true);
        }
        for (BankInfo bank : unfocusedBanks) {
            bank.setIsFocus(false);
        }

        // Focused banks show the highest sort value first and the rest show the lowest first. For
        // example, sorts 5, 2, 9 become 9, 5, 2 when focused and 2, 5, 9 when not.
        Collections.sort(focusedBanks, new DescendingSortComparator());
        Collections.sort(unfocusedBanks, new AscendingSortComparator());
        displayBanks.clear();
        displayBanks.addAll(focusedBanks);
        displayBanks.addAll(unfocusedBanks);
        adapter.setBanks(displayBanks);
        setEditMode(true);
    }

    @Override
    public void onFocusToggled(BankInfo bank) {
        if (bank.getIsFocus()) {
            unfocusedBanks.remove(bank);
            focusedBanks.add(bank);
        } else {
            focusedBanks.remove(bank);
            unfocusedBanks.add(bank);
        }
    }

    /**
     * Enabling lets the adapter accept toggles and shows the save button; disabling hides the
     * button.
     */
    public void setEditMode(boolean shouldEdit) {
        adapter.setFocusEnabled(shouldEdit);
        rightButton.setVisibility(View.VISIBLE);
        if (shouldEdit) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back returns RESULT_OK without data, so the caller receives no selection.
            case R.id.header_back:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.header_right:
                // Both save paths end by finishing the activity.
                if (requestType == selectRequestType) {
                    saveSelection();
                } else {
                    persistSelection();
                }
                setResult(RESULT_OK);
                break;
        }
    }

    public void saveSelection() {
        // Example: focused banks A (id 3) and B (id 7) give bankName "A,B", bankId "3#7" and
        // bankIdList [3, 7]. An empty selection gives two empty strings and an empty list.
        StringBuilder names = new StringBuilder();
        StringBuilder ids = new StringBuilder();
        ArrayList<String> bankIds = new ArrayList<>();
        int size = focusedBanks.size();
        int last = size - 1;
        for (int i = 0; i < size; i++) {
            names.append(focusedBanks.get(i).getName());
            ids.append(focusedBanks.get(i).getId());
            bankIds.add(focusedBanks.get(i).getId());
            if (i < last) {
                names.append(",");
                ids.append("#");
            }
        }
        Intent intent = new Intent();
        intent.putExtra("bankName", names.toString());
        intent.putExtra("bankId", ids.toString());
        intent.putStringArrayListExtra("bankIdList", bankIds);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void persistSelection() {
        StringBuilder ids = new StringBuilder();
        int size = focusedBanks.size();
        int last = size - 1;
        for (int i = 0; i < size; i++) {
            ids.append(focusedBanks.get(i).getId());
            if (i < last) {
                ids.append("#");
            }
        }
        // Saved locally before the network call, so the selection is kept even when
        // submitBankFocus returns early for lack of a network.
        savedBankIds = joinBankIds(focusedBanks);
        AppConfig.getInstance(this).setAtlUserBank(savedBankIds);

        // Locks editing while the request is sent.
        rightButton.setVisibility(View.GONE);
        adapter.setFocusEnabled(false);
        submitBankFocus(savedBankIds);

        finish();
    }

    private void submitBankFocus(String bankIds) {
        // With no network, or while an earlier request is still running, nothing is sent and no
        // dialog appears.
        if (!Utility.isNetworkAvailable(this)) {
            return;
        }

        if (bankRequest != null && bankRequest.isRunning()) {
            return;
        }
        String url = AppConfig.getInstance(this).getBankFocusUrl();
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("bankId", bankIds);
        // Results arrive as messages on resultHandler.
        bankRequest = new ResponseCodeRequest(this, resultHandler, url, headers);
        bankRequest.start();

        // Recreated only if it is missing; normally the dialog from onCreate is reused.
        if (progressDialog == null) {
            progressDialog = Utility.createDefaultLoadingDialog(this);
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    private String joinBankIds(List<BankInfo> bankList) {
        // Joins the ids with '#' and no trailing separator. For example, ids 3 and 7 give "3#7",
        // one id gives "3" and an empty list gives "".
        StringBuilder builder = new StringBuilder();
        int size = bankList.size();
        int last = size - 1;
        for (int i = 0; i < size; i++) {
            builder.append(bankList.get(i).getId());
            if (i < last) {
                builder.append("#");
            }
        }
        return builder.toString();
    }

    Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The dialog is closed for every message, but only while the activity is not already
            // finishing.
            if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                progressDialog.dismiss();
            }
            // The three listed codes all end the screen with RESULT_OK, and any other code only
            // closes the dialog.
            switch (msg.what) {
                case 1048576:
                    setResult(RESULT_OK);
                    finish();
                    break;

                case 1048581:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 1048589:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog so its window is not left attached to a destroyed activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Orders by getSort() ascending and is used for the unfocused banks.
     */
    private class AscendingSortComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareSortAsc((BankInfo) o1, (BankInfo) (o2));
        }

        public int compareSortAsc(BankInfo o1, BankInfo o2) {
            int sort1 = o1.getSort();
            int sort2 = o2.getSort();
            return sort1 - sort2;
        }
    }

    /**
     * Uses the same key in reverse and is used for the followed banks.
     */
    private class DescendingSortComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareSortDesc((BankInfo) o1, (BankInfo) (o2));
        }

        public int compareSortDesc(BankInfo o1, BankInfo o2) {
            int sort1 = o1.getSort();
            int sort2 = o2.getSort();
            return sort2 - sort1;
        }
    }
}
