/*
 * Shows the favourite supermarket offers, grouped in an expandable list, loaded from
 * SupermarketCollectDao. The data is read again when a "DATACHANGED_AUTHCODE" broadcast arrives or
 * refreshSupermarkets is called. Tapping an item opens ScanPhotosActivity at that item's position.
 * Each list the adapter reports through onListChanged is kept and posted as a FavourateBackData
 * with back type 2. A DataOfFavourateRemo event of type 3 drops the entries flagged as moved, and
 * type 200 switches edit mode. The receiver is registered in onCreate and unregistered in
 * onDetach; EventBus registration in onCreate is paired with unregistration in onDestroy.
 */
package com.ralbemex.credit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralbemex.adapter.SupermarketCollectAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.DataOfFavourateRemo;
import com.ralbemex.data.FavourateBackData;
import com.ralbemex.data.SupermarketCollectData;
import com.ralbemex.data.SupermarketData;
import com.ralbemex.database.SupermarketCollectDao;
import com.ralbemex.util.Utility;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FragmentCollectSupermarket extends Fragment implements View.OnClickListener, SupermarketCollectAdapter.SupermarketListListener{
	
	SupermarketCollectAdapter supermarketAdapter;
	ExpandableListView supermarketList;

    private View noDataView;
    private View upNoDataView;
    private TextView noDataHint;
    private TextView editButton;
    
    private FragmentCollectSupermarket.AuthCodeReceiver authCodeReceiver = new FragmentCollectSupermarket.AuthCodeReceiver();
    /**
     * Set by type 200 events; it drives the adapter's edit state and blocks group clicks while
     * true.
     */
    private boolean inEditMode;
    private ArrayList<SupermarketData> supermarkets;
    /**
     * Static, so every instance shares it; onClick flips it and onStop resets it, separately from
     * inEditMode.
     */
    public static boolean editMode = false;
	/**
	 * Last list reported by the adapter, and the source the type 3 removal filters.
	 */
	private ArrayList<SupermarketData> selectedSupermarkets;
    
	@Override
	public void onListChanged(ArrayList<SupermarketData> supermarketDatas) {
    	selectedSupermarkets = supermarketDatas;
        FavourateBackData backData = new FavourateBackData();
        backData.setBackType(2);
        backData.setmSupermarketData(supermarketDatas);
        EventBus.getDefault().post(backData);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        SupermarketCollectDao dao = SupermarketCollectDao.getInstance(getActivity());
        // The result may be null, which is why the view code checks for null before using its
        // size.
        supermarkets = dao.articleHistorySql();
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with exactly this action reach the receiver.
        filter.addAction("DATACHANGED_AUTHCODE");
        getActivity().registerReceiver(authCodeReceiver, filter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.collect_supermarket, container, false);
        supermarketList = (ExpandableListView) rootView.findViewById(R.id.collect_supermarket_list);

        View emptyView = inflater.inflate(R.layout.no_data_view,null);
        TextView hintTip = (TextView) emptyView.findViewById(R.id.nodata_hint);
        hintTip.setText("您还没收藏超市优惠信息哦");
        supermarketList.setEmptyView(emptyView);
        
        noDataView = rootView.findViewById(R.id.myfavor_nodata);
        upNoDataView = noDataView.findViewById(R.id.upfavorable_nodata);
        upNoDataView.setVisibility(View.GONE);
        noDataHint = (TextView) rootView.findViewById(R.id.nodata_hint);
        
        supermarketAdapter = new SupermarketCollectAdapter(getActivity(),this);
        supermarketList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                if (inEditMode) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        View footView = View.inflate(getActivity(), R.layout.favorable_foot, null);
        supermarketList.addFooterView(footView, null, false);
        // The adapter is attached before it has data; setGroups fills it below only when the DAO
        // returned rows.
        supermarketList.setAdapter(supermarketAdapter);
        if (supermarkets == null || supermarkets.size() <= 0) {
            noDataView.setVisibility(View.VISIBLE);
            supermarketList.setVisibility(View.GONE);
            noDataHint.setText("您还没收藏超市优惠信息哦");
        } else {
            noDataView.setVisibility(View.GONE);
            supermarketList.setVisibility(View.VISIBLE);
            supermarketAdapter.setGroups(supermarkets);
            supermarketAdapter.notifyDataSetChanged();
            // Every group is expanded so all collected items show at once.
            for( int i=0; i<supermarketAdapter.getGroupCount(); i++) {
            	supermarketList.expandGroup(i);
            }
        }
        supermarketAdapter.setClickListener(new SupermarketCollectAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ArrayList<SupermarketCollectData> datas, int pos) {
                Intent photoIntent = new Intent(getActivity(), ScanPhotosActivity.class);
                // The second call stores under the same "collectDatas" key and replaces the first,
                // so the activity receives a parcelable ArrayList.
                photoIntent.putExtra("collectDatas", datas);
                photoIntent.putParcelableArrayListExtra("collectDatas",datas);
                photoIntent.putExtra("currentPos", pos);
                startActivity(photoIntent);
            }
        });

        supermarketAdapter.setSelectionListener(new SupermarketCollectAdapter.SelectionListener() {
        });
        // Turns off the divider the list would draw above the footer.
        supermarketList.setFooterDividersEnabled(false);
        return rootView;
    }

    /**
     * Reloads from the DAO. A null result skips the empty-state switch, and a non-empty result
     * makes a hidden list visible again.
     */
    public void refreshSupermarkets() {
        SupermarketCollectDao dao = SupermarketCollectDao.getInstance(getActivity());
        supermarkets = dao.articleHistorySql();
        supermarketAdapter.setGroups(supermarkets);
        supermarketAdapter.notifyDataSetChanged();
        if( supermarkets != null && supermarkets.size() == 0) {
        	noDataView.setVisibility(View.VISIBLE);
        	supermarketList.setVisibility(View.GONE);
        	noDataHint.setText("您还没收藏超市优惠信息哦");
        } else if (supermarkets != null) {
        	noDataView.setVisibility(View.GONE);
        	supermarketList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For the edit button, flips the shared editMode and swaps the button label between its two
     * texts. When the adapter has no groups, it then shows the no-data panel.
     */
    @SuppressWarnings("deprecation")
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collect_sm_edit_btn:
                if (editMode) {
                    editButton.setText("编辑");
                } else {
                    editButton.setText("完成");
                }
                editMode = !editMode;
                supermarketAdapter.notifyDataSetChanged();
                if( supermarketAdapter.getGroupCount() == 0) {
                	noDataView.setVisibility(View.VISIBLE);
                	supermarketList.setVisibility(View.GONE);
                	noDataHint.setText("您还没收藏超市优惠信息哦");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registerReceiver call in onCreate.
        getActivity().unregisterReceiver(authCodeReceiver);
    }

    /**
     * Runs whenever the activity receives the broadcast while registered. It reloads the groups
     * from the DAO but does not switch between the list and the no-data panel.
     */
    private class AuthCodeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if( intent != null && intent.getAction().equals("DATACHANGED_AUTHCODE")) {
                SupermarketCollectDao dao = SupermarketCollectDao.getInstance(getActivity());
                supermarkets = dao.articleHistorySql();
                supermarketAdapter.setGroups(supermarkets);
                supermarketAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the shared flag here means the screen starts outside this edit mode the next
        // time it is shown.
        editMode = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(DataOfFavourateRemo commonDatas){
        switch (commonDatas.type) {
            case 3:
            	// Example: a group [p(moved), q] keeps [q], and a group holding only moved items
            	// is dropped from the list.
            	ArrayList<SupermarketData> allSelectDatas = new ArrayList<SupermarketData>();
            	if( Utility.isNonEmpty(selectedSupermarkets)) {
            		for (int i = 0; i < selectedSupermarkets.size(); i++) {
                        SupermarketData supermarketData = selectedSupermarkets.get(i);
                        if (supermarketData != null) {
                            ArrayList<SupermarketCollectData> superSubData = supermarketData.getCollectDataList();
                            ArrayList<SupermarketCollectData> selectDatas = new ArrayList<SupermarketCollectData>();
                            if (Utility.isNonEmpty(superSubData)) {
                                for (SupermarketCollectData superData : superSubData) {
                                    if (!superData.getIsMove()) {
                                        selectDatas.add(superData);
                                    }
                                }
                            }
                            // The filtered list replaces the group's items in place, which changes
                            // the objects the adapter holds.
                            supermarketData.setCollectDataList(selectDatas);
                        }
                        if( supermarketData.getCollectDataList().size() != 0) {
	                        allSelectDatas.add(supermarketData);
	                    }
	                }
            	}
                // Cleared and refilled rather than reassigned, so the list instance loaded from
                // the DAO stays the same.
                supermarkets.clear();
                supermarkets.addAll(allSelectDatas);
                if( supermarkets.size() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                    supermarketList.setVisibility(View.GONE);
                    noDataHint.setText("您还没收藏超市优惠信息哦");
                } else {
                    supermarketAdapter.setGroups(supermarkets);
                    supermarketAdapter.notifyDataSetChanged();
                }
                break;
            case 200:
            	inEditMode = commonDatas.isEdit;
                supermarketAdapter.setEditMode(inEditMode);
                // Entering edit mode expands every group so each item can be seen; leaving it
                // keeps the current expansion.
                if( inEditMode ) {
                    for(int i=0; i<supermarketAdapter.getGroupCount(); i++){
                    	supermarketList.expandGroup(i);
                    }
                }
                supermarketAdapter.notifyDataSetChanged();
                break;
        }

    }
}
