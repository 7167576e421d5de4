/*
 * Drives the user-center tab: it shows login state, nickname, avatar, card count, profile
 * completion and several notice dots, and routes each tapped row to another screen. Network
 * replies and parse results arrive on worker callbacks and are handed to the shared handler as
 * Messages keyed by integer codes; only handleMessage touches views and AppConfig for them. Two
 * broadcast receivers registered in onCreate and removed in onDestroy drive profile reloads, the
 * card cache and the chat dot. onResume re-requests the profile every time the tab returns, and
 * the static refreshFlag decides whether the remote account check also runs.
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
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CardData;
import com.ralbemex.data.CardLimitData;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.database.CardDao;
import com.ralbemex.database.SupermarketCollectDao;
import com.ralbemex.net.AccountSyncTask;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.CircleImageView;
import com.ralbemex.ui.XListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.meiqia.core.c.f;
import com.meiqia.core.d.j;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FragmentUserCenter extends Fragment implements View.OnClickListener,
        MainActivity.TabRefreshListener, XListView.XListViewListener {
    View myCreditView;
    LinearLayout loginBtn;

    CircleImageView avatarImage;
    TextView nicknameView;
    TextView creditCountView;
    private TextView cardNumView;
    private View onlineNewDot;
    private String currentListType;
    /**
     * Bank ids collected from "row" elements under a "banks" element by parseUserInfo; null until
     * that element is first seen.
     */
    private List<String> bankIds;
    private String bankTag = "banks";

    private String businessTag = "businesses";
    private List<String> businessIds;
    private View bankProgressDot;// 银行进度需要的小点
    private TextView dataProgressView;
    private CardDao cardDatabase;
    /**
     * Card cache filled by loadCards on a worker thread and read on the UI thread in onClick;
     * volatile makes the worker's write visible there. It is null until the first load finishes.
     */
    private volatile List<CardData> cardList;
    private ProgressDialog progressDialog;

    /**
     * Static, so it is shared by every instance; onResume calls fetchRemoteStatus only while it is
     * true, and a handler message with what 9001 clears it.
     */
    public static boolean refreshFlag = false;

    /**
     * Registered on the activity in onCreate. Its filter also accepts
     * "com.ralbemex.refreash_card", but only the two actions tested here do anything.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.ralbemex.bc.action.BC_REFRESH_USERINFO".equals(intent.getAction())) {
                refreshUserInfo();
            } else if ("CARD_LIST_DB_CHANGE".equals(intent.getAction())) {
                loadCards();
            }
        }
    };

    /**
     * Reads the cards off the UI thread and replaces cardList wholesale. Until the thread
     * finishes, readers see the previous list or null.
     */
    private void loadCards() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                cardList = cardDatabase.bannerSql();
            }
        }).start();
    }

    private View loanProgressContent;
    private View favorDot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system-wide receiver must be registered before loadCards so that a
        // CARD_LIST_DB_CHANGE sent from here on triggers a reload.
        IntentFilter filter = new IntentFilter("com.ralbemex.refreash_card");
        filter.addAction("com.ralbemex.bc.action.BC_REFRESH_USERINFO");
        filter.addAction("CARD_LIST_DB_CHANGE");
        getActivity().registerReceiver(refreshReceiver, filter);

        IntentFilter messageFilter = new IntentFilter("new_msg_received_action");
        // The chat-message receiver goes on the local broadcast manager, so only broadcasts sent
        // through that manager inside this app reach it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(messageReceiver, messageFilter);
        cardDatabase = CardDao.getInstance(getActivity());
        loadCards();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_usercenter, container, false);
        myCreditView = view.findViewById(R.id.mycredit);
        creditCountView = (TextView) view.findViewById(R.id.creditcount);
        avatarImage = (CircleImageView) view.findViewById(R.id.avatarimage);
        nicknameView = (TextView) view.findViewById(R.id.nickname);
        loginBtn = (LinearLayout) view.findViewById(R.id.login_btn);
        cardNumView = (TextView) view.findViewById(R.id.usercener_cardnum);
        onlineNewDot = view.findViewById(R.id.usercenter_online_new);
        loginBtn.setOnClickListener(this);
        myCreditView.setOnClickListener(this);
        view.findViewById(R.id.setting).setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        TextView phoneNum = (TextView) view.findViewById(R.id.tv_service_tel);
        // Shows the service number, and the phone_server click dials the same value.
        phoneNum.setText(Utility.getServicePhone(getActivity()));
        View ebankImportBtn = view.findViewById(R.id.usercenter_ebank_import_btn);
        ebankImportBtn.setOnClickListener(this);
        // Fills nickname and avatar from values saved earlier, so a logged-in user sees them
        // before requestUserInfo returns. Empty values keep the layout defaults.
        if (AppConfig.getInstance(getActivity()).isLogin()) {
            String nickname = AppConfig.getInstance(getActivity()).getNickName();
            if (!TextUtils.isEmpty(nickname)) {
                nicknameView.setText(nickname);
            }
            String avatarUrl = AppConfig.getInstance(getActivity()).getUserAvatarUrl();
            if (!TextUtils.isEmpty(avatarUrl)) {
                avatarImage.setTag(avatarUrl);
                Utility.displayImageAllowNetwork(avatarImage, avatarUrl, R.drawable.default_avatar, null);
            }
        }
        // Any exception from the store sync is swallowed so that view creation still completes;
        // replies reach handler.
        try {
            Utility.syncBankStores(getActivity(), handler);
        } catch (Exception e) {
        }

        view.findViewById(R.id.setting_center).setOnClickListener(this);
        view.findViewById(R.id.phone_server).setOnClickListener(this);
        view.findViewById(R.id.online_server).setOnClickListener(this);
        view.findViewById(R.id.bank_server).setOnClickListener(this);
        view.findViewById(R.id.bank_progress_query).setOnClickListener(this);
        view.findViewById(R.id.usercenter_mycreditinfo).setOnClickListener(this);
        view.findViewById(R.id.login_content).setOnClickListener(this);
        view.findViewById(R.id.wechart_follow).setOnClickListener(this);
        view.findViewById(R.id.up_limit).setOnClickListener(this);

        bankProgressDot = view.findViewById(R.id.bank_progress_query_dot);
        dataProgressView = (TextView) view.findViewById(R.id.data_progress);
        loanProgressContent = view.findViewById(R.id.loan_progress_query_content);
        favorDot = view.findViewById(R.id.favor_dot);
        // Only the exact string "true" shows the loan-progress row. Null, empty or any other text
        // such as "TRUE" hides it with GONE, which frees its space.
        String ableFlag = AppConfig.getInstance(getActivity()).getUserinfoLoanOffset();
        if (!TextUtils.isEmpty(ableFlag) && "true".equals(ableFlag)) {
            loanProgressContent.setVisibility(View.VISIBLE);
        } else {
            loanProgressContent.setVisibility(View.GONE);
        }
        loanProgressContent.setOnClickListener(this);
        // Completion percent with a sign appended, for example 60 becomes "60%". onResume sets it
        // again so the value stays current after the user edits the profile.
        creditCountView.setText(ApplyCardInformationActivity.getCompletePercent((Context) getActivity()) + "%");
        //监听聊天的未读数
        initChatUnreadListener();
        return view;
    }

    private void initChatUnreadListener() {
        // Registers an unread listener with the chat SDK. The int/String callback is empty. The
        // list callback shows onlineNewDot when the list has entries and otherwise hides it with
        // INVISIBLE, which keeps its layout space. It checks for null because it may run before or
        // without the view.
        com.meiqia.core.a_2.a(getActivity()).a(new j() {
            @Override
            public void a(int totalUnreadCount, String sessionId) {
            }

            @Override
            public void a(List<f> agentList) {
                // 全局未读消息数改变的回调
                if (onlineNewDot != null) {
                    if (agentList.size() > 0) {
                        onlineNewDot.setVisibility(View.VISIBLE);
                    } else {
                        onlineNewDot.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the tab: logged in means a new profile request, and logged out
        // resets the header.
        refreshUserInfo();
        if (refreshFlag) {
            fetchRemoteStatus();
        }
        // The apply-progress dot follows the stored "have_new_apply" flag, and the favorites dot
        // follows isNewFavor, so both match the saved state each time the tab resumes.
        if (AppConfig.getInstance(getActivity()).getOpenCardFlag("have_new_apply")) {
            bankProgressDot.setVisibility(View.VISIBLE);
        } else {
            bankProgressDot.setVisibility(View.GONE);
        }
        creditCountView.setText(ApplyCardInformationActivity.getCompletePercent((Context) getActivity()) + "%");
        if (AppConfig.getInstance(getActivity()).isNewFavor()) {
            favorDot.setVisibility(View.VISIBLE);
        } else {
            favorDot.setVisibility(View.GONE);
        }
        // Resetting this lets messageReceiver show the chat dot again after the user has left the
        // chat screen.
        chatOpened = false;
    }

    /**
     * Chooses between a server reload and the logged-out display by the stored login flag alone.
     */
    private void refreshUserInfo() {
        if (AppConfig.getInstance(getActivity()).isLogin()) {
            requestUserInfo();
        } else {
            showLoggedOut();
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onTabRefresh(boolean targetTab) {

    }

    @Override
    public void onClick(View view) {
        // Header, avatar, login area and the setting icon share one action: profile when logged
        // in, otherwise the login screen.
        switch (view.getId()) {
            case R.id.login_btn:
            case R.id.avatarimage:
            case R.id.login_content:
            case R.id.setting:
                if (AppConfig.getInstance(getActivity()).isLogin()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ProfileActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.wechart_follow:
                Intent intent = new Intent(getActivity(), WeChartFollowActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.online_server:
                // Opens the customer-service chat with an empty argument. The dot is hidden and
                // chatOpened is set so that incoming-message broadcasts do not show it again until
                // the next onResume.
                Utility.openCustomerService(getActivity(), "");
                onlineNewDot.setVisibility(View.INVISIBLE);
                chatOpened = true;
                break;
            case R.id.bank_server:
                Intent couponIntent = new Intent();
                couponIntent.setClass(getActivity(), BankServerActivity.class);
                startActivity(couponIntent);
                break;
            case R.id.usercenter_mycreditinfo:
                Intent i = new Intent();
                // NEW_TASK is set and the string extra "1004" chooses what ToolSingleActivity
                // opens.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setClass(getActivity(), ToolSingleActivity.class);
                i.putExtra("TOOLID_KEY", "1004");
                startActivity(i);
                break;
            case R.id.mycredit:
                Intent intent1 = new Intent();
                intent1.setClass(getActivity(),
                        ApplyCardInformationActivity.class);
                getActivity().startActivity(intent1);
                break;
            case R.id.loan_progress_query_content:
                // Nothing happens when no loan URL is stored. Otherwise the URL goes to
                // WebActivity with an empty title.
                String loanUrl = AppConfig.getInstance(getActivity()).getUserinfoLoanUrl();
                if (!TextUtils.isEmpty(loanUrl)) {
                    Intent intent2 = new Intent();
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent2.setClass(getActivity(), WebActivity.class);
                    intent2.putExtra("WEBPAGE_URL", loanUrl);
                    intent2.putExtra("WEBPAGE_TITLE", "");
                    getActivity().startActivity(intent2);
                }
                break;
            case R.id.bank_progress_query:

                Intent bankIntent = new Intent();
                bankIntent.setClass(getActivity(),
                        ApplyCardRecordListActivity.class);
                startActivity(bankIntent);
                // Opening the records clears the new-apply flag and hides the dot at once, without
                // waiting for the next onResume.
                AppConfig.getInstance(getActivity()).setHaveNewApply(false);
                bankProgressDot.setVisibility(View.GONE);

                break;
            case R.id.phone_server:// 调用电话服务
                Utility.callPhone(getActivity(),
                        Utility.getServicePhone(getContext()));
                break;
            case R.id.setting_center:
                Intent intent3 = new Intent();
                intent3.setClass(getActivity(), SettingActivity.class);
                getActivity().startActivity(intent3);
                break;
            case R.id.usercenter_ebank_import_btn:
                Intent ebankIntent = new Intent();
                // Passes favorite type 0, and Utility decides whether to open the favorites screen
                // or require login first.
                ebankIntent.putExtra("FAVORITE_TYPE_KEY", 0);
                Utility.startActivityIfLoggedIn(getActivity(), MyFavourateActivity.class, ebankIntent);
                break;
           case R.id.up_limit:// 额度提升
                // Logged-in users with at least one cached card go straight to the raise-limit
                // screen. An empty or not-yet-loaded cache falls back to asking the server.
                // Logged-out users go to login.
                if (AppConfig.getInstance(getContext()).isLogin()) {
                    if(cardList != null && cardList.size() > 0){
                        Intent limitIntent = new Intent();
                        limitIntent.setClass(getActivity(), UpCardLimitActivity.class);
                        getActivity().startActivity(limitIntent);
                    }else{
                        checkCardLimitAndNavigate();
                    }
                } else {
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(getActivity(), LoginActivity.class);
                    getActivity().startActivity(loginIntent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the stored app id and access token to the configured URL through AccountSyncTask on
     * handler. Any reply comes back through handleMessage, where code 9001 clears refreshFlag and
     * 10000 shows the logged-out state.
     */
    private void fetchRemoteStatus() {
        String url = AppConfig.getInstance(getActivity())
                .getZxLoginOutUrl();
        HashMap<String, String> postParam = new HashMap<String, String>();
        postParam.put("appId", AppConfig.getInstance(getActivity())
                .getAtlAppId());
        postParam.put("accessToken", AppConfig.getInstance(getActivity())
                .getAtlToken());
        AccountSyncTask accountSyncTask = new AccountSyncTask(getActivity(), handler,
                url, postParam);
        accountSyncTask.start();
    }

    private void requestUserInfo() {
        // Without a network it only toasts and returns, so the views keep their current values and
        // no callback runs.
        if (!Utility.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.network_not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        String url = AppConfig.getInstance(getActivity())
                .getQueryUserAccountUrl();

        // The common parameters go out as HTTP headers, not as a body.
        HashMap<String ,String> paramMap = CommonParams.buildCommonParams(getActivity());
        new BaseRequest.Builder()
                .setUrl(url)
                .setHeaders(paramMap)
                .execute(new ResultCallback<XmlHelperData>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Errors are sent to the handler as what 1048576 because this callback may
                        // not run on the UI thread.
                        Message msg = Message.obtain();
                        msg.what = 1048576;
                        msg.obj = R.string.friendly_error_toast;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(XmlHelperData response) throws XmlPullParserException, IOException {
                        parseUserInfo(response);
                    }

                    @Override
                    public void onFailure(String error) {
                        Message msg = Message.obtain();
                        // A "ConnectTimeoutException" error becomes a string resource id and any
                        // other error text is passed as it is. handleMessage currently shows one
                        // fixed toast for both.
                        if (!TextUtils.isEmpty(error) && "ConnectTimeoutException".equals(error)) {
                            msg.obj = R.string.access_time_out;
                        } else {
                            msg.obj = error;
                        }
                        msg.what = 1048576;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onEnd() {
                        // Once detached there is no activity to use, so nothing is done. When
                        // attached, it clears the stored login, marks the user logged out, resets
                        // the views through refreshUserInfo and broadcasts the logout action.
                        if(!isAdded()) {
                            return;
                        }
                        AppConfig.getInstance(getActivity())
                                .clearLoginInfo();
                        AppConfig.getInstance(getActivity()).setLogin(false);
                        refreshUserInfo();
                        // 广播登出
                        getActivity().sendBroadcast(
                                new Intent("com.ralbemex.action_logout"));
                    }
                });
    }

    /**
     * Walks the XML pull events once, from the parser's current event to END_DOCUMENT. A Resp code
     * other than "1" sends its desc as what 1048589 and stops. An info element sends a map of six
     * user fields as what 1048581. "banks" starts a new bankIds list and sets currentListType, and
     * each following "row" adds its id to the list of the current type.
     */
    private void parseUserInfo(XmlHelperData data) {

        XmlPullParser parser = data.getParser();
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String startTag = parser.getName();
                        if (startTag.equals("Resp")) {
                            String rtResult = parser.getAttributeValue(null,
                                    "code");
                            // 结果码，成功为1
                            String reason = parser.getAttributeValue(null, "desc");
                            // A missing code counts as failure as well, because "1".equals(null)
                            // is false.
                            if (!"1".equals(rtResult)) {
                                Message msg = handler.obtainMessage();
                                msg.what = 1048589;
                                msg.obj = reason;
                                msg.sendToTarget();
                                return;
                            }
                        } else if ("info".equals(startTag)) {
                            String cusername = parser.getAttributeValue(null, "cusername");
                            String cnickname = parser.getAttributeValue(null, "cnickid");
                            String cphone = parser.getAttributeValue(null, "cphone");
                            String cavataurl = parser.getAttributeValue(null, "ctinyurl");
                            String ccards = parser.getAttributeValue(null, "cards");
                            String total = parser.getAttributeValue(null, "total");
                            HashMap<String, String> userInfoMap = new HashMap<>();
                            userInfoMap.put("nickname", cnickname);
                            userInfoMap.put("phone", cphone);
                            userInfoMap.put("avatarurl", cavataurl);
                            userInfoMap.put("cardcount", ccards);
                            userInfoMap.put("username", cusername);
                            userInfoMap.put("total", total);
                            Message msg = handler.obtainMessage();
                            msg.what = 1048581;
                            msg.obj = userInfoMap;
                            msg.sendToTarget();

                        } else if (bankTag.equals(startTag)) {
                            // currentListType is a field, so its value carries over to later calls
                            // until another list element sets it again.
                            currentListType = bankTag;
                            bankIds = new ArrayList<>();
                        } else if ("businessed".equals(startTag)) {
                            currentListType = businessTag;
                            businessIds = new ArrayList<>();
                        } else if ("row".equals(startTag)) {
                            // Rows that appear before any list element match neither type and are
                            // ignored.
                            if (bankTag.equals(currentListType)) {
                                String ibankid = parser.getAttributeValue(null, "ibankid");
                                bankIds.add(ibankid);
                            } else if (businessTag.equals(currentListType)) {
                                String ibusinessid = parser.getAttributeValue(null, "ibusinessid");
                                businessIds.add(ibusinessid);
                            }

                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTag = parser.getName();
                        // Runs on every end tag once a bank list exists and rewrites the stored
                        // value each time. For example ids 3 and 7 give "3#7#", and removing the
                        // last "#" leaves "3#7". An empty list stores "".
                        if (bankIds != null) {
                            StringBuilder ids = new StringBuilder();
                            for (String id : bankIds) {
                                ids.append(id).append("#");
                            }
                            int indexOf = ids.lastIndexOf("#");
                            if (indexOf != -1) {
                                ids.deleteCharAt(indexOf);
                            }
                            String idCombine = ids.toString();
                            AppConfig.getInstance(getContext()).setAtlUserBank(idCombine);
                        }
                        break;

                }
                // An IOException while advancing ends parsing at once, so events that were not
                // read send nothing.
                try {
                    eventType = parser.next();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment. isAdded
     * stops every message from touching views or getActivity after the fragment has been detached.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isAdded())
                return;
            switch (msg.what) {
                case 1048581: {// 个人信息
                    // Saves username, phone, nickname and avatar to AppConfig and updates the
                    // header views, so the next onCreateView can show them before a reload.
                    HashMap<String, String> userInfoMap = (HashMap<String, String>) msg.obj;
                    AppConfig.getInstance(getActivity()).setUserName(
                            userInfoMap.get("username"));
                    AppConfig.getInstance(getActivity()).setUserPhone(
                            userInfoMap.get("phone"));
                    String nickname = userInfoMap.get("nickname");
                    nicknameView.setText(nickname);
                    AppConfig.getInstance(getActivity()).setNickName(nickname);
                    String avatarUrl = userInfoMap.get("avatarurl");
                    avatarImage.setTag(avatarUrl);
                    Utility.displayImageAllowNetwork(avatarImage, avatarUrl,
                            R.drawable.default_avatar, null);
                    AppConfig.getInstance(getActivity()).setUserAvatarUrl(
                            avatarUrl);
                    String total = userInfoMap.get("total");
                    // An empty or missing total shows "0". Otherwise the card count is total plus
                    // the saved supermarket entries, for example total "3" with 2 saved entries
                    // shows "5". total must be a plain integer string for parseInt.
                    if(TextUtils.isEmpty(total)){
                        cardNumView.setText("0");
                    }else{
                        int supermarketVipNumber = SupermarketCollectDao.getInstance(getActivity()).cityListSql();
                        int cardNumber = Integer.parseInt(total);
                        cardNumView.setText((supermarketVipNumber+cardNumber)+"");
                    }


                    break;
                }
                case 1048589:
                    String reason = (String) msg.obj;
                    // Shows the server's desc text from a Resp code that is not "1".
                    Toast.makeText(getActivity(), reason, Toast.LENGTH_SHORT).show();
                    break;
                case 1048576:// 请求出错
                    Toast.makeText(getActivity(), "请求出错", Toast.LENGTH_SHORT).show();
                    break;
                case 9001:
                    refreshFlag = false;
                    break;
                case 10000:
                    showLoggedOut();
                    break;
                case 36865:// 初始化聊天监听
                    initChatUnreadListener();
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Clears the stored login and puts the header back to defaults: default avatar, no tag,
     * default nickname and card count "0".
     */
    private void showLoggedOut() {
        AppConfig.getInstance(getActivity())
                .clearLoginInfo();
        avatarImage.setImageResource(R.drawable.default_avatar);
        avatarImage.setTag(null);
        nicknameView.setText(getActivity().getResources().getText(
                R.string.default_nickname));
        cardNumView.setText("0");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers are set at construction and registered in onCreate, so these checks
        // always pass and each unregister matches one registration.
        if (refreshReceiver != null) {
            getActivity().unregisterReceiver(refreshReceiver);
        }
        if (messageReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageReceiver);
        }
    }

    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores null or foreign intents. The dot appears for a new message only while chat
            // is not open, as tracked by chatOpened.
            if (intent == null || !("new_msg_received_action".equals(intent
                    .getAction()))) {
                return;
            }
            if (onlineNewDot != null && !chatOpened) {
                onlineNewDot.setVisibility(View.VISIBLE);
            }
        }

    };
    /**
     * Set when the chat screen is opened from here and cleared in onResume.
     */
    private boolean chatOpened = false;

    /**
     * 检查当前用户是否有可提升额度的信用卡，有就跳到提升信用额度页面，没有则跳到银行列表
     */
    private void checkCardLimitAndNavigate() {
        // The first call only creates the dialog through Utility, and later calls show the
        // existing one. onStart dismisses it when the request begins.
        if (progressDialog == null) {
            progressDialog = Utility.createDefaultLoadingDialog(getActivity());
        } else {
            progressDialog.show();
        }
        String url = AppConfig.getInstance(getActivity()).getRaiseQuotaIndexUrl();
        HashMap<String, String> headers = CommonParams.buildCommonParams(getActivity());
        new BaseRequest.Builder()
                .setUrl(url)
                .setHeaders(headers)
                .execute(new ResultCallback<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(getContext(), "数据或网络异常", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String response) throws XmlPullParserException, IOException {
                        Intent intent = new Intent();
                        boolean hasUpData = false;
                        // Empty responses and responses whose cardInfos is null or empty both lead
                        // to the bank list. For example, {"cardInfos":[]} opens BankListActivity.
                        if (!TextUtils.isEmpty(response)) {
                            CardLimitData cardLimitData = JSON.parseObject(response, CardLimitData.class);
                            if (null != cardLimitData && null != cardLimitData.getCardInfos()
                                    && cardLimitData.getCardInfos().size() > 0) {
                                hasUpData = true;
                            }
                        }

                        if (hasUpData) {
                            intent.setClass(getActivity(),
                                    UpCardLimitActivity.class);
                        } else {
                            intent.setClass(getActivity(),
                                    BankListActivity.class);
                            // Both extras are true and tell BankListActivity the user came from
                            // the raise-limit entry.
                            intent.putExtra(
                                    BankListActivity.EXTRA_ONLY_SHOW_NET, true);
                            intent.putExtra(BankListActivity.EXTRA_FROM_CARD_LIMIT, true);
                        }
                        getActivity().startActivity(intent);
                    }

                    @Override
                    public void onFailure(String error) {
                            // Failure gets the same data-or-network toast as onError and does not
                            // navigate.
                            Toast.makeText(getContext(), "数据或网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
