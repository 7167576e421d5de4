/*
 * Builds a cancelable, paged guide dialog in which a ViewPager shows one page per MainQuickData
 * item, with a dot indicator sized to the item count. The nested builder keeps the context and the
 * item list. Its build method inflates the layout and binds each item's title, subtitle, extra
 * text and image resource into a page. It also moves the dots as the pager scrolls. setItems has
 * to be called before build, because build reads the size of the list right away.
 */
package com.ralbemex.ui;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.adapter.PagerItemAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.MainQuickData;

import java.util.List;

public class OpenCardGuideDialog  extends Dialog {

	public OpenCardGuideDialog(Context context) {
		// With no theme given, the dialog uses the shared dialog style resource.
		this(context,R.style.dialog);
	}
	
	public OpenCardGuideDialog(Context context,int theme) {
		super(context, theme);
	}
	
	public static class OpenCardGuideDialogBuilder{
		private Context context;
		private List<MainQuickData> items;
		public OpenCardGuideDialogBuilder(Context ctx) {
			this.context = ctx;
		}
		
		public OpenCardGuideDialogBuilder setItems(List<MainQuickData> mlist) {
			this.items = mlist;
			return this;
		}
		
		public OpenCardGuideDialog build() {
			final OpenCardGuideDialog dig = new OpenCardGuideDialog(context);
			dig.setCancelable(true);
			View v = LayoutInflater.from(context).inflate(R.layout.opencard_guid_dialog, null);
			ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
			final DotsView dogs = (DotsView) v.findViewById(R.id.dots_container);
			// Sizes the indicator to the number of pages, so the dot count matches what the
			// adapter will show.
			dogs.setSize(items.size());
			// Each page inflates the item layout, and bindView copies one MainQuickData into its
			// four views.
			PagerItemAdapter<MainQuickData> adapter = new PagerItemAdapter<MainQuickData>(context, R.layout.opencard_guid_dialog_item, items) {
				@Override
				protected void bindView(View views, MainQuickData t) {
					TextView title = (TextView) views.findViewById(R.id.title);
					TextView subTitle = (TextView) views.findViewById(R.id.sub_title);
					TextView content = (TextView) views.findViewById(R.id.content);
					ImageView img = (ImageView) views.findViewById(R.id.img);
					title.setText(t.getTitle());
					subTitle.setText(t.getSubTitle());
					content.setText(t.getExtends1());
					// The item's int value is used as a drawable resource id for the page image.
					img.setImageResource(t.getmIntValue());
				}
			};

			pager.setAdapter(adapter);
			// keeps the dot indicator in step with the visible page
			pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
				}
				@Override
				public void onPageScrollStateChanged(int state) {
				}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// ViewPager reports the leftmost visible page while a swipe is in progress, so
					// the dots switch once the swipe has carried past the halfway point of a page
					// and settle on the final page when scrolling stops.
					dogs.setPosition(position);
				}
			});
			adapter.notifyDataSetChanged();
			dig.setContentView(v);
			return dig;
		}
	}

}
