/*
 * Shows a bank's points-redemption offers. The bank id arrives through the fragment arguments and
 * is sent with a first-page request once the views are bound in onCreateView. The request reports
 * back through the handler, which shows either the list or an empty-state hint. Because the
 * request starts only after binding, the handler always finds its views set. A footer under the
 * list opens the full offer list for the same bank.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbemex.adapter.FontaListAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.FontaData;
import com.ralbemex.net.FontaListRequest;
import com.ralbemex.util.AppConfig;
import com.ralbemex.ui.InnerListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 积分优惠Fragment
 */
public class FragmentFonta extends Fragment {

	private InnerListView listView;
	private FontaListRequest requestTask;
	private FontaListAdapter adapter;
	private ArrayList<FontaData>fontaList;
	private TextView loadHint;
	private String bankId;   //通过arguments传入

	/**
	 * Runs on the thread that created the fragment. The isAdded() check drops results that arrive
	 * after the fragment has left its activity, when its views and getActivity() can no longer be
	 * used.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg){
			if(!isAdded())return;
			switch(msg.what){
			case 1048581:
				fontaList=(ArrayList<FontaData>)msg.obj;
				// A null or empty result hides the list and shows the empty-state text instead.
				if(fontaList==null||fontaList.size()<=0){
					listView.setVisibility(View.GONE);
					loadHint.setText("暂无积分优惠商品");
					loadHint.setVisibility(View.VISIBLE);
				}else{
					listView.setVisibility(View.VISIBLE);
					loadHint.setVisibility(View.GONE);
					adapter.replaceItems(fontaList);
				}
				break;
			}
		}
	};

	/**
	 * Callers should build the fragment here, since onCreate reads the bank id from these
	 * arguments and getArguments() returns null otherwise.
	 */
	public static FragmentFonta newInstance(String bankId){
		FragmentFonta ff=new FragmentFonta();
		Bundle args=new Bundle();
		args.putString("KEY_BANKID", bankId);
		ff.setArguments(args);
		return ff;
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bankId=getArguments().getString("KEY_BANKID");
	}
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) { 
		View layout = inflater.inflate(R.layout.fragment_fonta, null); 
		loadHint=(TextView)layout.findViewById(R.id.fragment_fonta_loadhint);
		listView=(InnerListView)layout.findViewById(R.id.fragment_fonta_list);
		listView.addFooterView(createFooterView());
		listView.setFocusable(false);
		adapter=new FontaListAdapter(getActivity());
		listView.setAdapter(adapter);
		// Runs on every view creation, so coming back to the fragment fetches page one again.
		loadData();
		return layout; 
	} 

	private void loadData(){
		String requestUrl=AppConfig.getInstance(getActivity()).getJfCommsUrl();
		HashMap<String, String> bodyMap=new HashMap<String, String>();
		bodyMap.put("ibankid", bankId);
		bodyMap.put("ccategory","");
		// Only the first page of ten items is requested here; the footer leads to the rest.
		bodyMap.put("pn", "1"); //request page
		bodyMap.put("ps", "10");  //request size
		requestTask=new FontaListRequest(getActivity(), handler, requestUrl, bodyMap);
		requestTask.start();
	}
	
	//fontali footerview
    public View createFooterView() {
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.pointslife_footer, null);
        // The footer click passes the same bank id to FontaListActivity under the "bankId" extra.
        footerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(getActivity(),FontaListActivity.class);
					intent.putExtra("bankId",bankId);
					startActivity(intent);
            }
        });
        return footerView;
    }	
}
