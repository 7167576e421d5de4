/*
 * Lets the user pick a bill cover skin from a grid. Items come from RalbemexMap's skin map, and
 * the one matching the id stored in AppConfig starts selected. A tap marks the new skin, saves its
 * id and posts it on EventBus. Loading is deferred through refreshHandler, so it runs after
 * onCreate has built the adapter.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.ralbemex.adapter.BaseItemAdapter;
import com.ralbemex.adapter.CommonViewHolder;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.BillSkinData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.util.AppConfig;
import com.ralbemex.ui.InnerGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 更换账单封面
 */
public class BillSkinActivity extends BaseActivity implements OnClickListener {
	private InnerGridView skinGrid;
	private List<BillSkinData> skinList;
	private BaseItemAdapter skinAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_skin);
		// Calling this before initViews works because the posted runnable runs only after onCreate
		// returns, when skinAdapter exists.
		loadSkinData();
		initViews();
	}
	
	private void initViews() {
		findViewById(R.id.header_back).setOnClickListener(this);
		((TextView) findViewById(R.id.header_title)).setText("更换账单封面");
		skinGrid = (InnerGridView) findViewById(R.id.skin_grid);
		skinAdapter = new BaseItemAdapter<BillSkinData>(this, R.layout.skin_grid_item) {
			@Override
			protected void bindView(CommonViewHolder holder, final BillSkinData data) {
				if (data.isSelected()) {
					holder.findViewById(R.id.selected_img).setVisibility(View.VISIBLE);
				} else {
					holder.findViewById(R.id.selected_img).setVisibility(View.GONE);
				}
				holder.setText2(R.id.name, data.getSkinName());
				holder.setImageRes(R.id.skin_img, data.getClipedResourceId());
				holder.getRootView().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Marks the tapped skin, redraws the grid, then saves and broadcasts the
						// choice.
						selectSkin(data);
						notifyDataSetChanged();
						saveSelectedSkin();
					}
				});
			}
		};
		skinGrid.setAdapter(skinAdapter);
	}
	
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message refills the adapter with the whole skinList.
			skinAdapter.replaceItems(skinList);
		}
	};
	
	private void loadSkinData() {
		skinList = new ArrayList<BillSkinData>();
		AppConfig config = AppConfig.getInstance(this);
		final int skinId = config.getBillSkinId();
		// The runnable fills the list and sends a refresh message, then marks the saved skin. The
		// message is handled after the runnable ends, so the refresh already shows that selection.
		refreshHandler.post(new Runnable() {
			@Override
			public void run() {
				fillSkinList();
				selectSkin(RalbemexMap.getBillSkinMap().get(skinId));
			}
		});
	}
	
	private void fillSkinList() {
		for (Map.Entry<Integer, BillSkinData> entry : RalbemexMap.getBillSkinMap().entrySet()) {
			skinList.add(entry.getValue());
		}
		refreshHandler.sendEmptyMessage(1048581);
	}
	
	private void selectSkin(BillSkinData selectedSkin) {
		// An entry is set selected when its id matches, and cleared otherwise.
		for (BillSkinData data : skinList) {
			data.setSelected(selectedSkin.getSkinId() == data.getSkinId());
		}
	}

	private BillSkinData getSelectedSkin() {
		// Returns the first selected entry, or null when none is selected.
		for (BillSkinData data : skinList) {
			if (data.isSelected()) {
				return data;
			}
		}
		return null;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.header_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void saveSelectedSkin() {
		BillSkinData selectedSkin = getSelectedSkin();
		// Nothing is saved or posted when no skin is selected.
		if (selectedSkin != null) {
			AppConfig.getInstance(this).setBillSkinId(selectedSkin.getSkinId());
			EventBus.getDefault().post(selectedSkin);
		}
	}
	
	
	
}
