/*
 * Shows the service phone entries of one bank. onCreate reads the bank id from the "BANKID_KEY"
 * argument, and onCreateView parses the bundled bank.json asset and hands the matching bank's
 * entries to the list adapter.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralbemex.adapter.BankCallAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.BankCallData;
import com.ralbemex.ui.InnerListView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists a bank's service phone numbers, read from assets/bank.json.
 */
public class FragmentBankCall extends Fragment{

	private InnerListView bankListView;
	private BankCallAdapter bankCallAdapter;
	private String bankId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		// getArguments() must return a bundle, so the fragment has to be created with arguments
		// set.
		bankId = data.getString("BANKID_KEY");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout=inflater.inflate(R.layout.fragment_bankcall, null);
		bankListView=(InnerListView) layout.findViewById(R.id.fragment_bankcall_list);
		bankListView.setFocusable(false);
		bankCallAdapter=new BankCallAdapter(getActivity());
		bankCallAdapter.setItems(loadBankInfo(bankId).getInfos());
		bankListView.setAdapter(bankCallAdapter);
		return layout;
	}
	
	/**
	 * Returns an empty BankCallData when reading or parsing fails or no bank matches; with several
	 * matching ids the last one wins.
	 */
	private BankCallData loadBankInfo(String bid){
		BankCallData bankCallData=new BankCallData();
		InputStream inputStream = null;
		StringBuffer sb=new StringBuffer();
		// collect all bytes first so multi-byte characters are not split between reads
		ByteArrayOutputStream bytes=new ByteArrayOutputStream();
		byte[] b=new byte[1024];
		try {
			inputStream=getActivity().getAssets().open("bank.json");
			int m=0;
			while((m=inputStream.read(b))!=-1){
				bytes.write(b,0,m);
			}
		} catch (IOException e) {
		} finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		// ByteArrayOutputStream.toString() decodes with the platform default charset, which is
		// UTF-8 on Android.
		sb.append(bytes.toString());
		try {
			JSONArray jsonArray=new JSONArray(sb.toString());
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				if(jsonObject.getString("bid").equals(bid)){
					bankCallData.setBid(jsonObject.getString("bid"));
					bankCallData.setName(jsonObject.getString("name"));
					JSONArray jsonArray2=jsonObject.getJSONArray("info");
					ArrayList<BankCallData.BankInfo> bankInfos=new ArrayList<BankCallData.BankInfo>();
					for(int j=0;j<jsonArray2.length();j++){
						JSONObject jsonObject2=(JSONObject) jsonArray2.get(j);
						BankCallData.BankInfo bankInfo=new BankCallData.BankInfo();
						int type=jsonObject2.getInt("type");
						bankInfo.setPhonenum(jsonObject2.getString("phonenum"));
						bankInfo.setType(type);
						bankInfo.setTitle(jsonObject2.getString("title"));
						// Only type 1 entries carry content and msg; other types keep just phone
						// number, type and title.
						if(type==1){
							bankInfo.setContent(jsonObject2.getString("content"));
							bankInfo.setMsg(jsonObject2.getString("msg"));
						}
						bankInfos.add(bankInfo);
					}
					bankCallData.setInfos(bankInfos);
				}
			}
		} catch (JSONException e) {
		}
		return bankCallData;
	}
}
