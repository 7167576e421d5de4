package com.ralbemex.credit;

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

import com.ralbemex.chazhengxin.R;
import com.ralbemex.database.SupermarketCollectDao;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.net.AccountSyncTask;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.CircleImageView;
import com.ralbemex.ui.XListView;
import com.meiqia.core.c.f;
import com.meiqia.core.d.j;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * User-center tab. It shows login state, nickname, avatar and card count, entry points for service
 * and progress queries, and unread-message and new-item dots.
 */
public class FragmentYYUserCenter extends Fragment implements
        View.OnClickListener, MainActivity.TabRefreshListener, XListView.XListViewListener {
    View myCreditLayout;
    LinearLayout loginButton;
    TextView creditCountView;
    CircleImageView avatarImage;
    TextView nicknameView;
    private TextView cardNumView;
    public static boolean needRefresh = false;
    private View onlineNewDot;
    private List<String> bankIds;
    private String currentListKey;
    private String banksKey = "banks";
    private List<String> businessIds;
    private String businessesKey = "businesses";
    private View bankProgressDot;
    private TextView dataProgressView;
    private View loanProgressContent;
    private View favorDot;
    private boolean onlineServerClicked = false;

    /**
     * Receivers are registered here rather than in onCreateView so that they live for the whole
     * fragment lifetime and are paired with onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("com.ralbemex.refreash_card");
        filter.addAction("com.ralbemex.bc.action.BC_REFRESH_USERINFO");
        getActivity().registerReceiver(userInfoReceiver, filter);
        IntentFilter msgFilter = new IntentFilter("new_msg_received_action");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newMsgReceiver, msgFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_yy_usercenter, container, false);
        myCreditLayout = view.findViewById(R.id.mycredit);
        creditCountView = (TextView) view.findViewById(R.id.creditcount);
        avatarImage = (CircleImageView) view.findViewById(R.id.avatarimage);
        nicknameView = (TextView) view.findViewById(R.id.nickname);
        loginButton = (LinearLayout) view.findViewById(R.id.login_btn);
        cardNumView = (TextView) view.findViewById(R.id.usercener_cardnum);
        onlineNewDot = view.findViewById(R.id.usercenter_online_new);
        loginButton.setOnClickListener(this);
        myCreditLayout.setOnClickListener(this);
        view.findViewById(R.id.setting_center).setOnClickListener(this);
        view.findViewById(R.id.yyusercenter_newsfavor).setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        TextView servicePhone = (TextView) view.findViewById(R.id.tv_service_tel);
        servicePhone.setText(Utility.getServicePhone(getActivity()));
        view.findViewById(R.id.usercenter_ebank_import_btn).setOnClickListener(this);
        // When logged in, the cached nickname and avatar are shown straight away. onResume then
        // reloads them from the server. An empty nickname keeps the default text and its
        // background.
        if (AppConfig.getInstance(getActivity()).isLogin()) {
            String nickName = AppConfig.getInstance(getActivity()).getNickName();
            if (!TextUtils.isEmpty(nickName)) {
                nicknameView.setText(nickName);
                nicknameView.setBackgroundResource(R.color.transparent);
            }
            String avatarUrl = AppConfig.getInstance(getActivity()).getUserAvatarUrl();
            if (!TextUtils.isEmpty(avatarUrl)) {
                // The avatar URL is kept as the view's tag. clearUserInfo resets the tag to null.
                avatarImage.setTag(avatarUrl);
                Utility.displayImageAllowNetwork(avatarImage, avatarUrl, R.drawable.default_avatar, null);
            }
        }
        // Exceptions from the sync are swallowed so that building the view still completes.
        try {
            Utility.syncBankStores(getActivity(), handler);
        } catch (Exception ex) {
        }
        view.findViewById(R.id.setting_center).setOnClickListener(this);
        view.findViewById(R.id.phone_server).setOnClickListener(this);
        view.findViewById(R.id.online_server).setOnClickListener(this);
        view.findViewById(R.id.bank_server).setOnClickListener(this);
        view.findViewById(R.id.bank_progress_query).setOnClickListener(this);
        view.findViewById(R.id.usercenter_mycreditinfo).setOnClickListener(this);
        view.findViewById(R.id.login_content).setOnClickListener(this);
        view.findViewById(R.id.wechart_follow).setOnClickListener(this);
        bankProgressDot = view.findViewById(R.id.bank_progress_query_dot);
        dataProgressView = (TextView) view.findViewById(R.id.data_progress);
        loanProgressContent = view.findViewById(R.id.loan_progress_query_content);
        favorDot = view.findViewById(R.id.favor_dot);
        // The loan-progress entry is shown only when the stored value is exactly "true". An empty
        // value or any other value hides it.
        String userinfoLoanOffset = AppConfig.getInstance(getActivity()).getUserinfoLoanOffset();
        if (!TextUtils.isEmpty(userinfoLoanOffset)) {
            if ("true".equals(userinfoLoanOffset)) {
                loanProgressContent.setVisibility(View.VISIBLE);
            } else {
                loanProgressContent.setVisibility(View.GONE);
            }
        } else {
            loanProgressContent.setVisibility(View.GONE);
        }
        loanProgressContent.setOnClickListener(this);
        creditCountView.setText(ApplyCardInformationActivity.getCompletePercent((Context) getActivity()) + "%");
        checkOnlineMessages();
        return view;
    }

    /**
     * A non-empty list shows the unread dot and an empty list hides it. The error callback leaves
     * the dot as it is. This runs again when the handler receives 36865.
     */
    private void checkOnlineMessages() {
        com.meiqia.core.a_2.a(getActivity()).a(new j() {
            @Override
            public void a(List<f> list) {
                if (onlineNewDot != null) {
                    if (list.size() > 0) {
                        onlineNewDot.setVisibility(View.VISIBLE);
                    } else {
                        onlineNewDot.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void a(int i, String s) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
        // needRefresh is static, so any class can request a resync. It is set back to false only
        // when the handler receives message 9001.
        if (needRefresh) fetchUserInfo();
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
        // Each return to this screen lets new-message broadcasts show the dot again.
        onlineServerClicked = false;
    }

    /**
     * Reloads account data when logged in, otherwise clears cached login data and resets the views
     * to defaults.
     */
    private void refreshUserInfo() {
        if (AppConfig.getInstance(getActivity()).isLogin()) {
            loadCreditInfo();
        } else {
            clearUserInfo();
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onTabRefresh(boolean forceLoad) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.usercenter_ebank_import_btn:
                Intent favorIntent = new Intent();
                favorIntent.putExtra("FAVORITE_TYPE_KEY", 0);
                Utility.startActivityIfLoggedIn(getActivity(), MyFavourateActivity.class, favorIntent);
                break;
            case R.id.wechart_follow:
                Intent followIntent = new Intent(getActivity(), WeChartFollowActivity.class);
                getActivity().startActivity(followIntent);
                break;
            case R.id.phone_server:
                Utility.callPhone(getActivity(), Utility.getServicePhone(getContext()));
                break;
            case R.id.online_server:
                Utility.openCustomerService(getActivity(),"");
                onlineNewDot.setVisibility(View.INVISIBLE);
                // This suppresses the new-message dot for broadcasts that arrive until the next
                // onResume.
                onlineServerClicked = true;
                break;
            // All login-related entries open the profile when logged in and the login screen
            // otherwise.
            case R.id.login_content:
            case R.id.login_btn:
            case R.id.avatarimage:
            case R.id.setting:
                if (AppConfig.getInstance(getActivity()).isLogin()) {
                    Intent profileIntent = new Intent();
                    profileIntent.setClass(getActivity(), ProfileActivity.class);
                    getActivity().startActivity(profileIntent);
                } else {
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(getActivity(),
                            LoginActivity.class);
                    getActivity().startActivity(loginIntent);
                }
                break;
            case R.id.mycredit:
                Intent mycreditIntent = new Intent();
                mycreditIntent.setClass(getActivity(),
                        ApplyCardInformationActivity.class);
                getActivity().startActivity(mycreditIntent);
                break;
            // Nothing happens when no loan URL is stored.
            case R.id.loan_progress_query_content:
                String loanUrl = AppConfig.getInstance(getActivity()).getUserinfoLoanUrl();
                if (!TextUtils.isEmpty(loanUrl)) {
                    Intent loanIntent = new Intent();
                    loanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    loanIntent.setClass(getActivity(), WebActivity.class);
                    loanIntent.putExtra("WEBPAGE_URL", loanUrl);
                    loanIntent.putExtra("WEBPAGE_TITLE", "");
                    getActivity().startActivity(loanIntent);
                }
                break;
            case R.id.usercenter_mycreditinfo:
                Intent creditInfoIntent = new Intent();
                creditInfoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                creditInfoIntent.setClass(getActivity(), ToolSingleActivity.class);
                creditInfoIntent.putExtra("TOOLID_KEY", "1004");
                startActivity(creditInfoIntent);
                break;
            // The stored flag is cleared as well as the dot, because onResume sets the dot from
            // the stored config.
            case R.id.bank_progress_query:
                Intent credit2Intent = new Intent();
                credit2Intent.setClass(getActivity(), ApplyCardRecordListActivity.class);
                startActivity(credit2Intent);
                AppConfig.getInstance(getActivity()).setHaveNewApply(false);
                bankProgressDot.setVisibility(View.GONE);
                break;
            case R.id.bank_server:
                Intent chooseCardIntent = new Intent();
                chooseCardIntent.setClass(getActivity(), BankServerActivity.class);
                startActivity(chooseCardIntent);
                break;
            case R.id.setting_center:
                Intent settingIntent = new Intent();
                settingIntent.setClass(getActivity(), SettingActivity.class);
                getActivity().startActivity(settingIntent);
                break;
            case R.id.yyusercenter_newsfavor:
                Utility.startActivityIfLoggedIn(getActivity(), YYNewsCollectActivity.class, new Intent());
                break;
        }
    }

    /**
     * Starts an account sync with the stored app id and access token, passing the handler for its
     * results.
     */
    private void fetchUserInfo() {
        String atlAccountInfoUrl = AppConfig.getInstance(getActivity()).getZxLoginOutUrl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appId", AppConfig.getInstance(getActivity()).getAtlAppId());
        params.put("accessToken", AppConfig.getInstance(getActivity()).getAtlToken());
        AccountSyncTask task = new AccountSyncTask(getActivity(), handler, atlAccountInfoUrl, params);
        task.start();
    }

    /**
     * Requests the account info. Parsed results, failures and rejections reach the UI only through
     * handler messages.
     */
    private void loadCreditInfo() {
        // With no network, only a toast is shown and no request is made, so the views keep
        // whatever values they already had.
        if (!Utility.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.network_not_connected,
                    Toast.LENGTH_SHORT).show();
        } else {
            String url = AppConfig.getInstance(getActivity()).getQueryUserAccountUrl();
            HashMap<String, String> params = CommonParams.buildCommonParams(getActivity());
            new BaseRequest.Builder().setUrl(url).setHeaders(params)
                    .execute(new ResultCallback<XmlHelperData>() {

                        @Override
                        public void onError(Request request, Exception e) {

                            Message msg = Message.obtain();
                            msg.what = 1048576;
                            msg.obj = R.string.friendly_error_toast;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onSuccess(XmlHelperData response) throws XmlPullParserException, IOException {
                            parseResponse(response);
                        }

                        // Both this path and onError post code 1048576. A connect timeout is
                        // mapped to a string resource, and any other error code is passed through
                        // as the message object.
                        @Override
                        public void onFailure(String errorCode) {
                            Message msg = Message.obtain();
                            if (!TextUtils.isEmpty(errorCode) && "ConnectTimeoutException".equals(errorCode)) {
                                msg.obj = R.string.access_time_out;
                            } else {
                                msg.obj = errorCode;
                            }
                            msg.what = 1048576;
                            handler.sendMessage(msg);
                        }

                        // Login is no longer valid: log out locally
                        @Override
                        public void onEnd() {
                            if (!isAdded()) {
                                return;
                            }
                            AppConfig.getInstance(getActivity()).clearLoginInfo();
                            AppConfig.getInstance(getActivity()).setLogin(false);
                            refreshUserInfo();
                            getActivity().sendBroadcast(new Intent("com.ralbemex.action_logout"));
                        }
                    });
        }
    }

    /**
     * Walks the XML response: a Resp element with a status code, an info element with user
     * attributes, and banks or businessed elements whose row children carry ids.
     */
    private void parseResponse(XmlHelperData result) {
        XmlPullParser parser = result.getParser();
        String tagName = null;
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        if (tagName.equals("Resp")) {
                            String resultCode = parser.getAttributeValue(null, "code");
                            String resultDesc = parser.getAttributeValue(null, "desc");
                            // Any code other than "1", including a missing attribute, shows the
                            // server's desc text and stops parsing, so no user-info message is
                            // posted and no bank list is stored.
                            if (!"1".equals(resultCode)) {
                                Message reqMsg = handler.obtainMessage();
                                reqMsg.what = 1048589;
                                reqMsg.obj = resultDesc;
                                reqMsg.sendToTarget();
                                return;
                            }
                        } else if ("info".equals(tagName)) {
                            String userName = parser.getAttributeValue(null, "cusername");
                            String userId = parser.getAttributeValue(null, "cnickid");
                            String userPhone = parser.getAttributeValue(null, "cphone");
                            String userAvatar = parser.getAttributeValue(null, "ctinyurl");
                            String cardCount = parser.getAttributeValue(null, "cards");
                            String totalCount = parser.getAttributeValue(null, "total");
                            HashMap<String, String> infoMap = new HashMap<String, String>();
                            infoMap.put("nickname", userId);
                            infoMap.put("phone", userPhone);
                            infoMap.put("avatarurl", userAvatar);
                            infoMap.put("cardcount", cardCount);
                            infoMap.put("username", userName);
                            infoMap.put("total", totalCount);
                            Message reqMsg = handler.obtainMessage();
                            reqMsg.what = 1048581;
                            reqMsg.obj = infoMap;
                            reqMsg.sendToTarget();
                        } else if ("banks".equals(tagName)) {
                            currentListKey = banksKey;
                            bankIds = new ArrayList<>();
                        } else if ("businessed".equals(tagName)) {
                            currentListKey = businessesKey;
                            businessIds = new ArrayList<>();
                        } else if ("row".equals(tagName)) {
                            if (banksKey.equals(currentListKey)) {
                                String bankId = parser.getAttributeValue(null, "ibankid");
                                bankIds.add(bankId);
                            } else if (businessesKey.equals(currentListKey)) {
                                String businessId = parser.getAttributeValue(null, "ibusinessid");
                                businessIds.add(businessId);
                            }
                        }
                        break;
                    // Once a banks element has been opened, every closing tag rewrites the stored
                    // bank list, so the saved value is the list as it stood at the last end tag.
                    // Ids are joined with '#' and the trailing separator is dropped: ids "3" and
                    // "7" give "3#7", and an empty list gives "".
                    case XmlPullParser.END_TAG:
                        tagName = parser.getName();
                        if (bankIds != null) {
                            // Store the bank ids joined by '#'
                            StringBuilder builderBank = new StringBuilder();
                            for (String bankId : bankIds) {
                                builderBank.append(bankId);
                                builderBank.append("#");
                            }
                            int index = builderBank.lastIndexOf("#");
                            if (index != -1) {
                                builderBank.deleteCharAt(index);
                            }
                            String bankIdStr = builderBank.toString();
                            AppConfig.getInstance(getContext()).setAtlUserBank(bankIdStr);
                        }
                        break;
                }
                // An IOException here is logged and ends the parse.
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
     * Clears stored login info as well as the views, and shows the default nickname, the default
     * avatar and a card count of 0.
     */
    private void clearUserInfo() {
        AppConfig.getInstance(getActivity()).clearLoginInfo();
        avatarImage.setImageResource(R.drawable.default_avatar);
        avatarImage.setTag(null);
        nicknameView.setText(getActivity().getResources().getText(
                R.string.default_yynickname));
        nicknameView.setBackgroundResource(R.drawable.roundrect_white_stroke_bg);
        cardNumView.setText(0 + "");
    }

    /**
     * The filter also delivers "com.ralbemex.refreash_card", but only BC_REFRESH_USERINFO
     * triggers a refresh.
     */
    BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ralbemex.bc.action.BC_REFRESH_USERINFO".equals(action)) {
                refreshUserInfo();
            }
        }
    };

    /**
     * This receiver is registered in onCreate, before the views exist, so the dot may still be
     * null. After the user has opened online service, new-message broadcasts no longer show the
     * dot until onResume clears onlineServerClicked.
     */
    BroadcastReceiver newMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            if (!"new_msg_received_action".equals(action)) return;
            if (onlineNewDot == null) return;
            if (!onlineServerClicked) onlineNewDot.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Posted messages can arrive after the fragment has been detached, when getActivity() would be
     * null, so they are dropped unless the fragment is still added. The codes are the ones posted
     * from this class: 1048576 request failure, 1048589 server-side rejection, 1048581 parsed user
     * info.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!FragmentYYUserCenter.this.isAdded()) {
                return;
            }
            switch (msg.what) {
                case 1048576:
                    Toast.makeText(getActivity(), "请求出错", Toast.LENGTH_SHORT)
                            .show();

                    break;
                case 1048589:
                    String resondMsg = (String) msg.obj;
                    Toast.makeText(getActivity(), resondMsg, Toast.LENGTH_SHORT).show();
                    break;
                case 1048581:
                    HashMap<String, String> infoMap = (HashMap<String, String>) msg.obj;
                    AppConfig.getInstance(getActivity()).setUserName(infoMap.get("username"));
                    AppConfig.getInstance(getActivity()).setUserPhone(infoMap.get("phone"));
                    String nickName = infoMap.get("nickname");
                    nicknameView.setText(nickName);
                    nicknameView.setBackgroundResource(R.color.transparent);
                    AppConfig.getInstance(getActivity()).setNickName(nickName);
                    String avatarUrl = infoMap.get("avatarurl");
                    avatarImage.setTag(avatarUrl);
                    Utility.displayImageAllowNetwork(avatarImage, avatarUrl, R.drawable.default_avatar, null);
                    AppConfig.getInstance(getActivity()).setUserAvatarUrl(avatarUrl);
                    // The displayed count is the server "total" plus the local count from the DAO.
                    // For example, a total of "5" with 2 local entries shows 7. An empty or
                    // missing total shows "0" and skips the local count.
                    String cardCount = infoMap.get("total");
                    if (TextUtils.isEmpty(cardCount)) {
                        cardNumView.setText("0");
                    } else {
                        int localCardCount = SupermarketCollectDao.getInstance(getActivity()).cityListSql();
                        int totalCardCount = localCardCount + Integer.parseInt(cardCount);
                        cardNumView.setText(totalCardCount + "");
                    }
                    break;
                case 10000:
                    clearUserInfo();
                    break;
                case 9001:
                    needRefresh = false;
                    break;
                case 36865:
                    checkOnlineMessages();
                    break;
            }
        }
    };

    /**
     * Each receiver is unregistered with the same mechanism it was registered with: the activity
     * for userInfoReceiver and LocalBroadcastManager for newMsgReceiver. Using the wrong one would
     * leave the receiver registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (userInfoReceiver != null) {
            getActivity().unregisterReceiver(userInfoReceiver);
        }
        if (newMsgReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newMsgReceiver);
        }
    }

}
