/*
 * Binds decoration tally-book cells for BaseItemAdapter. A book id of -1 marks the add-book entry;
 * other entries show the book name on a background tinted with the book's color. The static
 * FragmentDecorationTallyBook.editMode flag decides whether check marks are drawn. It also decides
 * what a tap does: in edit mode the tap toggles the book's checked flag and reports
 * onBookCheckChanged, otherwise it reports onBookClick.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.FragmentDecorationTallyBook;
import com.ralbemex.data.DecorationBookData;

/**
 * 装修日志账本列表适配器
 * 
 */
public class DecorationBookAdapter extends
		BaseItemAdapter<DecorationBookData> {
	private OnBookClickListener listener;

	public DecorationBookAdapter(Context context, int layoutRes) {
		super(context, layoutRes);
	}

	@Override
	protected void bindView(CommonViewHolder viewHolder,
			final DecorationBookData book) {
		/**
		 * 添加账本图标
		 */
		ImageView addImg = viewHolder.findViewById(R.id.add_img);
		/**
		 * 选中角标
		 */
		ImageView bookMark = viewHolder.findViewById(R.id.book_mark);
		/**
		 * 选择结果标志
		 */
		ImageView checkImg = viewHolder.findViewById(R.id.check_img);
		/**
		 * 装修账本名称
		 */
		TextView bookName = viewHolder.findViewById(R.id.book_name);
		if (book.getBookId() == -1) {// 添加账本
			addImg.setVisibility(View.VISIBLE);
			bookMark.setVisibility(View.GONE);
			checkImg.setVisibility(View.GONE);
			bookName.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.decoration_book_add_bg));
		} else {
			addImg.setVisibility(View.GONE);
			// mutate gives this cell its own drawable state, so tinting it does not recolor other
			// cells whose backgrounds come from the same resource.
			bookName.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.decoration_book_bg).mutate());
			viewHolder.setText2(R.id.book_name, book.getBookName());
			GradientDrawable background = (GradientDrawable) viewHolder
					.findViewById(R.id.book_name).getBackground();
			if (background != null) {
				// parseColor accepts strings such as "#FF8800" and throws IllegalArgumentException
				// on text it cannot parse.
				background.setColor(Color.parseColor(book.getBookColor()));
			}

			if (book.isSelected()) {
				bookMark.setVisibility(View.VISIBLE);
			} else {
				bookMark.setVisibility(View.GONE);
			}

			if (FragmentDecorationTallyBook.editMode) {
				checkImg.setVisibility(View.VISIBLE);
			} else {
				checkImg.setVisibility(View.GONE);
			}
			
			if(FragmentDecorationTallyBook.editMode){
				checkImg.setVisibility(View.VISIBLE);
				if(book.isChecked()){
					checkImg.setImageResource(R.drawable.icon_check);
				}else{
					checkImg.setImageResource(R.drawable.icon_uncheck);
				}
			}else{
				checkImg.setVisibility(View.GONE);
			}
		}
		viewHolder.getRootView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the data object's checked flag changes here; the cell's check icon updates
				// when the adapter binds the cell again.
				if(FragmentDecorationTallyBook.editMode){
					book.setChecked(!book.isChecked());
					if(listener != null){
						listener.onBookCheckChanged(book);
					}
				}else{
					if (listener != null) {
						listener.onBookClick(book);
					}
				}
			}
		});
	}

	public void setOnBookClickListener(OnBookClickListener listener) {
		this.listener = listener;
	}

	public static interface OnBookClickListener {
		public void onBookClick(DecorationBookData book);
		public void onBookCheckChanged(DecorationBookData book);
	}

}
