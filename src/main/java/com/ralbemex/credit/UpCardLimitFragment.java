/*
 * Shows a credit-limit screen that lists the user's cards with a credit score header, and lets a
 * card start a bill import or open a detail screen. A refresh runs loadCardLimit, which reads the
 * device's cards from CardDao on a worker thread and, separately, requests the limit data over the
 * network. Network callbacks and BillUpdateManager progress post codes to messageHandler, which
 * applies every UI change on its own thread. The cardInfos list from the last response is shared
 * by the adapter, the sort, the click handler and the import-progress handling, so it must be
 * loaded before any import status arrives.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ralbemex.adapter.LimitCardAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.BillImportData;
import com.ralbemex.data.CardData;
import com.ralbemex.data.CardLimitData;
import com.ralbemex.database.CardDao;
import com.ralbemex.net.BillUpdateManager;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.InnerListView;
import com.ralbemex.ui.LimitCreditScoresView;
import com.ralbemex.ui.XListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class UpCardLimitFragment extends Fragment implements View.OnClickListener, LimitCardAdapter.OnCardClickListener {

    private XListView listView;
    private View netErrorView, noDataView;
    private TextView headerTitle;
    private LimitCreditScoresView creditScoresView;
    private LimitReloadReceiver receiver;
    private LimitCardAdapter adapter;
    private InnerListView footListView;
    private BillUpdateManager billImporter;
    /**
     * Cards from the last successful response, kept in sorted order; null until the first response
     * is parsed.
     */
    private List<CardLimitData.CardInfosBean> cardInfos;
    private ProgressDialog progressDialog;

    private CardDao cardDatabase;
    /**
     * Filled by the worker thread in loadCardLimit and read by onCardClick to find the local
     * record for a bill; there is no ordering between the two.
     */
    private ArrayList<CardData> cardList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both actions trigger a reload through LimitReloadReceiver; the receiver is unregistered
        // in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LIMIT_MAIN_DATA_RELOAD");
        intentFilter.addAction("CARD_LIST_DB_CHANGE");
        receiver = new LimitReloadReceiver();
        getActivity().registerReceiver(receiver, intentFilter);
        cardDatabase = CardDao.getInstance(getActivity());
        // Import progress from billImporter comes back through BillImportListener, which forwards
        // it to messageHandler.
        billImporter = new BillUpdateManager(getActivity(), new BillImportListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.upcard_limit_fragment, null);
        initViews(rootView, inflater);
        return rootView;
    }

    /**
     * The list itself has no rows: every visible part is a footer, so the inflated "header" layout
     * (score view plus the inner card list) is added as the first footer and the add-card layout
     * as the second.
     */
    private void initViews(View rootView, LayoutInflater inflater) {
        View headerView = inflater.inflate(R.layout.foot_limit_one, null);
        View footView = inflater.inflate(R.layout.foot_limit, null);
        listView = (XListView) rootView.findViewById(R.id.list_limit);
        netErrorView = rootView.findViewById(R.id.net_error);
        noDataView = rootView.findViewById(R.id.no_data);

        headerTitle = (TextView) rootView.findViewById(R.id.header_title);
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        footView.findViewById(R.id.btn_add_card).setOnClickListener(this);
        creditScoresView = (LimitCreditScoresView) headerView.findViewById(R.id.credit_scores);
        netErrorView.setOnClickListener(this);
        noDataView.setOnClickListener(this);
        footListView = (InnerListView) headerView.findViewById(R.id.list_foot);
        headerTitle.setText(R.string.card_limit);
        listView.addFooterView(headerView);
        listView.addFooterView(footView);
        // The card rows live in the inner footListView, not in listView, so adapter.setCards is
        // what updates the visible cards.
        adapter = new LimitCardAdapter(getActivity(), this);
        footListView.setAdapter(adapter);
        // An adapter with zero rows is set so the list can show its footers; getView is never
        // asked for a row because getCount is 0.
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return null;
            }
        });
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                loadCardLimit();
            }

            @Override
            public void onLoadMore() {

            }
        });
        // Starts the list's refresh state on first display; onRefresh above is where the data load
        // runs.
        listView.startRefresh();
    }


    /**
     * Starts two independent jobs: a thread that reloads cardList from the database, and the
     * network request for the screen data. Only the network result drives the UI; its outcome is
     * posted to messageHandler as either the success code carrying the body or the failure code.
     */
    private void loadCardLimit() {
        //查询设备所有卡
        new Thread(new Runnable() {
            @Override
            public void run() {
                cardList = cardDatabase.bannerSql();
                Utility.ignoreResult("UpCardLimitFragment", "所有张卡信息=" + cardList.toString());
            }
        }).start();
        //获取提额中心首页列表数据
        String url = AppConfig.getInstance(getActivity()).getRaiseQuotaIndexUrl();
        HashMap<String, String> headers = CommonParams.buildCommonParams(getActivity());
        new BaseRequest.Builder()
                .setUrl(url)
                .setHeaders(headers)
                .execute(new ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Every failure path posts the same code, which handleMessage turns into a
                        // stopped refresh, a hidden dialog and either the no-data or the net-error
                        // view.
                        Message message = new Message();
                        message.what = 1048576;
                        messageHandler.sendMessage(message);
                    }

                    @Override
                    public void onSuccess(String response) throws XmlPullParserException, IOException {
                        // An empty response posts the failure message, which stops the refresh
                        // and hides the progress dialog.
                        if (!TextUtils.isEmpty(response)) {
                            Message msg = new Message();
                            msg.what = 1048581;
                            msg.obj = response;
                            messageHandler.sendMessage(msg);
                        } else {
                            Message message = new Message();
                            message.what = 1048576;
                            messageHandler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(String result) {
                        Message message = new Message();
                        message.what = 1048576;
                        messageHandler.sendMessage(message);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The no-data and net-error views act as retry buttons: they show the progress dialog and
        // load again.
        switch (v.getId()) {
            case R.id.no_data:
            case R.id.net_error:
                showProgress();
                loadCardLimit();
                break;
            case R.id.header_back:
                getActivity().finish();
                break;
            case R.id.btn_add_card:
                Intent intent = new Intent(getActivity(), BankListActivity.class);
                // Opens the bank list with the extra flag set to true so it offers only network
                // sources.
                intent.putExtra(BankListActivity.EXTRA_ONLY_SHOW_NET, true);
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that constructed the fragment; callbacks from other threads reach the views only through it.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1048581:
                    String response = (String) msg.obj;
                    // On success both placeholder views are hidden before the body is parsed;
                    // stopping the refresh is left to handleLimitResponse.
                    noDataView.setVisibility(View.GONE);
                    netErrorView.setVisibility(View.GONE);
                    handleLimitResponse(response);
                    break;
                case 1048576:
                    listView.stopRefresh();
                    hideProgress();
                    // Network availability decides which placeholder explains the failure: with a
                    // connection the no-data view is shown, without one the net-error view.
                    if (Utility.isNetworkAvailable(getActivity())) {
                        netErrorView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        netErrorView.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                    }
                    break;
                case 100:
                    FragmentBill.BillUpdateResult res = (FragmentBill.BillUpdateResult) msg.obj;
                    if (res != null) {
                        // The status text is applied first; for codes 3, 5, -2, -9 and -10 every
                        // card is then put back to update state -1 with animation on, so a failed
                        // or ended import resets the whole list.
                        applyUpdateResult(res);
                        Utility.ignoreResult("update_carddetail", res.getMessage());
                        if (3 == res.getCode() || 5 == res.getCode() || -2 == res.getCode() || -9 == res
                                .getCode() || -10 == res.getCode()) {
                            for (int i = 0; i < cardInfos.size(); i++) {
                                cardInfos.get(i).setUpdateState(-1);
                                cardInfos.get(i).setAnimation(true);
                            }
                            adapter.setCards(cardInfos);
                        }
                        if (-10 == res.getCode()) {
                        }
                    }
                    break;
                case 101:
                    // Posted one second after status 4, so the status-100 message for the same
                    // update has already marked the card; this one resets all cards, tells other
                    // screens to refresh their card lists, then opens the detail screen.
                    String cardid = (String) msg.obj;
                    for (int i = 0; i < cardInfos.size(); i++) {
                        cardInfos.get(i).setUpdateState(-1);
                        cardInfos.get(i).setAnimation(true);
                    }
                    adapter.setCards(cardInfos);
                    getActivity().sendBroadcast(new Intent("com.ralbemex.action.BCAST_REFRESHCARDLIST"));
                    Toast.makeText(getActivity(), "更新账单成功！跳转至详情页面", Toast.LENGTH_SHORT).show();
                    Utility.ignoreResult("UpCardLimitFragment", "sendbroad+succ");
                    // If no card carries this bill id, bankid stays empty and the detail screen
                    // still opens with it; if several match, the last one wins.
                    String bankid = "";
                    for (int j = 0; j < cardInfos.size(); j++) {
                        if (cardid.equals(cardInfos.get(j).getBillId())) {
                            bankid = cardInfos.get(j).getBankId();
                        }
                    }
                    //跳转到详情页面
                    Intent i = new Intent(getActivity(), UpCardLimitDetaillActivity.class);
                    i.putExtra("BANKID", bankid);
                    i.putExtra("CARDID", cardid);
                    getActivity().startActivity(i);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Parses the body with fastjson into CardLimitData; a null result posts the failure code
     * instead. Either way the refresh and the progress dialog are stopped at the end, so the
     * dialog hides even after a parse that yields data.
     */
    private void handleLimitResponse(String response) {
        CardLimitData cardLimitData = JSON.parseObject(response, CardLimitData.class);
        if (cardLimitData != null) {
            Utility.ignoreResult("UpCardLimitFragment", "cardLimitData=" + cardLimitData.toString());
            cardInfos = cardLimitData.getCardInfos();
            // Passed the field itself; sortCardInfos copies the items out before it clears and
            // refills the same list.
            sortCardInfos(cardInfos);
            adapter.setCards(cardInfos);
            String comment = cardLimitData.getComment();
            int score = cardLimitData.getUserPoints();
            CardLimitData.CreditLevelBean creditLevelBean = cardLimitData.getCreditLevel();
            String levels = creditLevelBean.getLevel();
            String levelNames = creditLevelBean.getLevelName();

            creditScoresView.setScore(score);
            // A score of zero or below replaces the server comment with a fixed placeholder text.
            if (score <= 0) {
                comment = "暂无体验";
            }
            creditScoresView.setComment(comment);
            if (!TextUtils.isEmpty(levels) && !TextUtils.isEmpty(levelNames)) {
                // Level values and names arrive as two comma-separated strings that are split into
                // parallel lists, e.g. "1,2,3" and "A,B,C" become [1,2,3] and [A,B,C]; both must
                // be non-empty or the levels are left as they were.
                String[] levelsArr = levels.split(",");
                String[] levelNamesArr = levelNames.split(",");

                creditScoresView.setLevels(Arrays.asList(levelsArr), Arrays.asList(levelNamesArr));
            }
        } else {
            Message message = new Message();
            message.what = 1048576;
            messageHandler.sendMessage(message);
        }
        listView.stopRefresh();
        hideProgress();
    }

    /**
     * The first call only creates the dialog through Utility.createDefaultLoadingDialog; later
     * calls show the existing instance.
     */
    protected void showProgress() {
        if (!getActivity().isFinishing()) {
            if (progressDialog == null) {
                progressDialog = Utility.createDefaultLoadingDialog(getActivity());
            } else {
                progressDialog.show();
            }
        }
    }

    /**
     * Checks the activity, its finishing state and the dialog, so it can be called from any result
     * path, including before showProgress ever ran.
     */
    protected void hideProgress() {
        if (getActivity() != null && !getActivity().isFinishing()
                && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        if (billImporter != null) {
            billImporter.disconnectAll();
        }
        // Drops pending messages, including the delayed status-100 and 101 messages, so none run
        // after the fragment is gone.
        messageHandler.removeCallbacksAndMessages(null);
    }

    /*
    * 将卡信息分为两类：
    * 剩余额度与总额度都不为空且总额度不小于剩余额度的卡放到前面
    * 其余的卡放到后面
    */
    private void sortCardInfos(List<CardLimitData.CardInfosBean> cardInfos) {
        // Cards failing the test (an amount missing, or total below remaining) go last; both
        // groups keep their incoming order. E.g. total "5000" with remaining "2000" goes first,
        // total "1000" with remaining "3000" goes last, and an empty remaining goes last. A
        // non-numeric amount makes Float.parseFloat throw NumberFormatException.
        ArrayList<CardLimitData.CardInfosBean> limitBanK = new ArrayList<>();
        ArrayList<CardLimitData.CardInfosBean> limitNormalK = new ArrayList<>();
        for (CardLimitData.CardInfosBean cardInfo : cardInfos) {
            if (TextUtils.isEmpty(cardInfo.getCardSurplusMoney()) || TextUtils.isEmpty(cardInfo.getCardSumMoney()) || Float
                    .parseFloat(cardInfo.getCardSumMoney()) < Float.parseFloat(cardInfo.getCardSurplusMoney())) {
                limitBanK.add(cardInfo);
            } else {
                limitNormalK.add(cardInfo);
            }
        }
        // Clearing is only valid because the source items were already copied into the two local
        // lists, as the argument and this.cardInfos are the same list when called from
        // handleLimitResponse.
        this.cardInfos.clear();
        this.cardInfos.addAll(limitNormalK);
        this.cardInfos.addAll(limitBanK);
    }

    @Override
    public void onCardClick(CardLimitData.CardInfosBean cardInfo) {
        // The card's cardupType picks the action: "0" starts a bill import from the matching local
        // card record, "1" opens EbankImportActivity for the bank, "2" to "4" open the detail
        // screen, and any other value does nothing.
        String cardupType = cardInfo.getCardupType();
        Utility.ignoreResult("UpCardLimitFragment", "onclick=" + cardInfo.getBillId());
        Utility.ignoreResult("UpCardLimitFragment", "onclick=" + cardList);
        switch (cardupType) {
            case "0":
                // Every local card whose bill id matches starts its own import, so duplicates in
                // cardList start several imports; an empty or not yet loaded cardList shows a
                // toast instead.
                if (Utility.isNonEmpty(cardList)) {
                    for (int j = 0; j < cardList.size(); j++) {
                        CardData cardInfo1 = cardList.get(j);
                        if (cardInfo.getBillId().equals(cardInfo1.getBillid())) {
                            Utility.ignoreResult("UpCardLimitFragment", "cardInfo=" + cardInfo1.toString());
                            importBill(cardInfo1);
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "未获取到数据请到账单页面更新账单", Toast.LENGTH_SHORT).show();
                }
                break;
            case "1":
                Intent intent = new Intent(getActivity(), EbankImportActivity.class);
                intent.putExtra("bankId", cardInfo.getBankId());
                startActivity(intent);
                break;
            case "2":
            case "3":
            case "4":
                Intent i = new Intent(getActivity(), UpCardLimitDetaillActivity.class);
                i.putExtra("BANKID", cardInfo.getBankId());
                i.putExtra("CARDID", cardInfo.getBillId());
                getActivity().startActivity(i);
                break;
            default:
                break;
        }
    }

    /**
     * Needs a network connection and a stored access token, and shows a toast without starting
     * anything when either is missing. Import type "1" uses the mail-bill URL and any other type
     * the bank-bill URL, each with appId and accessToken appended as query parameters.
     */
    private void importBill(final CardData data) {
        if (!Utility.isNetworkAvailable(getActivity())) {//无网
            Toast.makeText(getActivity(), "网络异常，请重新再试！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(AppConfig.getInstance(getActivity()).getAtlToken())) {//用户未登录
            Toast.makeText(getActivity(), "用户未登录", Toast.LENGTH_SHORT).show();
            return;
        }
        final String uri;
        if ("1".equals(data.getImporttype())) {
            uri = AppConfig.getInstance(getActivity()).getMailBillWsUrl() + "?appId=" + AppConfig.getInstance(getActivity()).getAtlAppId() + "&accessToken=" +
                    AppConfig.getInstance(getActivity()).getAtlToken();
        } else {
            uri = AppConfig.getInstance(getActivity()).getBankBillWsUrl() + "?appId=" + AppConfig.getInstance(getActivity()).getAtlAppId() + "&accessToken=" +
                    AppConfig.getInstance(getActivity()).getAtlToken();
        }
        // startUpdate runs on its own thread and any exception it throws is caught there; progress
        // reaches the screen only through BillImportListener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BillImportData importData = new BillImportData();
                    billImporter.startUpdate(uri, data, importData);
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * A result whose billId matches no card in cardInfos is ignored. If several cards match, the
     * last one is updated.
     */
    private void applyUpdateResult(FragmentBill.BillUpdateResult result) {
        // Scans all cards and keeps the last index whose bill id matches.
        String billId = result.getBillId();
        int i = -1;
        for (int j = 0; j < cardInfos.size(); j++) {
            if (cardInfos.get(j).getBillId().equals(billId)) {
                i = j;
            }
        }
        if (i < 0) {
            return;
        }
        // Starts from the current text, so code -1 and any code not listed below keep the previous
        // description while still setting the update state to the code.
        String upResult = cardInfos.get(i).getUpdateStateDesc();
        switch (result.getCode()) {
            case -9:
                upResult = "终止更新账单";
                break;
            case -3:
                upResult = "开始更新账单";
                break;
            case -2:
                upResult = "更新连接异常";
                break;
            case -1:
                break;
            case 0:
                upResult = "准备更新账单";
                break;
            case 1:
                upResult = "安全验证成功";
                break;
            case 2:
                upResult = "正在解析账单";
                break;
            case 3:
                upResult = "解析账单失败";
                break;
            case 4:
                upResult = "更新账单成功";
                break;
            case 5:
                upResult = "用户密码错误";
                break;
            default:
                break;
        }
        cardInfos.get(i).setUpdateStateDesc(upResult);
        cardInfos.get(i).setUpdateState(result.getCode());
        // Turns animation off for every card on each status update; handleMessage turns it back on
        // only when it resets all cards.
        for (int j = 0; j < cardInfos.size(); j++) {
            cardInfos.get(j).setAnimation(false);
        }
        adapter.setCards(cardInfos);
    }

    /**
     * Runs on whatever thread BillUpdateManager calls it from and touches no views, only posting
     * messages. Status 4 queues the 101 message one second out and still posts the 100 message, so
     * a success updates the card's text first and navigates afterwards.
     */
    class BillImportListener implements BillUpdateManager.Callback {
        @Override
        public void onUpdateStatus(String billId, int status, String message) {
            if (4 == status) {
                Message msg = messageHandler.obtainMessage(101);
                msg.what = 101;
                msg.obj = billId;
                messageHandler.sendMessageDelayed(msg, 1000);
            }
            FragmentBill.BillUpdateResult result = new FragmentBill.BillUpdateResult();
            result.setBillId(billId);
            result.setCode(status);
            result.setMessage(message);

            Message mesg = messageHandler.obtainMessage(100);
            mesg.what = 100;
            mesg.obj = result;
            // Status -10 is posted two seconds late, so its status text and the reset of all cards
            // arrive after that pause; every other status is posted at once.
            if (-10 == status) {
                messageHandler.sendMessageDelayed(mesg, 2000);
            } else {
                messageHandler.sendMessage(mesg);
            }
        }

        @Override
        public void onDialogEvent(BillUpdateManager.DialogEvent event) {
        }

        @Override
        public void onFinished() {
        }
    }

    private class LimitReloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions restart the list's refresh state; loadCardLimit then runs once more for
            // any received intent, including one with another action.
            if (intent != null) {
                switch (intent.getAction()) {
                    case "LIMIT_MAIN_DATA_RELOAD":
                        listView.startRefresh();
                        break;
                    case "CARD_LIST_DB_CHANGE":
                        listView.startRefresh();
                        break;
                    default:
                        break;
                }
            }
            loadCardLimit();
        }
    }
}
