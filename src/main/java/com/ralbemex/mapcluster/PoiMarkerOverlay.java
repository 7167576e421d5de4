/*
 * Supplies the marker icons for a point-of-interest overlay built from the given results. Each
 * marker is a text view with a fixed background, white 12 sp text and top padding, turned into a
 * map bitmap.
 */
package com.ralbemex.mapcluster;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.overlay.PoiOverlay;
import com.amap.api.services.core.PoiItem;
import com.ralbemex.chazhengxin.R;

import java.util.List;

public class PoiMarkerOverlay extends PoiOverlay {
	private Context context;
	
	public PoiMarkerOverlay(AMap amap, List<PoiItem> list, Context context) {
		super(amap, list);
		this.context = context;
	}
	
	@Override
	protected BitmapDescriptor getBitmapDescriptor(int arg0) {
		TextView textView = new TextView(context);
		textView.setBackgroundResource(R.drawable.dw_a);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setTextColor(context.getResources().getColor(R.color.white));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
		textView.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.poi_padding), 0, 0);
		// The index is zero-based, so markers are labelled 1, 2, 3 in list order.
		textView.setText((arg0+1) + "");
		return BitmapDescriptorFactory.fromView(textView);
	}
	
}
