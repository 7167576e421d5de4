/*
 * Shows the user's avatar, nickname and stored credit score on a profile screen, and sends taps on
 * its entries to other activities. On view creation the cached values come from AppConfig. On
 * every resume, a logged-in user's account is requested, and the XML reply is parsed and written
 * back to both the views and AppConfig. Two broadcast receivers and an EventBus subscription are
 * registered in onCreate and released in onDestroy; they refresh the user info, show the
 * new-message dot, or re-read the credit score. The views must exist before any refresh path runs,
 * since those paths write to them directly.
 */
package com.ralbemex.credit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
import com.ralbemex.data.CreditScoreLevelData;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.CircleImageView;
import com.ralbemex.ui.XybUserCenterMedal;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.meiqia.core.a_2;
import com.meiqia.core.c.f;
import com.meiqia.core.d.j;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 个人中心
 */
public class FragmentXybUserCenter extends Fragment implements View.OnClickListener, MainActivity.TabRefreshListener {

    private View rootView;
    private LinearLayout loginButton;
    private CircleImageView avatarImage;
    private TextView nicknameText;
    private View onlineNewDot;//当前用户有新消息
    private View loanProgressQueryView;//贷款查询入口
    private XybUserCenterMedal creditMedal; //查看个人征信状况
    private TextView creditDescText;
    /**
     * Filled from the AppConfig key credit_score by updateCreditInfo, and empty when that key is
     * absent. An empty value or "0" means there is no score yet, which blocks the credit privilege
     * page in onClick.
     */
    private String creditScore; //信用分
    private TextView myCreditText;
    private View bankProgressDot; // 银行卡申请新进度的状态提示

    /**
     * Set to true once the online service entry is tapped and never reset for this instance, so
     * later new-message broadcasts stop re-showing the dot. loadUnreadMessages does not consult
     * it.
     */
    private boolean onlineServerClicked = false; // 点过在线客服后不再显示新消息提示
    private boolean serverPageShown = false;

    // 更新用户信息
    BroadcastReceiver refreshUserInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This receiver is registered for the activity's global broadcasts, so it checks the
            // action string itself before refreshing.
            if (intent != null && "com.ralbemex.bc.action.BC_REFRESH_USERINFO".equals(intent.getAction())) {
                refreshUserInfo(); // 界面刷新
            }
        }
    };

    // 消息通知的
    BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "new_msg_received_action".equals(intent.getAction())) {
                // The dot appears only if the view has been found and the user has not opened
                // online service during this fragment's life.
                if (onlineNewDot != null && !onlineServerClicked) {
                    onlineNewDot.setVisibility(View.VISIBLE);
                }
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //监听刷新用户信息
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralbemex.bc.action.BC_REFRESH_USERINFO");
        // This is a global registration through the activity, undone with unregisterReceiver in
        // onDestroy. The message receiver below goes through LocalBroadcastManager instead, so
        // only local in-process broadcasts reach it.
        getActivity().registerReceiver(refreshUserInfoReceiver, filter);

        // 消息
        IntentFilter filter1 =new IntentFilter("new_msg_received_action");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newMessageReceiver, filter1);
        // Subscribes onEventMainThread(Integer). The matching unregister in onDestroy is needed,
        // or the bus keeps a reference to this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_xyb_usercenter, container, false);
        // initViews also reads AppConfig and starts the unread-message query, so cached profile
        // data appears before the network refresh that onResume starts.
        initViews();
        return rootView;
    }

    private void initViews() {
        avatarImage = (CircleImageView) rootView.findViewById(R.id.avatarimage);
        nicknameText = (TextView) rootView.findViewById(R.id.nickname);
        loginButton = (LinearLayout) rootView.findViewById(R.id.login_btn);
        onlineNewDot = rootView.findViewById(R.id.usercenter_online_new);
        loginButton.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        // 个人征信状态，分数等级
        creditMedal = (XybUserCenterMedal) rootView.findViewById(R.id.mycredit_medal);
        myCreditText = (TextView) rootView.findViewById(R.id.my_credit);
        creditDescText = (TextView) rootView.findViewById(R.id.credit_des);

        //其他按钮
        rootView.findViewById(R.id.setting_center).setOnClickListener(this);
        rootView.findViewById(R.id.online_server).setOnClickListener(this);
        rootView.findViewById(R.id.bank_server).setOnClickListener(this);
        rootView.findViewById(R.id.bank_progress_query).setOnClickListener(this);
        rootView.findViewById(R.id.usercenter_mycreditinfo).setOnClickListener(this);
        rootView.findViewById(R.id.login_content).setOnClickListener(this);
        rootView.findViewById(R.id.repayment).setOnClickListener(this); // 还款

        bankProgressDot = rootView.findViewById(R.id.bank_progress_query_dot);
        loanProgressQueryView = rootView.findViewById(R.id.loan_progress_query_content);
        // This call comes after creditMedal and both credit text views are found, because
        // updateCreditInfo does nothing to the views while creditMedal is null.
        updateCreditInfo();
        // 如果登录了就显示登录信息
        if (AppConfig.getInstance(getActivity()).isLogin()) {
            // Cached nickname and avatar are shown at once. An empty value leaves the layout
            // default in place until the account reply arrives.
            String nickname = AppConfig.getInstance(getActivity()).getNickName();
            if (!TextUtils.isEmpty(nickname)) {
                nicknameText.setText(nickname);
            }
            String avatarurl = AppConfig.getInstance(getActivity())
                    .getUserAvatarUrl();
            if (!TextUtils.isEmpty(avatarurl)) {
                // The avatar URL is kept as the view's tag; showLoggedOut sets the tag back to
                // null.
                avatarImage.setTag(avatarurl);
                Utility.displayImageAllowNetwork(avatarImage, avatarurl,
                        R.drawable.default_avatar, null);
            }
        }

        // 是否显示贷款查询的地方
        String loanOffset = AppConfig.getInstance(getActivity()).getUserinfoLoanOffset();
        // Only the exact string "true" shows the loan query entry; empty, null or any other value
        // hides it. The click listener is attached either way.
        if (!TextUtils.isEmpty(loanOffset) && "true".equals(loanOffset)) {
            loanProgressQueryView.setVisibility(View.VISIBLE);
        } else {
            loanProgressQueryView.setVisibility(View.GONE);
        }
        loanProgressQueryView.setOnClickListener(this);

        // 设置新消息通知
        loadUnreadMessages();
    }

    /**
     * Passes a callback to a_2. When the callback receives a list of f items, the online-service
     * dot is shown if the list is non-empty and made invisible, keeping its space, if it is empty.
     * The error callback does nothing, so the dot keeps its current state.
     */
    private void loadUnreadMessages() {
        // 未读消息
        a_2.a(getActivity()).a(new j() {
            @Override
            public void a(int code, String message) {

            }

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
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-requests the account when logged in; otherwise the header is reset to the
        // logged-out defaults.
        refreshUserInfo();
        // onClick clears the have_new_apply flag when the progress list is opened, so after that
        // visit this check hides the dot.
        if (AppConfig.getInstance(getActivity()).getOpenCardFlag("have_new_apply")) {
            bankProgressDot.setVisibility(View.VISIBLE);
        } else {
            bankProgressDot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent is created per click and given its target inside each branch. Ids that match
        // no case leave it unused.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.login_btn:
            case R.id.avatarimage:
            case R.id.login_content:
                // The three header views share one rule: the profile page when logged in,
                // otherwise the login page.
                if (AppConfig.getInstance(getActivity()).isLogin()) {
                    intent.setClass(getActivity(), ProfileActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.usercenter_mycreditinfo:
                // Logged-out users go to login. Logged-in users reach the credit privilege page
                // only when creditScore is non-empty and not "0"; otherwise a toast asks them to
                // earn points first.
                if (!AppConfig.getInstance(getActivity()).isLogin()) {
                    intent.setClass(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    // 我的信用特权页面
                    if (!TextUtils.isEmpty(creditScore) && !"0".equals(creditScore)) {
                        intent.setClass(getActivity(), CreditPrivilegeActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "初入江湖，大侠先攒点分吧!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.loan_progress_query_content:
                String loan_url = AppConfig.getInstance(getActivity()).getUserinfoLoanUrl();
                // If the configured loan URL is empty, the tap does nothing.
                if (!TextUtils.isEmpty(loan_url)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(getActivity(), WebActivity.class);
                    intent.putExtra("WEBPAGE_URL", loan_url);
                    intent.putExtra("WEBPAGE_TITLE", "贷款查询");
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.bank_progress_query:
                // 进度查询，跳转到我的订单列表
                intent.setClass(getActivity(), ApplyCardRecordListActivity.class);
                startActivity(intent);
                // 设置没有新的apply
                AppConfig.getInstance(getActivity()).setHaveNewApply(false);
                // The dot is hidden at once rather than on the next onResume, which would also
                // hide it now that the flag is false.
                bankProgressDot.setVisibility(View.GONE);
                break;
            case R.id.online_server:
                Utility.openCustomerService(getActivity(), "");
                // Records the visit so that newMessageReceiver no longer re-shows the dot for this
                // instance.
                onlineServerClicked = true;
                onlineNewDot.setVisibility(View.INVISIBLE);
                break;
            case R.id.bank_server:
                intent.setClass(getActivity(), BankServerActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_center:
                intent.setClass(getActivity(), SettingActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.repayment:
                // 判断是否获取过信用卡
                if (AppConfig.getInstance(getActivity()).getBoolean("credit_getxyk", false)) {
                    // Both branches go through startActivityIfLoggedIn, so the only difference is
                    // the target. The bill manager opens when the stored credit_getxyk flag is
                    // true; the bank list opens otherwise, including when the key is absent.
                    Utility.startActivityIfLoggedIn(getActivity(), CardBillMangerActivity.class, intent);
                } else {
                    Utility.startActivityIfLoggedIn(getActivity(), BankListActivity.class, intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTabRefresh(boolean showBottomToast) {

    }

    /**
     * Without a network connection, only a toast is shown and the header keeps its current values.
     * Otherwise the account URL is requested with the common parameters sent as headers, and
     * parseUserInfo receives the XML reply on success.
     */
    private void requestUserInfo() {
        if (!Utility.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.network_not_connected, Toast.LENGTH_SHORT).show();
        } else {
            String requestUrl = AppConfig.getInstance(getActivity()).getQueryUserAccountUrl();
            HashMap<String, String> params = CommonParams.buildCommonParams(getActivity());
            new BaseRequest.Builder().setUrl(requestUrl).setHeaders(params).execute(new ResultCallback<XmlHelperData>() {
                @Override
                public void onError(Request request, Exception e) {
                    Toast.makeText(getActivity(), "请求出错", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(XmlHelperData response) throws XmlPullParserException, IOException {
                    parseUserInfo(response);
                }

                @Override
                public void onFailure(String msg) {
                    Toast.makeText(getActivity(), "请求出错", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onEnd() {
                    if(!isAdded()) {
                        return;
                    }
                    AppConfig.getInstance(getActivity())
                            .clearLoginInfo();
                    AppConfig.getInstance(getActivity())
                            .setLogin(false);
                    refreshUserInfo();
                    getActivity().sendBroadcast(new Intent("com.ralbemex.action_logout"));
                }
            });
        }
    }

    /**
     * Walks the pull parser event by event until END_DOCUMENT. A Resp element whose code is not
     * "1" toasts its desc and stops parsing, so any info element after it is never applied. Each
     * info element's attributes go into a map that updateUserInfo applies. For example, <Resp
     * code="0" desc="x"/> shows "x" and returns. An IOException from next() or an
     * XmlPullParserException ends the walk after printing the stack trace.
     */
    private void parseUserInfo(XmlHelperData response) {
        XmlPullParser parser = response.getParser();
        int event = 0;
        try {
            event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (name.equals("Resp")) {
                            String code = parser.getAttributeValue(null, "code");
                            String desc = parser.getAttributeValue(null, "desc");
                            if (!"1".equals(code)) {
                                Toast.makeText(getActivity(), desc, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else if ("info".equals(name)) {
                            // 用户信息
                            String username = parser.getAttributeValue(null, "cusername");
                            String nickname = parser.getAttributeValue(null, "cnickid");
                            String phone = parser.getAttributeValue(null, "cphone");
                            String avatar_url = parser.getAttributeValue(null, "ctinyurl");
                            String total = parser.getAttributeValue(null, "total"); // 总分
                            // These map keys must match the names that updateUserInfo reads.
                            HashMap<String, String> map = new HashMap<>();
                            map.put("nickname", nickname);
                            map.put("phone", phone);
                            map.put("avatarurl", avatar_url);
                            map.put("username", username);
                            map.put("total", total);
                            updateUserInfo(map);
                        }
                        break;
                }
                try {
                    event = parser.next();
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
     * Writes username, phone, nickname and avatar URL into AppConfig, and also shows the nickname
     * and avatar. An attribute missing from the info element arrives here as null.
     */
    private void updateUserInfo(HashMap<String, String> res) {
        AppConfig.getInstance(getActivity()).setUserName(res.get("username"));
        AppConfig.getInstance(getActivity()).setUserPhone(res.get("phone"));
        String nickname = res.get("nickname");
        nicknameText.setText(nickname);
        AppConfig.getInstance(getActivity()).setNickName(nickname);
        String avatarurl = res.get("avatarurl");
        avatarImage.setTag(avatarurl);
        Utility.displayImageAllowNetwork(avatarImage, avatarurl,
                    R.drawable.default_avatar, null);
        AppConfig.getInstance(getActivity()).setUserAvatarUrl(avatarurl);
    }

    /**
     * This is the single entry point used by onResume and the refresh broadcast: a network request
     * when logged in, otherwise a local reset.
     */
    private void refreshUserInfo() {
        if (AppConfig.getInstance(getActivity()).isLogin()) {
            requestUserInfo();
        } else {
            showLoggedOut();
        }
    }

    /**
     * Clears the stored login info and returns the avatar, its tag and the nickname to their
     * defaults. It needs an attached activity, because the default nickname text is read through
     * getActivity().
     */
    private void showLoggedOut() {
        AppConfig.getInstance(getActivity()).clearLoginInfo();
        avatarImage.setImageResource(R.drawable.default_avatar);
        avatarImage.setTag(null);
        nicknameText.setText(this.getActivity().getResources().getText(
                R.string.default_nickname));
    }

    // 收到事件 1048633 时刷新信用信息
    public void onEventMainThread(Integer event) {
        if (event.intValue() == 1048633) {
            updateCreditInfo();
        }
    }

    /**
     * Re-reads credit_score from AppConfig, defaulting to empty, and passes it to the medal. The
     * label is "我的信用" for an empty or "0" score and "我的信用:" otherwise. The level name from
     * FragmentCIXyb.buildScoreLevelData replaces the description only when that call returns
     * non-null; otherwise the previous text stays.
     */
    private void updateCreditInfo() {
        // 这里看看有没有获取过　如果获取过，就显示
        creditScore = AppConfig.getInstance(getActivity()).getString("credit_score", "");
        // creditMedal is null until initViews runs, so an event that arrives earlier only updates
        // creditScore.
        if (creditMedal != null) {
            creditMedal.setMedalData(creditScore);
            if (TextUtils.isEmpty(creditScore) || "0".equals(creditScore)) {
                myCreditText.setText("我的信用");
            } else {
                myCreditText.setText("我的信用:");
            }
            CreditScoreLevelData levelData = FragmentCIXyb.buildScoreLevelData(creditScore);
            if (levelData != null) {
                creditDescText.setText(levelData.getLevelName());
            }
        }
    }

    /**
     * Undoes each registration made in onCreate. Both receivers are assigned when the fragment is
     * constructed and never reassigned, so the null checks always pass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // 注销广播
        if (refreshUserInfoReceiver != null) {
            getActivity().unregisterReceiver(refreshUserInfoReceiver);
        }

        if (newMessageReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newMessageReceiver);
        }
    }
}
