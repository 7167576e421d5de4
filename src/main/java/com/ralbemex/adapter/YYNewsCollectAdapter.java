/*
 * Wraps each YYNewsAdapter row in a layout that adds a selection control, for editing a collection
 * list. A new row inflates the wrapper and inserts the parent's row as its first child. A recycled
 * wrapper hands child 0 back to the parent for rebinding. Editable items shift left by del_width,
 * and tapping the wrapper toggles the item's selected flag, updates the icon and notifies the
 * SelectionListener.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.BeanYYNews;

public class YYNewsCollectAdapter extends YYNewsAdapter {

	private SelectionListener listener;

	public YYNewsCollectAdapter(Context context) {
		super(context);
	}

	@Override
	public View getItemView(final int position, View v, ViewGroup arg2) {
		View convertView;
		if (v == null) {
			View innerV = LayoutInflater.from(context).inflate(R.layout.yynews_collect_wrapper_item, arg2, false);
			// The wrapper is passed as the parent so the inner row gets matching layout params.
			// The row is then inserted at index 0, where the recycled branch looks for it.
			convertView = super.getItemView(position, null, (ViewGroup) innerV);
			((ViewGroup)innerV).addView(convertView,0);
			v = innerV;
		} else {
			// Child 0 is the inner row inserted when this wrapper was first created.
			convertView = ((ViewGroup) v).getChildAt(0);
			super.getItemView(position, convertView, (ViewGroup) v);
		}
		
		View selectView = ViewHolderUtil.findView(v, R.id.select_view);
		final ImageView  selectBtn = ViewHolderUtil.findView(v, R.id.select_btn);
		final BeanYYNews.NewsListBean item = items.get(position);
		
		// shift the item and the selection view left by the delete button width while editing
		if(item.isEditable()){
			// While editing, the row and the selection view both slide left by the del_width
			// dimension.
			ViewHelper.setTranslationX(convertView,0-context.getResources().getDimension(R.dimen.del_width));
			ViewHelper.setTranslationX(selectView,0-context.getResources().getDimension(R.dimen.del_width));
			// Set after the parent has attached its click listener, so while editing the inner row
			// stops taking taps and they reach the wrapper's toggle.
			convertView.setClickable(false);
		}else{
			ViewHelper.setTranslationX(convertView,0);
			ViewHelper.setTranslationX(selectView,0);
			convertView.setClickable(true);
		}
		if(item.isSelected()){
			selectBtn.setImageResource(R.drawable.del_blue);
		}else{
			selectBtn.setImageResource(R.drawable.del_gray);
		}
		
		v.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The selected flag is flipped on the bean itself, so it survives rebinding and
				// recycling.
				item.setSelected(!item.isSelected());
				if(item.isSelected()){
					selectBtn.setImageResource(R.drawable.del_blue);
				}else{
					selectBtn.setImageResource(R.drawable.del_gray);
				}
				if(listener!=null){
					listener.onSelectionChanged();
				}
			}

		});
		return v;
	}
	
	public void setSelectionListener(SelectionListener listener){
		this.listener = listener;
	}
	
	public interface SelectionListener{
		void onSelectionChanged();
	}
	
}
