/*
 * Runs the credit report flow as an ordered list of CIBaseFragment pages shown one at a time in
 * R.id.fragment_content, with step icons in CreditInfoStepView. onCreate reads accountStatus and
 * prepares deliverBundle, stepIcons and fragmentManager. onCreateView then builds the views before
 * choosing the page chain, because the step setup needs stepView. Each child reports through
 * onEventData: operation types such as tab changes, a failed auto-login, a manual login or a
 * re-apply edit the chain in place, and other events move to the page after the sender. Advancing
 * past the last page finishes the activity.
 */
package com.ralbemex.credit;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CreditInfoEventData;
import com.ralbemex.data.CreditInfoStepIconData;
import com.ralbemex.ui.CreditInfoStepView;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the top of the observer chain, so it handles callbacks itself instead of forwarding
 * them.
 */
public class FragmentCIMain extends Fragment implements View.OnClickListener, CreditInfoMainActivity.CreditInfoCallback {

    private View backButton;
    private View tipView;
    private TextView checkTipView;
    private CreditInfoStepView stepView;
    private FragmentManager fragmentManager;
    /**
     * Page order is step order. Index 0 is the entry page chosen from the status, and the other
     * methods edit the later entries.
     */
    private List<CIBaseFragment> fragments;
    /**
     * Not always the same length as fragments. For example, the NOT_LOGIN_CLIENT branch has one
     * page but three icons.
     */
    private List<CreditInfoStepIconData> stepIcons;
    /**
     * Default arguments for pages that have none. accountStatus is kept in step with the field of
     * that name.
     */
    private Bundle deliverBundle;
    private boolean inActivity; //是否要展示关闭按钮

    /**
     * With no arguments bundle this stays "", which matches none of the named statuses, so
     * setupStepsForStatus takes its final branch.
     */
    private String accountStatus = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A bundle without the key gives NEVER_APPLY, which also reaches the final branch.
            accountStatus = args.getString("accountStatus", CreditInfoMainActivity.ReportStatus.NEVER_APPLY.toString());
            // A missing key reads as false, which hides the back button.
            inActivity = args.getBoolean("inActivity");
        }
        deliverBundle = new Bundle();
        deliverBundle.putString("accountStatus", accountStatus);

        fragmentManager = getActivity().getSupportFragmentManager();

        stepIcons = new ArrayList<>();
    }

    /**
     * Builds the fragment chain, and its list order is the step order: advanceToNextStep moves
     * from index i to i + 1 and sets the step view to the same index. Called once per view, and
     * starts from an empty stepIcons.
     */
    private void setupStepsForStatus(String accountStatus) {
        fragments = new ArrayList<>();
        stepIcons.clear();
        // Only one page is added here, but three icons are shown, starting at step 0.
        if (CreditInfoMainActivity.ReportStatus.NOT_LOGIN_CLIENT.toString().equals(accountStatus)) {
            showNotLoginClientStep();
        } else if (CreditInfoMainActivity.ReportStatus.NEVER_LOGIN.toString().equals(accountStatus)) {
            FragmentCILoginAndRegister loginAndRegister = new FragmentCILoginAndRegister(CreditInfoMainActivity.PageType.LOGIN_AND_REGISTER.getCode());
            loginAndRegister.setArguments(deliverBundle);
            loginAndRegister.setObserver(this);
            fragments.add(loginAndRegister);
            // Step 0, with loginAndRegister kept at index 0 and followed by authentication and
            // authCode.
            setupLoginSteps(0);
        } else if (CreditInfoMainActivity.ReportStatus.APPLYED_2_7_DAY.toString().equals(accountStatus)
                || CreditInfoMainActivity.ReportStatus.APPLYED_TODAY.toString().equals(accountStatus)
                || CreditInfoMainActivity.ReportStatus.UPDATE_2_7_DAY.toString().equals(accountStatus)
                || CreditInfoMainActivity.ReportStatus.UPDATE_TODAY.toString().equals(accountStatus)) {
            // These applied and updated statuses skip identity verification: the chain is loading
            // then authCode, with two icons.
            FragmentCILoading loading = new FragmentCILoading(CreditInfoMainActivity.PageType.LOADING.getCode());
            loading.setObserver(this);
            loading.setArguments(deliverBundle);
            fragments.add(loading);
            FragmentCIAuthCode authCode = new FragmentCIAuthCode(CreditInfoMainActivity.PageType.AUTHCODE.getCode());
            authCode.setObserver(this);
            fragments.add(authCode);

            stepIcons.add(new CreditInfoStepIconData(getResources().getDrawable(R.drawable.im_zhanghaoo), getResources().getDrawable(R.drawable.im_zhanghao), "登录征信账号"));
            stepIcons.add(new CreditInfoStepIconData(getResources().getDrawable(R.drawable.im_messagee), getResources().getDrawable(R.drawable.im_message), "获取信用信息"));
            stepView.setSteps(stepIcons, 0);
        } else {
            FragmentCILoading loading = new FragmentCILoading(CreditInfoMainActivity.PageType.LOADING.getCode());
            loading.setObserver(this);
            loading.setArguments(deliverBundle);
            fragments.add(loading);
            FragmentCIAuthentication authentication = new FragmentCIAuthentication(CreditInfoMainActivity.PageType.AUTHENTICATION.getCode());
            authentication.setObserver(this);
            FragmentCIAuthCode authCode = new FragmentCIAuthCode(CreditInfoMainActivity.PageType.AUTHCODE.getCode());
            authCode.setObserver(this);
            fragments.add(authentication);
            fragments.add(authCode);

            stepIcons.add(new CreditInfoStepIconData(getResources().getDrawable(R.drawable.im_zhanghaoo), getResources().getDrawable(R.drawable.im_zhanghao), "登录征信账号"));
            stepIcons.add(new CreditInfoStepIconData(getResources().getDrawable(R.drawable.im_yanzhengg), getResources().getDrawable(R.drawable.im_yanzheng), "验证身份"));
            stepIcons.add(new CreditInfoStepIconData(getResources().getDrawable(R.drawable.im_messagee), getResources().getDrawable(R.drawable.im_message), "获取信用信息"));
            stepView.setSteps(stepIcons, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_credit_info_main, container, false);
        initViews(view);
        // setupStepsForStatus needs stepView, so initViews must run first, and fragments is not
        // set until setup runs.
        setupStepsForStatus(accountStatus);
        showFragment(fragments.get(0));
        return view;
    }

    private void initViews(View view) {
        ((TextView) view.findViewById(R.id.header_title)).setText("征信报告");
        backButton = view.findViewById(R.id.header_back);
        backButton.setOnClickListener(this);
        tipView = view.findViewById(R.id.tip);
        tipView.setVisibility(View.GONE);

        checkTipView = (TextView) view.findViewById(R.id.check_tip);
        stepView = (CreditInfoStepView) view.findViewById(R.id.step);

        if (inActivity) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    private void showFragment(Fragment fragment) {
        // isDestroyed needs API 17, so older versions check isFinishing instead. A detached or
        // closing activity gets no transaction.
        if (getActivity() == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? getActivity().isDestroyed() : getActivity().isFinishing())) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Gives the shared deliverBundle to a fragment that has no arguments yet, keeping any
        // set by the caller.
        if (fragment.getArguments() == null) {
            fragment.setArguments(deliverBundle);
        }
        transaction.replace(R.id.fragment_content, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Only index 0 changes. Later pages and the step icons stay as they are.
     */
    private void replaceFirstFragment(CIBaseFragment fragment) {
        fragments.remove(0);
        fragments.add(0, fragment);
        showFragment(fragments.get(0));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                getActivity().finish();
                break;
        }
    }

    private void showNotLoginClientStep() {
        FragmentNotLoginClient nlClient = new FragmentNotLoginClient();
        fragments.add(nlClient);

        stepIcons.add(new CreditInfoStepIconData(getResources().getDrawable(R.drawable.im_zhanghaoo), getResources().getDrawable(R.drawable.im_zhanghao), "登录客户端"));
        stepIcons.add(new CreditInfoStepIconData(getResources().getDrawable(R.drawable.im_yanzhengg), getResources().getDrawable(R.drawable.im_yanzheng), "验证身份"));
        stepIcons.add(new CreditInfoStepIconData(getResources().getDrawable(R.drawable.im_messagee), getResources().getDrawable(R.drawable.im_message), "获取信用信息"));
        stepView.setSteps(stepIcons, 0);
    }

    @Override
    public void onEventData(CreditInfoEventData eventData) {
        // Operation types are checked first, and each handled case returns. Types not listed here,
        // and a null type, fall through to the page switch below.
        if (eventData.getOperationType() != null) {
            switch (eventData.getOperationType()) {
                case GIVEUP:
                    getActivity().finish();
                    return;
                case SHOW_REPORT:
                    return;
                // Rebuilds everything after the kept index-0 page, so icons are cleared before
                // setupLoginSteps adds its three.
                case CHANGE_LOGIN:
                    stepIcons.clear();
                    setupLoginSteps(0);
                    return;
                // The register chain is loginAndRegister, registerSecond, authentication,
                // authCode, with four icons at step 0.
                case CHANGE_REGISTER:
                    stepIcons.clear();
                    setupRegisterSteps();
                    return;
                case AUTOLOGIN_FAILED: {
                    // The new container gets the event's deliver data instead of deliverBundle. It
                    // replaces only index 0 and is shown at once.
                    FragmentCILoginAndRegister loginAndRegister = new FragmentCILoginAndRegister(CreditInfoMainActivity.PageType.LOGIN_AND_REGISTER.getCode());
                    loginAndRegister.setObserver(this);
                    loginAndRegister.setArguments(eventData.getDeliverData());
                    replaceFirstFragment(loginAndRegister);
                    return;
                }
                case SHOULD_MANUAL_LOGIN: {
                    // Inserts a login page and its icon at index 2 of both lists, so each list
                    // must already have at least two entries. Example: loading, authentication,
                    // authCode becomes loading, authentication, login, authCode. The step listener
                    // advances from the event's sender, and the view is reset to step 1.
                    FragmentCILogin fragmentCILogin = new FragmentCILogin(CreditInfoMainActivity.PageType.LOGIN.getCode());
                    fragmentCILogin.setObserver(this);
                    fragments.add(2, fragmentCILogin);
                    stepIcons.add(2, new CreditInfoStepIconData(getResources().getDrawable(R.drawable.im_zhanghaoo), getResources().getDrawable(R.drawable.im_zhanghao), "登录征信账号"));
                    stepView.setOnChangeStatusListener(new CreditInfoStepView.StepChangeListener() {
                        @Override
                        public void onStepChanged() {
                            advanceToNextStep(eventData);
                        }
                    });
                    stepView.setSteps(stepIcons, 1);
                    return;
                }
                case CHANGE_AUTHENTICATION: {
                    FragmentCIAuthenticationCode fragment = new FragmentCIAuthenticationCode(CreditInfoMainActivity.PageType.AUTHENTICATION_CODE.getCode());
                    fragment.setArguments(eventData.getDeliverData());
                    fragment.setObserver(this);
                    // The new page takes the sender's index, so advancing from it still leads to
                    // the page that followed the sender. The sender must be in the list. No step
                    // change is made.
                    int index = fragments.indexOf(eventData.getFragment());
                    fragments.remove(index);
                    fragments.add(index, fragment);
                    commitFragment(fragment);
                    return;
                }
                case RE_APPLY: {
                    // Updates both the field and the shared bundle. Then it rebuilds the login
                    // chain, highlights step 1 and shows the authentication page at index 1 with
                    // the event's data.
                    accountStatus = eventData.getDeliverData().getString("accountStatus");
                    deliverBundle.putString("accountStatus", accountStatus);
                    stepIcons.clear();
                    setupLoginSteps(1);
                    fragments.get(1).setArguments(eventData.getDeliverData());
                    commitFragment(fragments.get(1));
                    return;
                }
            }
        }

        switch (eventData.getPagerId()) {
            case LOGIN_AND_REGISTER: {
                // Only LOGIN_NO_REPORT and REGISTER advance from the login and register container.
                // A null type or any other type, such as LOGIN_HAVE_REPORT, does nothing here.
                if (eventData.getOperationType() == null) {
                    return;
                }
                switch (eventData.getOperationType()) {
                    case LOGIN_NO_REPORT:
                        //跳到验证身份界面
                        advanceToNextStep(eventData);
                        return;
                    case REGISTER:
                        //跳到注册补充信息
                        advanceToNextStep(eventData);
                        return;
                    default:
                        return;
                }
            }
            default:
                //往下进行一步
                advanceToNextStep(eventData);
                break;
        }
    }

    /**
     * Same replace as showFragment, but without the activity check or giving default arguments.
     */
    private void commitFragment(CIBaseFragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_content, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Looks up the sender by identity. Example: in a three-page chain, a sender at index 1 shows
     * index 2 at step 2, and a sender at index 2 finishes the activity. A sender that is not in
     * the list gives -1, so index 0 is shown at step 0.
     */
    private void advanceToNextStep(CreditInfoEventData eventData) {
        int index = this.fragments.indexOf(eventData.getFragment());
        if (index < this.fragments.size() - 1) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            CIBaseFragment fragment = fragments.get(index + 1);
            // The next page's arguments are always replaced by the event's deliver data, even if
            // the page was built with its own.
            fragment.setArguments(eventData.getDeliverData());
            // Sets the slide-from-right and slide-to-left animations for forward moves, plus the
            // reverse pair for pop.
            transaction.setCustomAnimations(R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left, R.anim.slide_in_from_left,
                    R.anim.slide_out_to_right);
            transaction.replace(R.id.fragment_content, fragment);
            transaction.commitAllowingStateLoss();
            stepView.setCurrentStep(index + 1);
        } else
            getActivity().finish();
    }

    /**
     * Keeps index 0, then appends authentication and authCode. The three icons are added to
     * whatever stepIcons holds, so callers clear it first. step picks the highlighted icon.
     */
    private void setupLoginSteps(int step) {
        keepOnlyFirstFragment();
        FragmentCIAuthentication authentication = new FragmentCIAuthentication(CreditInfoMainActivity.PageType.AUTHENTICATION.getCode());
        authentication.setObserver(this);
        FragmentCIAuthCode authCode = new FragmentCIAuthCode(CreditInfoMainActivity.PageType.AUTHCODE.getCode());
        authCode.setObserver(this);
        fragments.add(authentication);
        fragments.add(authCode);

        stepIcons.add(new CreditInfoStepIconData(getResources().getDrawable(R.drawable.im_zhanghaoo), getResources().getDrawable(R.drawable.im_zhanghao), "登录征信账号"));
        stepIcons.add(new CreditInfoStepIconData(getResources().getDrawable(R.drawable.im_yanzhengg), getResources().getDrawable(R.drawable.im_yanzheng), "验证身份"));
        stepIcons.add(new CreditInfoStepIconData(getResources().getDrawable(R.drawable.im_messagee), getResources().getDrawable(R.drawable.im_message), "获取信用信息"));
        stepView.setSteps(stepIcons, step);
    }

    /**
     * Keeps index 0, then adds registerSecond, authentication and authCode, with four icons
     * starting at step 0. Callers clear stepIcons first.
     */
    private void setupRegisterSteps() {
        keepOnlyFirstFragment();
        FragmentCIRegisterSecond registerSecond = new FragmentCIRegisterSecond(CreditInfoMainActivity.PageType.REGISTER_SECOND.getCode());
        registerSecond.setObserver(this);
        FragmentCIAuthentication authentication = new FragmentCIAuthentication(CreditInfoMainActivity.PageType.AUTHENTICATION.getCode());
        authentication.setObserver(this);
        FragmentCIAuthCode authCode = new FragmentCIAuthCode(CreditInfoMainActivity.PageType.AUTHCODE.getCode());
        authCode.setObserver(this);
        fragments.add(registerSecond);
        fragments.add(authentication);
        fragments.add(authCode);

        stepIcons.add(new CreditInfoStepIconData(getResources().getDrawable(R.drawable.im_zhanghaoo), getResources().getDrawable(R.drawable.im_zhanghao), "注册征信账号"));
        stepIcons.add(new CreditInfoStepIconData(getResources().getDrawable(R.drawable.im_buchongg), getResources().getDrawable(R.drawable.im_buchong), "注册补充信息"));
        stepIcons.add(new CreditInfoStepIconData(getResources().getDrawable(R.drawable.im_yanzhengg), getResources().getDrawable(R.drawable.im_yanzheng), "验证身份"));
        stepIcons.add(new CreditInfoStepIconData(getResources().getDrawable(R.drawable.im_messagee), getResources().getDrawable(R.drawable.im_message), "获取信用信息"));
        stepView.setSteps(stepIcons, 0);
    }

    /**
     * Needs a non-empty list. It changes the list in place, and the return value is the same list.
     */
    private List<CIBaseFragment> keepOnlyFirstFragment() {
        CIBaseFragment fragment = fragments.get(0);
        fragments.clear();
        fragments.add(fragment);
        return fragments;
    }

    @Override
    public void onTipUpdated(String tip) {
        // Both null and "" hide the tip bar. Any other text shows it.
        if (TextUtils.isEmpty(tip)) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);
            checkTipView.setText(tip);
        }
    }
}
