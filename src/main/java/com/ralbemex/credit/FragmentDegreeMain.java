/*
 * Hosts the login and register fragments in one container, switches between them with a two-tab
 * title, and acts as their observer for tips and events. bindViews finds each child by its
 * class-name tag or creates it, then adds any child not yet added and hides the register one.
 * Selecting a tab shows one child, hides the other, renames the single step in the step view and
 * clears the tip. onEventData, which the register fragment calls after a successful registration,
 * switches back to the login tab.
 */
package com.ralbemex.credit;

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
import com.ralbemex.ui.CaiyiSwitchTitle;
import com.ralbemex.ui.CreditInfoStepView;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class FragmentDegreeMain extends Fragment implements View.OnClickListener,
        CreditInfoMainActivity.CreditInfoCallback {
    private CreditInfoStepView stepView;
    private TextView checkTipText;
    private View tipView;
    private CaiyiSwitchTitle switchTitle;

    /**
     * Index 0 holds the login fragment and index 1 the register fragment; the tab listener and
     * addFragments depend on this order.
     */
    private List<Fragment> fragments;

    private List<CreditInfoStepIconData> stepDataList;
    /**
     * The only step shown. Its name is rewritten on each tab change, and the list is then pushed
     * to the step view again.
     */
    private CreditInfoStepIconData loginStepData;

    private FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity's fragment manager, so the children are looked up and added by tag at
        // activity level.
        fragmentManager = getActivity().getSupportFragmentManager();
        stepDataList = new ArrayList<CreditInfoStepIconData>();
    }

    private void setupSteps() {
        loginStepData = new CreditInfoStepIconData(
                Utility.getDrawableCompat(getResources(),
                        R.drawable.im_zhanghaoo),
                Utility.getDrawableCompat(getResources(),
                        R.drawable.im_zhanghao), "登录学信网");
        // Clearing first keeps the list at one entry when the view is created again.
        stepDataList.clear();
        stepDataList.add(loginStepData);
        stepView.setSteps(stepDataList, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_degree_main,
                container, false);
        bindViews(rootView);
        setupSteps();// must after bindViews
        return rootView;
    }

    private void bindViews(View rootView) {
        ((TextView) rootView.findViewById(R.id.header_title)).setText("学信网");
        rootView.findViewById(R.id.header_back).setOnClickListener(this);

        tipView = rootView.findViewById(R.id.tip);
        tipView.setVisibility(View.GONE);
        checkTipText = (TextView) rootView.findViewById(R.id.check_tip);

        stepView = (CreditInfoStepView) rootView
                .findViewById(R.id.step);
        switchTitle = (CaiyiSwitchTitle) rootView
                .findViewById(R.id.switch_title);

        // Looking up by class-name tag first reuses a child the fragment manager already holds,
        // for example after the activity is recreated, so a second copy is not added.
        FragmentDegreeLogin fragmentLogin = (FragmentDegreeLogin) fragmentManager
                .findFragmentByTag(FragmentDegreeLogin.class.getName());
        if (fragmentLogin == null) {
            fragmentLogin = new FragmentDegreeLogin();
        }
        // Each child sends its tips and events back to this fragment.
        fragmentLogin.setObserver(this);
        FragmentDegreeRegister fragmentRegister = (FragmentDegreeRegister) fragmentManager
                .findFragmentByTag(FragmentDegreeRegister.class.getName());
        if (fragmentRegister == null) {
            fragmentRegister = new FragmentDegreeRegister();
        }
        fragmentRegister.setObserver(this);

        fragments = new ArrayList<Fragment>();
        fragments.add(fragmentLogin);
        fragments.add(fragmentRegister);
        addFragments();

        List<String> switchTitles = new ArrayList<String>();
        switchTitles.add("登录");
        switchTitles.add("注册");
        switchTitle.bindTitles(switchTitles, new CaiyiSwitchTitle.OnTabSelectListener() {

            @Override
            public void onTabSelected(int pos) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // Position 0 is the login tab; every other position shows the register form.
                if (pos == 0) {
                    ft.hide(fragments.get(1));
                    ft.show(fragments.get(0));
                    loginStepData.setStepName("登录学信网");
                } else {
                    ft.hide(fragments.get(0));
                    ft.show(fragments.get(1));
                    loginStepData.setStepName("注册学信网");
                }
                // Sets the steps again so the renamed step is redrawn, still at index 0.
                stepView.setSteps(stepDataList, 0);
                ft.commit();
                // Clears any tip left over from the other form.
                onTipUpdated("");
            }
        });
        switchTitle.selectTab(0);
    }

    private void addFragments() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (Fragment mFragment : fragments) {
            // Skips children that are already attached, so a restored fragment is not added twice
            // under the same tag.
            if (!mFragment.isAdded()) {
                ft.add(R.id.fragment_content, mFragment, mFragment.getClass().getName());
            }
        }
        ft.hide(fragments.get(1));
        // commitAllowingStateLoss lets the add go ahead even after the state has been saved, at
        // the cost of this change not being in the saved state.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onEventData(CreditInfoEventData data) {
        switchTitle.selectTab(0);
    }

    @Override
    public void onTipUpdated(String tip) {
        if (TextUtils.isEmpty(tip)) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);
            checkTipText.setText(tip);
        }
    }
}
