/*
 * Shows the favourite coupons, grouped under MainQuickData entries, in an expandable list, and
 * swaps to a no-data panel when there are none. The first groups come from the fragment arguments;
 * updateCoupons and restoreCoupons can replace them once the view exists. Each group change the
 * adapter reports is kept in couponDatas and posted on EventBus as a FavourateBackData with back
 * type 1. A DataOfFavourateRemo event of type 2 rebuilds the list from couponDatas without the
 * children flagged as moved, and type 200 switches edit mode. Deleting one coupon starts an
 * AccountSyncTask, with at most one request running at a time.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralbemex.adapter.CouponGroupAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CouponData;
import com.ralbemex.data.DataOfFavourateRemo;
import com.ralbemex.data.FavourateBackData;
import com.ralbemex.data.MainQuickData;
import com.ralbemex.net.AccountSyncTask;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentCollectCoupon extends Fragment {

    ExpandableListView couponList;
    CouponGroupAdapter couponAdapter;
    ArrayList<MainQuickData> coupons;
    private View noDataView;
    private TextView noDataHint;
    private View upNoDataView;

    /**
     * Set only by type 200 events; while true, the group click listener consumes clicks so groups
     * cannot collapse during editing.
     */
    private boolean editMode;
    /**
     * The most recent delete request; collectStore starts a new one only when this is null or has
     * finished running.
     */
    private AccountSyncTask requestTask;
    /**
     * Last group list reported by the adapter, and the only source the type 2 removal reads; it
     * stays null until the adapter first reports a change.
     */
    public ArrayList<MainQuickData> couponDatas;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Missing arguments or a missing "mainQuickDatas" entry give an empty list, so the later
        // size checks never see null.
        if (this.getArguments() == null|| this.getArguments().getSerializable("mainQuickDatas") == null) {
            coupons = new ArrayList<>();
        } else {
            coupons = (ArrayList<MainQuickData>) this.getArguments().getSerializable("mainQuickDatas");
        }
        // The adapter is built here, before any view exists, so it is already available when
        // onCreateView and updateCoupons run.
        couponAdapter = new CouponGroupAdapter(getActivity(), coupons, new CouponGroupAdapter.OnGroupsChangedListener() {
            @Override
            public void onGroupsChanged(ArrayList<MainQuickData> groups) {
                // The snapshot is kept so a later type 2 event filters these groups, not the list
                // the adapter was created with.
                couponDatas = groups;
                FavourateBackData data = new FavourateBackData();
                data.setBackType(1);
                data.setmCouponDatas(groups);
                EventBus.getDefault().post(data);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.collect_supermarket, container, false);
        couponList = (ExpandableListView) rootView.findViewById(R.id.collect_supermarket_list);
        // This hint view is inflated with no parent and only registered as the list's empty view;
        // the empty state the code actually toggles is the myfavor_nodata panel.
        View emptyView = inflater.inflate(R.layout.no_data_view,null);
        TextView hintTip = (TextView) emptyView.findViewById(R.id.nodata_hint);
        hintTip.setText("您还没收藏优惠券哦");
        couponList.setEmptyView(emptyView);
        couponList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Returning true consumes the click, so in edit mode groups stay expanded;
                // returning false lets the list toggle the group as usual.
                if (editMode) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        noDataView = rootView.findViewById(R.id.myfavor_nodata);
        upNoDataView = noDataView.findViewById(R.id.upfavorable_nodata);
        upNoDataView.setVisibility(View.GONE);
        noDataHint = (TextView) rootView.findViewById(R.id.nodata_hint);
        // The adapter and the delete listener are attached here only when coupons exist at view
        // creation. updateCoupons attaches the adapter and the delete listener later.
        if (coupons == null || coupons.size() <= 0) {
            noDataView.setVisibility(View.VISIBLE);
            couponList.setVisibility(View.GONE);
            noDataHint.setText("您还没收藏优惠券哦");
        } else {
            noDataView.setVisibility(View.GONE);
            couponList.setVisibility(View.VISIBLE);
            couponList.setAdapter(couponAdapter);
            // Every group is expanded so all coupons are visible without tapping a header.
            for (int i=0; i<couponAdapter.getGroupCount(); i++) {
                couponList.expandGroup(i);
            }
            couponAdapter.setDeleteListener(new CouponGroupAdapter.OnCouponDeleteListener() {
                @Override
                public void onCouponDelete(CouponData data) {
                    collectStore(data.getCouponId());
                }
            });
        }
        // The footer is added as non-selectable and carries no data object, so taps on it produce
        // no item click.
        View footView = View.inflate(getActivity(), R.layout.favorable_foot, null);
        couponList.addFooterView(footView, null, false);
        return rootView;
    }

    /**
     * Copies the input into a new list, so the clear() in the type 2 handler never touches the
     * caller's list. The view must already be created. An empty input changes nothing on screen,
     * so the no-data panel is neither shown nor hidden.
     */
    public void updateCoupons(ArrayList<MainQuickData> datas) {
        coupons = new ArrayList<MainQuickData>();
        coupons.addAll(datas);
        Log.i("mMainQuick", coupons.size()+"===");
        if (coupons.size() >= 1) {
            Log.i("mMainQuick", coupons.size()+"==4=");
            couponList.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            couponAdapter.replaceData(coupons);
            couponAdapter.setDeleteListener(new CouponGroupAdapter.OnCouponDeleteListener() {
                @Override
                public void onCouponDelete(CouponData data) {
                    collectStore(data.getCouponId());
                }
            });
            // The adapter is set again and the groups are re-expanded afterwards, so the first
            // batch of data is shown correctly even when onCreateView skipped setAdapter because
            // the list was empty.
            couponList.setAdapter(couponAdapter);
            for (int i=0; i<couponAdapter.getGroupCount(); i++) {
                couponList.expandGroup(i);
            }
            couponAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the same "mainQuickDatas" key from a saved bundle and goes through updateCoupons, so a
     * restored empty list leaves the current view as it is.
     */
    public void restoreCoupons(Bundle savedInstanceState) {
        if (savedInstanceState == null|| savedInstanceState.getSerializable("mainQuickDatas") == null) {
            coupons = new ArrayList<>();
        } else {
            coupons = (ArrayList<MainQuickData>) savedInstanceState.getSerializable("mainQuickDatas");
        }
        updateCoupons(coupons);
    }

    public void collectStore(String id) {
        //发请求给后台
        if (requestTask == null || !requestTask.isRunning()) {
            // The request carries the app id and access token from AppConfig. The coupon id is
            // sent under the "storeId" key, and collectType "1" is always used.
            String urlStr = AppConfig.getInstance(getActivity()).getCheapCollectDelUrl();
            HashMap<String, String> params = new HashMap<String, String>();
            String appId = AppConfig.getInstance(getActivity()).getAtlAppId();
            String accessToken = AppConfig.getInstance(getActivity()).getAtlToken();
            params.put("appId", appId);
            params.put("accessToken", accessToken);
            params.put("storeId", id);
            params.put("collectType", "1");
            requestTask = new AccountSyncTask(getActivity(), handler, urlStr, params);
            // If a request is still running, the delete for this coupon is dropped, not queued.
            requestTask.start();
        }
    }

    /**
     * Receives the task's messages but only passes them to the base class, so the request result
     * does not change this screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread, which is why it can change views directly.
     */
    public void onEventMainThread(DataOfFavourateRemo commonDatas){
        switch (commonDatas.type) {
            //删除收藏时
            case 2:
                // Example: groups A=[x(moved), y] and B=[z(moved)] give A=[y]; B is left with no
                // children and is dropped, so coupons becomes [A].
                ArrayList<MainQuickData> allSelectCouponDatas = new ArrayList<>();
                if( Utility.isNonEmpty(couponDatas)){
                    for (int i = 0; i < couponDatas.size(); i++) {
                        MainQuickData couponData = couponDatas.get(i);
                        if (couponData != null) {
                            ArrayList<CouponData> couponSubData = couponData.getmSubListData();
                            ArrayList<CouponData> selectDatas = new ArrayList<>();
                            if( Utility.isNonEmpty(couponSubData)) {
                                for (CouponData couponSData : couponSubData) {
                                    if (!couponSData.getIsMove()) {
                                        selectDatas.add(couponSData);
                                    }
                                }
                            }
                            // The group's children are replaced in place, which changes the
                            // MainQuickData objects the adapter also holds.
                            couponData.setmSubListData(selectDatas);
                        }
                        if( couponData.getmSubListData().size() != 0) {
                            allSelectCouponDatas.add(couponData);
                        }
                    }
                }
                // Cleared and refilled rather than reassigned, so the coupons instance stays the
                // same.
                coupons.clear();
                coupons.addAll(allSelectCouponDatas);
                // With nothing left, the adapter is not updated; only the list is hidden and the
                // no-data panel shown.
                if( coupons.size() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                    couponList.setVisibility(View.GONE);
                    noDataHint.setText("您还没收藏优惠券哦");
                } else {
                    couponAdapter.replaceData(coupons);
                    couponAdapter.notifyDataSetChanged();
                }
                break;
            case 200:
                editMode = commonDatas.isEdit;
                couponAdapter.setEditMode(editMode);
                // Entering edit mode expands every group so all children can be seen; leaving it
                // keeps the current expansion.
                if( editMode ) {
                    for(int i=0; i<couponAdapter.getGroupCount(); i++){
                        couponList.expandGroup(i);
                    }
                }
                couponAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
}
