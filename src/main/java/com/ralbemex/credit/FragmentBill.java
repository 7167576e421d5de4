/*
 * Shows one credit card's detail screen: a summary header, a pinned-header expandable list of bill
 * records, a repayment popup and an options menu. fetchCardInfo loads the card and loadBills loads
 * its bills over the network, and both post Messages to the shared handler, which updates views on
 * the main thread and chains further work. A card result can trigger loadBills through updateCard,
 * and can start a pending refresh. A manual refresh runs BillUpdateManager.startUpdate on a
 * background thread, and ImportListener sends its status codes back through the same handler.
 * newInstance must create the fragment, because it stores the card argument and sets the static
 * listener that receives import, payment and error events.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbemex.adapter.BillListAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.BillImportData;
import com.ralbemex.data.CardData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.NewBillData;
import com.ralbemex.net.BillUpdateManager;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.PinnedHeaderExpandableListView;
import com.ralbemex.ui.MoreOptionMenu2;
import com.ralbemex.ui.RepaymentPopup;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Also acts as the click handler for the header views bound in bindViews and as the selection
 * callback for the options menu built in onCreateView.
 */
public class FragmentBill extends Fragment implements View.OnClickListener,
        MoreOptionMenu2.OptionSelectListener {

    private CardData cardData;
    /**
     * Static, so each newInstance call replaces the listener for every FragmentBill, not just the
     * one being created.
     */
    public static BillActionListener listener;
    private RepaymentPopup payPopup;

    private Button repayButton;
    private ImageView updateButton;
    private ProgressBar updateProgress;

    private TextView bankNameView;
    private TextView repayValueView;
    private TextView repayMinValueView;
    private TextView payDateView;
    private TextView billDateView;
    private TextView limitValueView;
    private TextView integrationView;
    private View moreView;
    private MoreOptionMenu2 menuPopup;
    private BillUpdateManager importer;
    private TextView upInfoView;

    /**
     * Set from outside through setPendingRefresh and used once, after the next card result reaches
     * the handler, which clears it and starts refreshBill.
     */
    private boolean pendingRefresh=false;
    /**
     * Starts true. While it is false, each card result also reloads bills through updateCard and
     * broadcasts a card-list refresh. Every assignment in this class sets it to false, so once
     * cleared it stays cleared.
     */
    private boolean cardChanged=true;

    /**
     * loadingDialog covers the first load and is dismissed when the handler receives any message.
     * refreshDialog is the one used by showLoading for later refetches, and hideLoading dismisses
     * both.
     */
    private ProgressDialog loadingDialog, refreshDialog;
    private PinnedHeaderExpandableListView billList;
    private BillListAdapter billAdapter;
    private ArrayList<NewBillData> billDataList;

    private int colorIndex;//colorIndex范围1-6
    /**
     * Indexed with colorIndex - 1, so skin id 1 picks card_detail_color_one at index 0 and skin id
     * 6 picks the sixth entry.
     */
    private int[] cardColors= {R.color.card_detail_color_one,R.color.card_detail_color_two,
            R.color.card_detail_color_three,R.color.card_detail_color_four,R.color.card_detail_color_five,
            R.color.card_detail_color_six};
    private View billHeaderView;
    private TextView endDateView;
    private View noBillView,billContentView;

    private View rootView;

    public interface BillActionListener{
        void onImport();
        void onWeChatPay(CardData card);
        void onError();
    }

    /**
     * The card goes into the arguments Bundle under CARDINFO_KEY so onCreate can read it back. The
     * listener is stored statically rather than in the Bundle.
     */
    public static final FragmentBill newInstance(CardData info, BillActionListener l) {
        listener = l;
        FragmentBill bill = new FragmentBill();
        Bundle args = new Bundle();
        args.putParcelable("CARDINFO_KEY", info);
        bill.setArguments(args);
        return bill;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        billDataList=new ArrayList<>();
        // Reads back the parcelable stored by newInstance. Everything later, including bindViews
        // and fetchCardInfo, assumes this card is present.
        cardData = getArguments().getParcelable("CARDINFO_KEY");
        // The importer reports update progress to ImportListener, which forwards it to the handler
        // as messages.
        importer = new BillUpdateManager(getActivity(), new ImportListener());
        // Read once per creation. bindViews uses it to choose the background color.
        colorIndex=AppConfig.getInstance(getActivity()).getBillSkinId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bill, null);
        billList = (PinnedHeaderExpandableListView) rootView.findViewById(R.id.fragment_bill_list);
        billList.setFocusable(false);
        // Created only once per fragment instance, so a recreated view reuses the same dialog. It
        // stays up until the first handler message or a hideLoading call.
        if (null == loadingDialog) {
            loadingDialog = Utility.createDefaultLoadingDialog(getActivity());
            loadingDialog.setCancelable(true);
        }
        loadingDialog.show();
        // 不显示分组指示图标
        billList.setGroupIndicator(null);
        billAdapter = new BillListAdapter(getActivity(), billList);
        billList.setAdapter(billAdapter);
        // Expanding and collapsing are done here by hand, and returning true consumes the click so
        // the list does not toggle the group a second time.
        billList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                if (billList.isGroupExpanded(i)) {
                    billList.collapseGroup(i);
                } else {
                    billList.expandGroup(i);
                }
                return true;
            }
        });

        bindViews(rootView);
        // The fetch is asynchronous. The card from the arguments is shown straight away and
        // replaced when the fetched card reaches the handler.
        fetchCardInfo(cardData.getBillid());
        if (cardData != null) {
            showCardInfo(cardData);
        }
        // The order of these labels fixes the positions that onOptionSelected handles: 0, 1 and 2.
        String[] names = {"卡信息", "银行服务", "银行网点"};
        int[] icons = {R.drawable.icon_message,
                R.drawable.ic_service, R.drawable.ic_map};

        menuPopup = new MoreOptionMenu2(getActivity(),
                names, icons, this);
        payPopup = new RepaymentPopup(getActivity(), new PayPopupListener());
        // Must run after payPopup is assigned, because showRepayPopup does nothing while the popup
        // is null. It seeds the popup with the card's amount due, bill id and paid flag.
        showRepayPopup();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. When a started activity returns 102, the card is
        // refetched with cardChanged cleared, so the handler also reloads bills and broadcasts a
        // card-list refresh.
        if (resultCode == 102) {
            showLoading();
            cardChanged = false;
            fetchCardInfo(cardData.getBillid());
        }
    }

    /**
     * Every clickable view here gets this fragment as its listener, and onClick tells them apart
     * by view id.
     */
    private void bindViews(View view) {
        bankNameView = (TextView) view.findViewById(R.id.carddetail_bank_name);
        repayValueView = (TextView) view.findViewById(R.id.carddetail_account_repayvalue);
        repayMinValueView = (TextView) view.findViewById(R.id.carddetail_account_repayminvalue);
        payDateView = (TextView) view.findViewById(R.id.carddetail_account_paydate);
        billDateView = (TextView) view.findViewById(R.id.carddetail_account_billdate);
        limitValueView = (TextView) view.findViewById(R.id.carddetail_account_limitvalue);
        integrationView = (TextView) view.findViewById(R.id.carddetail_account_integrationvalue);
        moreView = view.findViewById(R.id.carddetail_more);
        moreView.setOnClickListener(this);
        View backView=view.findViewById(R.id.carddetail_back);
        backView.setOnClickListener(this);

        updateButton = (ImageView) view.findViewById(R.id.carddetail_updata);
        updateButton.setOnClickListener(this);
        updateProgress = (ProgressBar) view.findViewById(R.id.card_item_update_progress);

        view.findViewById(R.id.ll_edu).setOnClickListener(this);
        View lla=view.findViewById(R.id.ll_bill_day);
        View llb=view.findViewById(R.id.ll_back_day);
        lla.setOnClickListener(this);
        llb.setOnClickListener(this);
        view.findViewById(R.id.ll_jifen).setOnClickListener(this);
        upInfoView = (TextView) view.findViewById(R.id.tv_up_info);
        upInfoView.setVisibility(View.INVISIBLE);
        updateProgress = (ProgressBar) view.findViewById(R.id.card_item_update_progress);
        repayButton = (Button) view.findViewById(R.id.btn_back_money_right);
        repayButton.setOnClickListener(this);

        View bgRoot=view.findViewById(R.id.ll_bg_root);
        // colorIndex comes from the stored skin id, and the skin background is applied to the root
        // layout.
        bgRoot.setBackgroundColor(getResources().getColor(cardColors[colorIndex-1]));

        noBillView = view.findViewById(R.id.no_bill_data);
        billContentView = view.findViewById(R.id.id_stickynavlayout_viewpager);
        noBillView.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
    }

    /**
     * Fills the summary header from a card. An empty balance shows "--". Bill and payment dates
     * are expected as dotted strings: for "12.05" the second piece, "05", is shown with a day
     * suffix. An empty value, or one with no dot, shows "--".
     */
    private void showCardInfo(CardData cardData) {
        if (cardData != null) {
            bankNameView.setText(RalbemexMap.getBankNameById(cardData.getBankid()) + " " + cardData.getCard4num());
            repayValueView.setText(cardData.getShouldpayment());
            updateRepayButton(cardData);
            repayMinValueView.setText(cardData.getMinshouldpayment());
            if (TextUtils.isEmpty(cardData.getBalance())) {
                limitValueView.setText("--");
            } else {
                limitValueView.setText(cardData.getBalance());
            }
            if (TextUtils.isEmpty(cardData.getBilldate()) || !cardData.getBilldate().contains(".")) {
                billDateView.setText("--");
            } else {
                // split takes a regular expression, so the dot is escaped to match a literal dot.
                String[] dates = cardData.getBilldate().split("\\.");
                billDateView.setText(dates[1] + "日");
            }
            if (TextUtils.isEmpty(cardData.getPaymentdate()) || !cardData.getPaymentdate().contains(".")) {
                payDateView.setText("--");
            } else {
                String[] dates = cardData.getPaymentdate().split("\\.");
                payDateView.setText(dates[1] + "日");
            }
            integrationView.setText(cardData.getIntegration());
        }

    }

    /**
     * The repay-now label appears only when the amount due parses above zero and the repayment
     * flag is exactly "0". For example, "1200.50" with "0" shows repay now, while "1200.50" with
     * "1" shows the paid-off label. A null or non-numeric amount throws, the exception is
     * swallowed, and the button text is left as it was.
     */
    private void updateRepayButton(CardData cardData) {
        try {
            if (Float.valueOf(cardData.getShouldpayment()) > 0 && "0".equals(cardData.getRepayment())) {
                repayButton.setText("立即还款");
            } else {
                repayButton.setText("已还清");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Swaps in the new card, starts the asynchronous bill load for its bill id and redraws the
     * header. A null card is ignored.
     */
    public void updateCard(CardData data) {
        if (data != null) {
            this.cardData = data;
            loadBills();
            showCardInfo(data);
            Utility.ignoreResult("fragment bill","fragment bill");
        }
    }

    /**
     * For cards with import type "1" whose supportebank is "1", an extra list header is built: an
     * import button plus a collapsible area. Then the pinned group header layout is chosen by
     * import type. setAdapter is called again at the end so the list is rebuilt with the header
     * views in place.
     */
    private void setupHeader() {
        if (cardData != null && !TextUtils.isEmpty(cardData.getImporttype()) && cardData.getImporttype().equals("1")) {
            // The null check means repeated card results add this header to the list only once.
            if ("1".equals(cardData.getSupportebank()) && billHeaderView == null) {
                billHeaderView = View.inflate(getActivity(), R.layout.fragment_bill_header, null);
                final View moreLayout = billHeaderView.findViewById(R.id.ll_more);
                View notBillView = billHeaderView.findViewById(R.id.ll_not_bill);
                View importBill = billHeaderView.findViewById(R.id.btn_import);
                importBill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Import is handed to the static listener. The fragment itself does not
                        // start an import here.
                        listener.onImport();
                    }
                });
                endDateView = (TextView) billHeaderView.findViewById(R.id.tv_day);
                notBillView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int visible = moreLayout.getVisibility();
                        // Clicking the not-bill area toggles the extra details between visible and
                        // gone.
                        moreLayout.setVisibility(visible == View.VISIBLE ? View.GONE : View.VISIBLE);
                    }
                });
                billList.addHeaderView(billHeaderView);
                // The header is added but stays hidden until the handler receives a non-empty bill
                // list and fills in its end date.
                billHeaderView.setVisibility(View.GONE);
            }
        }

        View parent = null;
        if("1".equals(cardData.getImporttype())) {
            parent = LayoutInflater.from(getActivity()).inflate(R.layout.bill_item_parent2, billList, false);
        }else{
            // Cards of any import type other than "1" use the other parent layout, with its margin
            // view reset to zero on every side.
            parent = LayoutInflater.from(getActivity()).inflate(R.layout.bill_item_parent, billList, false);
            View margin=parent.findViewById(R.id.rl_margin);
            RelativeLayout.LayoutParams lp= (RelativeLayout.LayoutParams)margin.getLayoutParams();
            lp.setMargins(0,0,0,0);
            margin.setLayoutParams(lp);
        }
        billList.setHeaderView(parent);
        billList.setAdapter(billAdapter);
    }
    /**
     * Created on the main thread with a default Handler, so work posted from network callbacks and
     * from ImportListener runs there. Messages that arrive after the fragment is detached are
     * dropped by the isAdded check. Every message that is handled first dismisses the initial
     * loading dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (isAdded()) {
                super.handleMessage(msg);
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                switch (msg.what) {
                    // Passes the card carried in the message to the listener's payment callback.
                    case 1048582:
                        listener.onWeChatPay((CardData) msg.obj);
                        break;
                    // Sent by loadBills on network errors and server failures. Shows the carried
                    // text if there is any, then notifies the listener.
                    case 1048576:
                        if (msg.obj != null) {
                            showToast((String) msg.obj);
                        }
                        listener.onError();
                        break;
                    // The manager's message is shown as it is. Codes 3, 5, -2 and -9 replace it
                    // with a fixed failure text, and -10 hides the info line. The -10 message
                    // arrives two seconds late because ImportListener delays it.
                    case 100:// 导入结果回调
                        BillUpdateResult result = (BillUpdateResult) msg.obj;
                        if (result != null) {

                            Utility.ignoreResult("update_carddetail",result.getMessage());
                            upInfoView.setText(result.getMessage());
                            if (3 == result.getCode() || 5 == result.getCode()
                                    || -2 == result.getCode() || -9 == result.getCode()) {
                                upInfoView.setText("账单更新失败");
                            }
                            if (-10 == result.getCode()) {
                                upInfoView.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                    // Posted one second after an update reports code 4. Clearing cardChanged makes
                    // the refetch below also reload bills and broadcast a card-list refresh.
                    case 101:
                        final String succBillId= (String) msg.obj;
                        cardChanged=false;
                        upInfoView.setText("尾号" + cardData.getCard4num() + "账单更新成功！");
                        Toast.makeText(getActivity(), "更新账单成功！", Toast.LENGTH_SHORT).show();
                        Utility.ignoreResult("FragmentBill","sendbroad+succ");
                        fetchCardInfo(succBillId);
                        break;
                    // A fetched card replaces the current one. The header is rebuilt, both dialogs
                    // are hidden, the update button comes back and the summary is redrawn.
                    case 1048632:
                        cardData = (CardData) msg.obj;
                        setupHeader();
                        hideLoading();
                        updateButton.setVisibility(View.VISIBLE);
                        updateProgress.setVisibility(View.GONE);
                        showCardInfo(cardData);

                        // When cardChanged is false, updateCard starts loadBills, and the
                        // broadcast tells the card list to refresh as well.
                        if(!cardChanged){
                            updateCard(cardData);
                            getActivity().sendBroadcast(new Intent("com.ralbemex.action.BCAST_REFRESHCARDLIST"));
                        }
                        // The pending refresh runs only after the card data is current. Clearing
                        // cardChanged first means the card fetch after that update also reloads
                        // bills.
                        if(pendingRefresh){
                            pendingRefresh=false;
                            cardChanged=false;
                            refreshBill();
                        }
                        break;
                    // loadBills sends either a list or the no-data string under this code. A
                    // string makes the ArrayList cast throw ClassCastException. The catch block
                    // then shows that string and calls listener.onError, so an empty bill list
                    // also ends up on the error path.
                    case 1048581:
                        try {
                            ArrayList<NewBillData> billsData = (ArrayList<NewBillData>) msg.obj;
                            if (billsData != null && billsData.size() > 0) {
                                noBillView.setVisibility(View.GONE);
                                billContentView.setVisibility(View.VISIBLE);
                                // loadBills sets every bill's import type from the card, so the
                                // first bill's type stands for the whole list.
                                String billImportType = billsData.get(0).getImporttype();
                                billAdapter.setBills(billsData);
                                billAdapter.notifyDataSetChanged();


                                // billDataList keeps its own copy of the bills, while the adapter
                                // gets the received list itself.
                                billDataList.clear();
                                billDataList.addAll(billsData);
                                // Bills of import type "0" open with every group expanded. Other
                                // types start collapsed.
                                if ("0".equals(billImportType)) {
                                    int count = billList.getExpandableListAdapter().getGroupCount();
                                    for (int i = 0; i < count; i++) {
                                        billList.expandGroup(i);
                                    }
                                }
                                if (null != billHeaderView) {
                                    billHeaderView.setVisibility(View.VISIBLE);
                                    // The header only exists for import type "1" cards, built in
                                    // setupHeader. It shows the first bill's end date followed by
                                    // a "to now" suffix.
                                    String endDate = billsData.get(0).getEndDate();
                                    endDateView.setText(endDate + "-至今");
                                }
                            }
                        } catch (Exception e) {
                            if (msg.obj != null && msg.obj instanceof String) {
                                showToast((String) msg.obj);
                                listener.onError();
                            }
                        }
                        break;
                }
            }

        }

        ;
    };


    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Both the bill-day and payment-day rows open the same detail screen with request code 101.
     * onActivityResult reacts only to result code 102 from it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.carddetail_back:
                getActivity().finish();
                break;

            case R.id.carddetail_updata:
                refreshBill();
                break;

            case R.id.carddetail_more:
                menuPopup.show(moreView);
                break;

            case R.id.carddetail_account_repayvalue:
            // The popup is reseeded just before it is shown, so it reflects any paid-flag change
            // made since it was created.
            case R.id.btn_back_money_right:
                AVAnalytics.onEvent(getActivity(), "点击立即还款");
                showRepayPopup();
                payPopup.show2();
                break;
            case R.id.ll_edu:
                // The limit screen receives the card's bank id and its bill id as the card id.
                Intent intent0= new Intent(getActivity(), UpCardLimitDetaillActivity.class);
                intent0.putExtra("BANKID", cardData.getBankid());
                intent0.putExtra("CARDID", cardData.getBillid());
                getActivity().startActivity(intent0);
                break;
            case R.id.ll_bill_day://查询账单日
            case R.id.ll_back_day:
                Intent intent= new Intent(getActivity(), CardDetailBillInfoActivity.class);
                intent.putExtra("cardInfo", cardData);
                startActivityForResult(intent,
                        101);

                break;
            case R.id.ll_jifen:
                Intent intentOne=new Intent();
                // The points screen is keyed by the card's bank id.
                intentOne.setClass(getActivity(),FontaListActivity.class);
                intentOne.putExtra("bankId",cardData.getBankid());
                startActivity(intentOne);
                break;
            default:
                break;
        }
    }

    /**
     * Receives the repayment popup's events: a paid-flag toggle and the two payment choices.
     */
    class PayPopupListener implements RepaymentPopup.RepaymentListener {

        @Override
        public void onPayFlagChanged(String cardId, boolean paid) {
            if (paid) {
                cardData.setRepayment("1");
            } else {
                cardData.setRepayment("0");
            }
            updateRepayButton(cardData);
            Intent intent = new Intent("com.ralbemex.action.BCAST_UPDATEPAYFLAG");
            intent.putExtra("BCAST_VALUE_KEY_CARDID", cardId);
            intent.putExtra("BCAST_VALUE_KEY_FLAG", paid);
            getActivity().sendBroadcast(intent);
        }

        @Override
        public void onKkdPay(String billId) {
            String url = AppConfig.getInstance(getActivity()).getNewRepayOrderUrl();
            HashMap<String, String> h = CommonParams.buildCommonParams(getActivity());
            h.put("billId", billId);
            h.put("type", "2");
            showLoading();
            new BaseRequest.Builder().setHeaders(h).setUrl(url).execute(new ResultCallback<String>() {

                @Override
                public void onError(Request request, Exception e) {
                    hideLoading();
                }
                @Override
                public void onSuccess(String s)throws XmlPullParserException, IOException {
                    hideLoading();
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("WEBPAGE_TITLE", "信用卡代还");
                    intent.putExtra(Utility.SHARE_TYPE_KEY, Utility.SHARE_TYPE_SIXTH);
                    intent.putExtra("WEBPAGE_URL", s);
                    intent.putExtra("WEBPAGE_SHOWSHARE", false);
                    intent.putExtra("WEBPAGE_SHOWONLYCLOSE", true);
                    startActivity(intent);
                }

                @Override
                public void onFailure(String message) {
                    hideLoading();
                    showToast(message);
                }
            });
        }

        @Override
        public void onCardPay(CardData card) {
            Intent intent = new Intent(getActivity(), WeChartPaymentActivity.class);
            intent.putExtra(WeChartPaymentActivity.bankIdExtra, card.getBankid());
            intent.putExtra(WeChartPaymentActivity.bankNameExtra, card.getBankname());
            intent.putExtra(WeChartPaymentActivity.cardNumExtra, card.getCard4num());
            intent.putExtra(WeChartPaymentActivity.cardIdExtra, card.getBillid());
            intent.putExtra(WeChartPaymentActivity.needPayExtra, card.getShouldpayment());
            intent.putExtra(WeChartPaymentActivity.minPayExtra, card.getMinshouldpayment());
            intent.putExtra(WeChartPaymentActivity.allInfoExtra, card);
            startActivity(intent);
        }
    }

    /**
     * An empty or "0" repayment flag seeds the popup as unpaid, and any other value, such as "1",
     * seeds it as paid.
     */
    public void showRepayPopup() {
        if (payPopup != null) {
            if (TextUtils.isEmpty(cardData.getRepayment()) || "0".equals(cardData.getRepayment())) {
                payPopup.setData(cardData.getShouldpayment(), cardData.getBillid(), false, cardData);
            } else {
                payPopup.setData(cardData.getShouldpayment(), cardData.getBillid(), true, cardData);
            }
        }
    }

    @Override
    public void onOptionSelected(int position) {
        Intent intent;
        switch (position) {
            case 0:
                intent = new Intent(getActivity(), CardDetailBillInfoActivity.class);
                intent.putExtra("cardInfo", cardData);
                startActivityForResult(intent,
                        101);
                break;
            case 1:
                intent = new Intent();
                intent.setClass(getActivity(),
                        NewBankServerHallActivity.class);
                intent.putExtra("KEY_BANKID", cardData.getBankid());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(getActivity(), PoiAroundSearchActivity.class);
                intent.putExtra("keyWord",
                        RalbemexMap.getFullBankNameById(cardData.getBankid()));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Turns BillUpdateManager status codes into handler messages. Code 4 schedules the success
     * path. Codes -10, 3, 5, -2 and -9 restore the update button. Every code, including 4, also
     * posts a result message.
     */
    class ImportListener implements BillUpdateManager.Callback {
        @Override
        public void onUpdateStatus(String cardId, int code, String msg) {
            if(4 == code){
                Message msgBillId = handler.obtainMessage(101);
                msgBillId.what=101;
                msgBillId.obj=cardId;
                // The one-second delay puts the success handling after the immediate result
                // message posted below for the same status.
                handler.sendMessageDelayed(msgBillId, 1000);
            }else if (-10 == code || 3 == code || 5 == code
                    || -2 == code || -9 == code) {
                updateButton.setVisibility(View.VISIBLE);
                updateProgress.setVisibility(View.GONE);
            }
            // Packs the card id, code and text so the handler can show them.
            BillUpdateResult result = new BillUpdateResult();
            result.setBillId(cardId);
            result.setCode(code);
            result.setMessage(msg);
            Message m = handler.obtainMessage(100);
            m.what = 100;
            m.obj = result;
            // The -10 result is held back two seconds, so the status line stays visible that long
            // before the handler hides it.
            if (-10 == code) {
                handler.sendMessageDelayed(m, 2000);
            } else {
                handler.sendMessage(m);
            }

        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onDialogEvent(BillUpdateManager.DialogEvent event) {

        }

    }

    /**
     * A plain holder used as Message.obj, passed from ImportListener to the handler's
     * import-result case.
     */
    public static class BillUpdateResult {
        private String billId;
        private int code;
        private String message;

        public void setBillId(String id) {
            this.billId = id;
        }

        public String getBillId() {
            return billId;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * The flag takes effect only when a later card result reaches the handler. Setting it does not
     * start anything by itself.
     */
    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    /**
     * Does nothing while the activity is finishing. Only one refresh dialog is kept per fragment.
     */
    protected void showLoading() {
        if (!getActivity().isFinishing()) {
            if (refreshDialog == null) {
                refreshDialog = Utility.createDefaultLoadingDialog(getActivity());
            }else{
                refreshDialog.show();
            }
        }

    }

    /**
     * Safe to call from callbacks that arrive after detach, because it returns early when there is
     * no activity or the activity is finishing. It dismisses whichever of the two dialogs is
     * showing.
     */
    public void hideLoading() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (refreshDialog != null && refreshDialog.isShowing()) {
            refreshDialog.dismiss();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Swaps the update button for a progress bar and shows the status line. The final button state
     * is restored later by ImportListener or by the error path below.
     */
    private void refreshBill() {
        updateButton.setVisibility(View.GONE);
        updateProgress.setVisibility(View.VISIBLE);
        upInfoView.setVisibility(View.VISIBLE);
        // Without a token a toast is shown, the update button comes back and no update starts.
        if(TextUtils.isEmpty(AppConfig.getInstance(getActivity()).getAtlToken())){
            showToast("用户未登录");
            updateButton.setVisibility(View.VISIBLE);
            updateProgress.setVisibility(View.GONE);
        }else{
            // Import type "1" uses the mail bill service URL, and any other type, including null,
            // uses the bank bill one. Both append the stored app id and access token as query
            // parameters.
            final String url="1".equals(cardData.getImporttype()) ?
                    AppConfig.getInstance(getActivity()).getMailBillWsUrl() +
                            "?appId=" + AppConfig.getInstance(getActivity()).getAtlAppId() +
                            "&accessToken=" + AppConfig.getInstance(getActivity()).getAtlToken()
                    : AppConfig.getInstance(getActivity()).getBankBillWsUrl() +
                    "?appId=" + AppConfig.getInstance(getActivity()).getAtlAppId() +
                    "&accessToken=" + AppConfig.getInstance(getActivity()).getAtlToken();
            // startUpdate runs on its own thread, so its work stays off the main thread. Its
            // results come back through ImportListener.
            new Thread(new Runnable(){
                @Override
                public void run() {
                    try {
                        importer.startUpdate(
                                url,
                                cardData,new BillImportData());
                    } catch (Exception e) {
                        // A thrown exception is posted to the handler so the views are changed on
                        // the main thread. The isAdded check skips this when the fragment has
                        // already left.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    updateButton.setVisibility(View.VISIBLE);
                                    updateProgress.setVisibility(View.GONE);
                                    upInfoView.setText("账单更新失败");
                                }
                            }
                        });
                    }

                }
            }).start();
        }

    }

    /**
     * Shows a toast and stops when there is no network, and stops silently when the user is not
     * logged in. The bill id header is sent only when it is not empty.
     */
    private void fetchCardInfo(final String billId) {
        if (!Utility.isNetworkAvailable(getActivity())) {
            showToast("网络不给力");
            return;
        }
        if (!AppConfig.getInstance(getActivity()).isLogin()) {
            return;
        }
        String url = AppConfig.getInstance(getActivity()).getBillManageIndexUrl();
        HashMap<String, String> header = CommonParams.buildCommonParams(getActivity());
        if (!TextUtils.isEmpty(billId))
            header.put("billId", billId);
        new BaseRequest.Builder().setUrl(url).setHeaders(header).execute(new ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                hideLoading();
            }
            @Override
            public void onSuccess(String s) throws IOException {
                // The body is parsed as a JSON array of cards.
                List<CardData> cards=new Gson().fromJson(s,new TypeToken<List<CardData>>(){}.getType());
                //当为更新的时候,替换掉当前卡片的信息
                if(!TextUtils.isEmpty(billId) && 1 == cards.size()){
                    Message msg = handler.obtainMessage();
                    msg.what = 1048632;
                    msg.obj = cards.get(0);
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(String message) {
                hideLoading();
                Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEnd() {
            }
        });
    }

    /**
     * Requests the bill records for the current card's bill id. Every outcome that is not null is
     * handed to the handler as a message.
     */
    private void loadBills() {
        String url = AppConfig.getInstance(getActivity()).getQueryBillStreamUrl();
        HashMap<String, String> header = CommonParams.buildCommonParams(getActivity());
        header.put("billId", cardData.getBillid());
        new BaseRequest.Builder().setUrl(url).setHeaders(header).execute(new ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                Message msg = handler.obtainMessage();
                msg.what = 1048576;
                msg.obj = "网络失败";
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String s)throws XmlPullParserException, IOException {
                ArrayList<NewBillData> billDatas = new ArrayList<>();
                // Gson returns null for an empty body, which is handled below by showing the empty
                // view.
                ArrayList<NewBillData> result = new Gson().fromJson(s,new TypeToken<List<NewBillData>>(){}.getType());
                if(result==null){
                    Toast.makeText(getContext(),"暂无数据",Toast.LENGTH_SHORT).show();
                    noBillView.setVisibility(View.VISIBLE);
                    billContentView.setVisibility(View.GONE);
                }else{

                    for(NewBillData bill:result){
                        // Each bill is tagged with the card's import type, which the handler uses
                        // to decide whether groups start expanded.
                        bill.setImporttype(cardData.getImporttype());
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = 1048581;
                    if(result!=null&&result.size()>0){
                        msg.obj = result;
                    }else{
                        // An empty list is sent as a string under the bill-list code, which sends
                        // the handler down its error branch.
                        msg.obj = "暂无数据";
                        Toast.makeText(getContext(),"暂无数据",Toast.LENGTH_SHORT).show();
                        noBillView.setVisibility(View.VISIBLE);
                        billContentView.setVisibility(View.GONE);
                    }
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(String message) {
                // A server failure message is forwarded under the same error code that onError
                // uses, carrying the server's text.
                Message msg = handler.obtainMessage();
                msg.what = 1048576;
                msg.obj = message;
                handler.sendMessage(msg);
            }
            });
    }

}
