/*
 * Renders each bank action entry as a row with an optional title above a nested list of bullet
 * lines. The entry's content string is split on "|" into separate lines. The inner ContentAdapter
 * then builds one icon-plus-text row in code for each line. The row list, context and inflater
 * used here are inherited from BaseListAdapter.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CardActivationDetailData;
import com.ralbemex.ui.InnerListView;

import java.util.Arrays;
import java.util.List;

public class CardActivationAdapter extends BaseListAdapter<CardActivationDetailData.BankActionType> {
	private View footerDivider;
	private TextView titleView;
	private TextView recordCountView;
	private InnerListView detailList;
	
	public CardActivationAdapter(Context context) {
		super(context);
	}

	@Override
	public View getItemView(int postion, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.detail_record_list_item, parent, false);
		}
		
		// The position must be within the inherited items list.
		final CardActivationDetailData.BankActionType bankBean = items.get(postion);
		titleView = (TextView) ViewHolderUtil.findView(convertView, R.id.title);
		titleView.setTextColor(context.getResources().getColor(R.color.apply_card_activation_ebank));
		recordCountView = (TextView) ViewHolderUtil.findView(convertView, R.id.record_count);
		recordCountView.setVisibility(View.GONE);
		detailList = (InnerListView) ViewHolderUtil.findView(convertView, R.id.detail_list);
		detailList.setDividerHeight(0);
		footerDivider = ViewHolderUtil.findView(convertView, R.id.footer_divider);
		
		// A null or empty title removes the title view from the layout, so the bullet list moves
		// up.
		if(TextUtils.isEmpty(bankBean.getTitle())){
			titleView.setVisibility(View.GONE);
		}else{
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(bankBean.getTitle());
		}
		
		// split takes a regex, so the pipe is escaped. For example "a|b|c" gives three bullet
		// rows, and "a||b" gives an empty middle entry that ContentAdapter hides. The content must
		// be non-null.
		final List<String> contents = Arrays.asList(bankBean.getContent().split("\\|"));
		// A fresh inner adapter is attached on every bind, because a recycled row may still hold
		// the previous entry's lines.
		ContentAdapter adapter = new ContentAdapter(context, contents);
		detailList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		// All three dividers are hidden on every bind, whatever the layout declares.
		footerDivider.setVisibility(View.GONE);
		ViewHolderUtil.findView(convertView, R.id.divider_line1).setVisibility(View.GONE);
		ViewHolderUtil.findView(convertView, R.id.divider_line2).setVisibility(View.GONE);
		
		return convertView;
	}
	
	
	/**
	 * Shows one string per row as a dot icon followed by 14sp text, using dimensions read once in
	 * the constructor.
	 */
	class ContentAdapter extends BaseListAdapter<String>{
		
		int padding;
		int gap;

		public ContentAdapter(Context context, List<String> datalist){
			super(context, datalist);
			loadDimens();
		}
		
		/**
		 * Resource dimensions come back in pixels and are truncated to int. padding is the
		 * horizontal inset, and gap is both the vertical inset and the space after the icon.
		 */
		public void loadDimens(){
			padding = (int) context.getResources().getDimension(R.dimen.default_margin);
			gap = (int) context.getResources().getDimension(R.dimen.text_drawable_margin);
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			// convertView is never reused here, so a new layout is built on every call.
			LinearLayout layout = new LinearLayout(context);
			layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setPadding(padding, gap, padding, gap);
			ImageView icon = new ImageView(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, gap, 0);
			icon.setLayoutParams(layoutParams);
			icon.setImageResource(R.drawable.dian);
			TextView content = new TextView(context);
			content.setTextColor(context.getResources().getColor(R.color.read_color));
			content.setTextSize(14);
			content.setText(items.get(position));
			layout.addView(icon);
			layout.addView(content);
			// Empty strings, such as the middle of "a||b", still get a row, but it is set to GONE
			// so it takes no space.
			if(TextUtils.isEmpty(items.get(position))){
				layout.setVisibility(View.GONE);
			}else{
				layout.setVisibility(View.VISIBLE);
			}
			return layout;
		}
		
	}

	
}
