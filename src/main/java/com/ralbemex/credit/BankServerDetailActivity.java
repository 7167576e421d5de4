/*
 * Shows the service phone entries of one bank, chosen by the KEY_BANKID extra, from the bundled
 * bank.json asset. onCreate reads the asset and fills bankCallData with the matching entry. When
 * an entry is found, its infos go to the adapter and the title is built from the bank name;
 * otherwise the list stays empty and the title is left unset.
 */
package com.ralbemex.credit;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.adapter.BankCallAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.BankCallData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankServerDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView listView;

	private TextView titleView;

	private BankCallData bankCallData;

	private BankCallAdapter infoAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_server_detail);
		String bankid = getIntent().getStringExtra("KEY_BANKID");
		findViewById(R.id.header_back).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.header_title);
		listView = (ListView) findViewById(R.id.list_view);
		// This call must run before the adapter is filled, since it is what sets bankCallData.
		loadBankCallData(bankid);
		infoAdapter = new BankCallAdapter(getApplicationContext());
		if (bankCallData != null) {
			infoAdapter.setItems(bankCallData.getInfos());
			titleView.setText(bankCallData.getName() + "服务信息");
		}
		listView.setAdapter(infoAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;

		default:
			break;
		}

	}

	private void loadBankCallData(String bankId) {
		StringBuffer sb = new StringBuffer();
		InputStream is = null;
		try {
			is = getAssets().open("bank.json",
					AssetManager.ACCESS_BUFFER);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"));
			String line = null;
			// Lines are appended without their line breaks, which JSON parsing treats as
			// whitespace outside strings.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}

		} catch (IOException e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {

				}
			}
		}
		JSONObject json = null;
		try {
			// If the asset could not be read, the buffer is empty or partial and this throws
			// JSONException, which is swallowed and leaves bankCallData null.
			JSONArray array = new JSONArray(sb.toString());
			for (int i = 0; i < array.length(); i++) {
				json = array.getJSONObject(i);
				// The scan does not stop at a match, so if several entries share the bid, the last
				// one wins; a missing key in any entry throws and ends the scan.
				if (json.getString("bid").equals(bankId)) {
					BankCallData data = new BankCallData();
					data.setBid(json.getString("bid"));
					data.setName(json.getString("name"));
					JSONArray info = json.getJSONArray("info");
					ArrayList<BankCallData.BankInfo> infos = new ArrayList<BankCallData.BankInfo>();
					for (int k = 0; k < info.length(); k++) {
						JSONObject object = (JSONObject) info.get(k);
						BankCallData.BankInfo bf = new BankCallData.BankInfo();
						int type = object.getInt("type");
						bf.setPhonenum(object.getString("phonenum"));
						bf.setType(type);
						bf.setTitle(object.getString("title"));
						// Only type 1 entries carry content and msg; entries of other types keep
						// just the phone number, type and title.
						if (type == 1) {
							bf.setContent(object.getString("content"));
							bf.setMsg(object.getString("msg"));
						}
						infos.add(bf);
					}
					data.setInfos(infos);
					bankCallData = data;
				}
			}
		} catch (JSONException e) {

		}

	}

}
