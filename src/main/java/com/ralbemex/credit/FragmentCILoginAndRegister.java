/*
 * Holds the login page and the first registration page in one container and switches between them
 * with a two-tab title. Both children are created here with this fragment as their observer and
 * the same arguments bundle. Their events are re-tagged with this fragment and the
 * LOGIN_AND_REGISTER page and passed up, and tips pass through unchanged. A tab change shows one
 * child, hides the other, clears the tip and reports CHANGE_LOGIN or CHANGE_REGISTER upward.
 */
package com.ralbemex.credit;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CreditInfoEventData;
import com.ralbemex.ui.CaiyiSwitchTitle;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class FragmentCILoginAndRegister extends CIBaseFragment implements View.OnClickListener, CreditInfoMainActivity.CreditInfoCallback {
    private CaiyiSwitchTitle switchTitle;

    /**
     * This is the activity's support fragment manager, so the children are added to the activity's
     * manager inside this fragment's R.id.fragment container.
     */
    private FragmentManager fragmentManager;
    /**
     * Index 0 is the login child and index 1 is the register child. The tab index maps directly
     * onto these positions.
     */
    private List<Fragment> fragments;

    public FragmentCILoginAndRegister(int pageId) {
        super(pageId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getActivity().getSupportFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_credit_info_login_register, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        switchTitle = (CaiyiSwitchTitle) view.findViewById(R.id.switch_title);

        FragmentCILogin login = new FragmentCILogin(CreditInfoMainActivity.PageType.LOGIN.getCode());
        FragmentCIRegisterFirst register = new FragmentCIRegisterFirst(CreditInfoMainActivity.PageType.REGISTER_FIRST.getCode());
        login.setObserver(this);
        // Both children get the same Bundle instance that this fragment received.
        login.setArguments(getArguments());
        register.setObserver(this);
        register.setArguments(getArguments());
        fragments = new ArrayList<>();
        fragments.add(login);
        fragments.add(register);
        // The children are added before the tabs are bound, so the tab listener's hide and show
        // calls act on fragments that are already in the manager.
        addFragmentsToManager();

        List<String> titles = new ArrayList<String>();
        titles.add("登录");
        titles.add("注册");
        switchTitle.bindTitles(titles, new CaiyiSwitchTitle.OnTabSelectListener() {
            @Override
            public void onTabSelected(int index) {
                // swap which of the two child fragments is visible
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (index == 0) {
                    transaction.hide(fragments.get(1));
                    transaction.show(fragments.get(0));
                } else {
                    transaction.hide(fragments.get(0));
                    transaction.show(fragments.get(1));
                }
                transaction.commit();

                getObserver().onTipUpdated("");
                // Tab 0 reports CHANGE_LOGIN, and any other index reports CHANGE_REGISTER.
                CreditInfoEventData eventData = new CreditInfoEventData(CreditInfoMainActivity.PageType.LOGIN_AND_REGISTER, FragmentCILoginAndRegister.this, index == 0 ? CreditInfoMainActivity.FlowState.CHANGE_LOGIN : CreditInfoMainActivity.FlowState.CHANGE_REGISTER);
                getObserver().onEventData(eventData);
            }
        });
        // The login tab starts selected, which matches the register child being hidden when it is
        // added.
        switchTitle.selectTab(0);
    }

    /**
     * Adds both children to the same container and hides the register child in one transaction, so
     * only the login child is visible at first.
     */
    private void addFragmentsToManager() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.add(R.id.fragment, fragment);
        }
        transaction.hide(fragments.get(1));
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onEventData(CreditInfoEventData eventData) {
        // The sender is replaced with this fragment so the parent finds it in its own page list.
        // The parent's list holds this container, not the inner login or register child.
        eventData.setFragment(this);
        eventData.setPagerId(CreditInfoMainActivity.PageType.LOGIN_AND_REGISTER);
        getObserver().onEventData(eventData);
    }

    @Override
    public void onTipUpdated(String tip) {
        // Tips from either child are passed to the parent unchanged.
        getObserver().onTipUpdated(tip);
    }
}
