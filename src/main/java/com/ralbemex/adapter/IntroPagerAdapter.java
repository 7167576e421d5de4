/*
 * Pages through three intro images, each shown in its own inflated layout. At construction, each
 * default image may be replaced by a variant picked by the app's APPMGR meta-data value.
 */
package com.ralbemex.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.util.Utility;

public class IntroPagerAdapter extends PagerAdapter {
	private LayoutInflater inflater;
	int[] pageImages = new int[] { R.drawable.bg_intro_p1, R.drawable.bg_intro_p2, R.drawable.bg_intro_p3 };
	int[] pageColors = new int[] { 0xffffff, 0xffffff, 0xffffff };
	public IntroPagerAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
		// Page i looks up the suffix i+1; a page keeps its default image when no variant exists.
		for(int i=0;i<pageImages.length;i++){
			if(-1!=findImageRes((i+1)+"")){
				pageImages[i]=findImageRes((i+1)+"");
			}
		}
	}
	
	/**
	 * Builds a drawable name from APPMGR (0 when absent) and the page number, e.g. APPMGR 5 and
	 * "2" give bg_intro_5p2; returns -1 when no such drawable exists or a lookup throws.
	 */
	private int findImageRes(String name){
		try {
			String appmgr = Utility.getMetaDataIntOrDefault(inflater.getContext(),"APPMGR",0)+"";
			int res = Utility.getDrawableResId(inflater.getContext(), "bg_intro_"+appmgr+"p"+name);
			if(res!=0){
				return res;
			}
		} catch (Exception e) {
		}
		return -1;
	}
	
	@Override
	public int getCount() {
		return pageImages.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}
	
	@Override 
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the first child whose id equals position, relying on the id set in
		// instantiateItem.
		for(int i=0;i<container.getChildCount();i++){
			if(container.getChildAt(i).getId()==position){
				container.removeViewAt(i);
				break;
			}
		}
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = inflater.inflate(R.layout.intro_page, container, false);
		view.setBackgroundColor(pageColors[position]);
		ImageView img = (ImageView)view.findViewById(R.id.intro_img);
		img.setImageResource(pageImages[position]);
		view.setId(position);
		container.addView(view);
		return view;
	}
}
