package com.ralbemex.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.adapter.BaseItemAdapter;
import com.ralbemex.adapter.CommonViewHolder;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.DecorationTakeRecordActivity;
import com.ralbemex.data.DecorationItemRecordData;
import com.ralbemex.database.DecorationDao;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 显示装修记录列表的对话框
 */
public class DecorationRecordPicker {
	private Dialog dialog;
	private ListView listView;
	private BaseItemAdapter adapter;
	private TextView titleView;
	private Context context;
	/**
	 * The picker's own list, which the adapter is created with on the first toggle.
	 */
	private List<DecorationItemRecordData> records;
	private String title;
	private DecorationDao dataManager;

	/**
	 * 构造记录列表对话框
	 */
	public DecorationRecordPicker(Context context, String title) {
		this.context = context;
		this.records = new ArrayList<>();
		this.title = title;
		dataManager = DecorationDao.getInstance(this.context.getApplicationContext());
	}

	/**
	 * 更新数据
	 */
	public void updateData(List<DecorationItemRecordData> records, String title) {
		// The caller's records are copied in, so later changes to the caller's list do not change
		// this one.
		this.records.clear();
		this.records.addAll(records);
		this.title = title;
		if (this.titleView != null) {
			this.titleView.setText(this.title);
		}
		if (this.adapter != null) {
			this.adapter.replaceItems(records);
		}
	}

	/**
	 * 切换显示隐藏
	 */
	public void toggle() {
		if (dialog == null) {
			View dialogView = LayoutInflater.from(context).inflate(R.layout.decoration_list_dialog, null);
			listView = (ListView) dialogView.findViewById(R.id.list_dialog_list);
			titleView = (TextView) dialogView.findViewById(R.id.list_dialog_title);
			titleView.setText(title);
			// The title and divider are hidden only when the dialog is first built with an empty
			// title.
			if (TextUtils.isEmpty(title)) {
				titleView.setVisibility(View.GONE);
				dialogView.findViewById(R.id.divider_line).setVisibility(View.GONE);
			}
			adapter = new BaseItemAdapter<DecorationItemRecordData>(context, R.layout.decoration_dialog_list_item, records) {
				@Override
				protected void bindViewAt(CommonViewHolder holder, final DecorationItemRecordData data, int pos) {
					Calendar cl = Calendar.getInstance();
					// The record id is read as epoch milliseconds. Calendar.MONTH starts at zero,
					// hence the +1, so a March record shows as month 3.
					cl.setTimeInMillis(data.getRecordId());
					holder.setText2(R.id.time, cl.get(Calendar.YEAR) + "年"
							+ (cl.get(Calendar.MONTH) + 1) + "月"
							+ cl.get(Calendar.DAY_OF_MONTH) + "日");
					holder.setText2(R.id.expenditure, Utility.formatWanAmount(data.getExpenditure()));
					holder.getRootView().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, DecorationTakeRecordActivity.class);
							// The categories for the record's book are fetched on each tap and
							// sent as a parcelable list under "decoration_category_list", next to
							// the record under "record_data".
							intent.putParcelableArrayListExtra("decoration_category_list",
									(ArrayList) dataManager.getCategoriesWithRecords(data.getBookId(), (Handler) null));
							intent.putExtra("record_data", data);
							context.startActivity(intent);
							// The dialog is dismissed after the activity is started, so returning
							// to this screen shows no open list.
							dialog.dismiss();
						}
					});
				}
			};
			listView.setAdapter(adapter);
			dialog = new Dialog(context, R.style.dialog);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(dialogView);
			// The first call builds and shows the dialog; after that, each call flips between
			// shown and dismissed.
			dialog.show();
		} else {
			if (dialog.isShowing()) {
				dialog.dismiss();
			} else {
				dialog.show();
			}
		}
	}
}
