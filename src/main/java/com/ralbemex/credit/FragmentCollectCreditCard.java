/*
 * Shows the favourite credit-card offers (POIResultData) in a flat ListView, with a no-data panel
 * when there are none. Items come from the fragment arguments or from setCards, and each
 * setupAdapter call builds a new PoiListAdapter. The adapter reports selected store ids through
 * onSelectionChanged; they are kept and posted as a FavourateBackData with back type 0. A
 * DataOfFavourateRemo event of type 200 switches edit mode. Type 1 removes the selected items,
 * posts an empty id set, and passes the removed ids to the adapter's collectStore as one
 * comma-joined string.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.adapter.PoiListAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.DataOfFavourateRemo;
import com.ralbemex.data.FavourateBackData;
import com.ralbemex.data.POIResultData;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;

public class FragmentCollectCreditCard extends Fragment implements PoiListAdapter.SelectionCallback{

    ListView cardList;
    public PoiListAdapter cardAdapter;
    ArrayList<POIResultData> poiResults;
    private View noDataView;
    private View upNoDataView;
    private TextView hintView;
    /**
     * Replaced by the set the adapter reports, not copied, and read by the type 1 removal to
     * decide which items go.
     */
    private HashSet<String> selectedStoreIds = new HashSet<String>();
    private boolean editMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // A missing bundle or missing "poiResultDatas" entry gives an empty list instead of null.
        if (this.getArguments() == null|| this.getArguments().getSerializable("poiResultDatas") == null) {
            poiResults = new ArrayList<>();
        } else {
            poiResults = (ArrayList<POIResultData>) this.getArguments().getSerializable("poiResultDatas");
        }
    }

    // 通过event Bus
    @SuppressWarnings("rawtypes")
    public void onEventMainThread(DataOfFavourateRemo commonDatas){
        switch (commonDatas.type) {
            case 200:
                editMode = commonDatas.isEdit;
                cardAdapter.setEditMode(editMode);
                cardAdapter.notifyDataSetChanged();
                break;
            case 1:
                // Example: items with store ids a, b, c and a selection of {b} leave [a, c].
                ArrayList<POIResultData> selectDatas = new ArrayList<POIResultData>();
                // This guard returns before anything is posted or sent, so no server call happens
                // when the list is null.
                if( poiResults == null || selectedStoreIds == null ) return;
                for(int i=0; i<poiResults.size(); i++ ) {
                	if( ! selectedStoreIds.contains(poiResults.get(i).getStoreId()) ) {
                		selectDatas.add(poiResults.get(i));
                	}
                }
                poiResults.clear();
                poiResults.addAll(selectDatas);
                if( poiResults.size() == 0) {
                    cardList.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                    hintView.setText("您还没收藏信用卡优惠信息哦");
                } else {
                    cardAdapter.setItems(poiResults);
                    cardAdapter.notifyDataSetChanged();
                }
                // An empty id set is posted so listeners no longer count any selection;
                // selectedStoreIds itself is kept and used just below.
                FavourateBackData backData = new FavourateBackData();
                backData.setBackType(0);
                backData.setmCardMoveIds(new HashSet<String>());
                EventBus.getDefault().post(backData);

                // Ids are joined with a trailing comma, e.g. {a, b} gives "a,b,"; the order
                // follows the HashSet and is not fixed.
                StringBuilder sb = new StringBuilder();
                for(String id : selectedStoreIds) {
                    sb.append(id).append(",");
                }
                cardAdapter.collectStore(sb.toString());
                cardAdapter.setItems(poiResults);
                cardAdapter.notifyDataSetChanged();
                 break;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.collect_creditcard, container, false);
        cardList = (ListView) rootView.findViewById(R.id.list);
        View emptyView = inflater.inflate(R.layout.no_data_view,null);
        TextView hintTip = (TextView) emptyView.findViewById(R.id.nodata_hint);
        hintTip.setText("您还没收藏信用卡优惠信息哦");
        cardList.setEmptyView(emptyView);
        
        noDataView = rootView.findViewById(R.id.myfavor_nodata);
        upNoDataView = noDataView.findViewById(R.id.upfavorable_nodata);
        upNoDataView.setVisibility(View.GONE);
        hintView = (TextView) rootView.findViewById(R.id.nodata_hint);
        View footView = View.inflate(getActivity(), R.layout.favorable_foot, null);
        cardList.addFooterView(footView, null, false);
        
        setupAdapter();
        return rootView;
    }
    
    /**
     * A fresh adapter is made on every call, so selection and edit state held by the previous
     * adapter are lost. A null list only shows the no-data panel. An empty list shows the panel
     * too but leaves the list's visibility as it was.
     */
    public void setupAdapter() {
    	cardAdapter = new PoiListAdapter(getActivity(),this);
        cardList.setAdapter(cardAdapter);
    	if (poiResults == null) {
            noDataView.setVisibility(View.VISIBLE);
            hintView.setText("您还没收藏信用卡优惠信息哦");
        } else {
        	if( poiResults != null ) {
        		cardAdapter.setItems(poiResults);
        	}
            if (poiResults.size() < 1 ) {
                noDataView.setVisibility(View.VISIBLE);
                hintView.setText("您还没收藏信用卡优惠信息哦");
            } else {
                noDataView.setVisibility(View.GONE);
                cardList.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Copies the given cards into a new list and rebuilds the adapter; the view must already be
     * created.
     */
    public void setCards( ArrayList<POIResultData> cardDatas ) {
        poiResults = new ArrayList<POIResultData>();
    	poiResults.addAll(cardDatas);
    	setupAdapter();
    }
    
    /**
     * Only reloads the field from the saved bundle; the screen shows the restored cards only after
     * setupAdapter runs.
     */
    public void restoreCards(Bundle savedInstanceState) {
        if (savedInstanceState == null|| savedInstanceState.getSerializable("poiResultDatas") == null) {
            poiResults = new ArrayList<POIResultData>();
        } else {
            poiResults = (ArrayList<POIResultData>) savedInstanceState.getSerializable("poiResultDatas");
        }
    }

    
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
	 * Keeps the adapter's id set and forwards it as a back type 0 event, so listeners always see
	 * the current selection.
	 */
	@Override
	public void onSelectionChanged(HashSet<String> ids) {
        selectedStoreIds = ids;
        FavourateBackData backData = new FavourateBackData();
        backData.setBackType(0);
        backData.setmCardMoveIds(ids);
        EventBus.getDefault().post(backData);
		
	}
	
}
