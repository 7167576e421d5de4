/*
 * Shows the business circles passed in the intent's data list; a tap posts the chosen entry on
 * EventBus and closes the screen. The address type read from the intent is written onto each item
 * as its row is bound, so subscribers receive it with the entry.
 */
package com.ralbemex.credit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.adapter.BaseListAdapter;
import com.ralbemex.adapter.ViewHolderUtil;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.BusinesCircleData;
import com.ralbemex.data.UnlineBusinesData;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 商圈地址列表，点击后通过 EventBus 发送所选商圈
 */
public class BusinessCircleActivity extends BaseActivity  implements OnClickListener{
	private ListView listView;
	private int addressType;
	private ArrayList<UnlineBusinesData> businessList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provice_show);
		// Falls back to 100 when the caller passes no type under
		// UnlineChooseAddressActivity.typeKey.
		addressType = getIntent().getIntExtra(UnlineChooseAddressActivity.typeKey, 100);
		businessList = getIntent().getParcelableArrayListExtra("data");
		initData();
		initViews();
	}

	private void initData() {

	}

	private void initViews() {
		((TextView) findViewById(R.id.header_title)).setText("选择地址");
		findViewById(R.id.header_back).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.list_data);
		BusinessCircleAdapter businessCircleAdapter = new BusinessCircleAdapter(this, businessList);
		listView.setAdapter(businessCircleAdapter);
	}
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.header_back:
			finish();
			break;
		}
	}
	class BusinessCircleAdapter extends BaseListAdapter<UnlineBusinesData> {
		public BusinessCircleAdapter(Context context, List<UnlineBusinesData> items) {
            super(context, items);
        }
        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
        	// A row is inflated only when there is no recycled view. Background, text and listener
        	// are reset on every bind, because a recycled row still holds another item's state.
        	if (convertView == null){
    			convertView = LayoutInflater.from(context).inflate(R.layout.text_list_big_item, null);
        		
        	}
        	convertView.setBackgroundResource(R.drawable.common_btn_selector);
        	final TextView nameView = (TextView) ViewHolderUtil.findView(convertView, R.id.item_name);
        	nameView.setText(items.get(position).getBizName());
        	// The type is written when a row is shown, so only items bound at least once carry
        	// addressType.
        	items.get(position).setType(addressType);
        	convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final BusinesCircleData event = new BusinesCircleData();
					
					event.setType(addressType);
					event.setCityName(nameView.getText().toString());
					// Subscribers receive the list item at this position.
					EventBus.getDefault().post(items.get(position));
					finish();
				}
			});
            return convertView;
        }
    }

	
	
}
