/*
 * Feeds a list of City objects to an AdapterView and shows each city's name in a single row
 * layout. updateCities swaps the contents and asks the view to redraw. getView reuses recycled
 * rows through a ViewHolder kept in the row's tag, so findViewById runs only when a row is first
 * inflated.
 */
package com.ralbemex.gps.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.City;

import java.util.List;

public class CitySearchAdapter extends BaseAdapter {

	private List<City> cities;
	private Context context;
	
	@Override
	public Object getItem(int arg0) {
		return getCity(arg0);
	}

	public CitySearchAdapter(Context c, List<City> cities) {
		this.cities = cities;
		context = c;
	}
	
	/**
	 * If a list already exists, it is cleared and refilled in place, which changes the list the
	 * constructor was given; a null data argument makes addAll throw.
	 */
	public void updateCities(List<City> data) {
		if(cities == null) {
			cities = data;
		} else {
			cities.clear();
			cities.addAll(data);
		}
		notifyDataSetChanged();
	}
	
	public static class ViewHolder {
		TextView nameView;
	}
	
	@Override
	public int getCount() {
		return cities == null ? 0 : cities.size();
	}

	public City getCity(int position) {
		return cities == null ? null : cities.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v = convertView;
		if(v == null) {
			LayoutInflater li = LayoutInflater.from(context);
			v = li.inflate(R.layout.citylocation_item_search_result, parent, false);
			holder = new ViewHolder();
			holder.nameView = (TextView)v.findViewById(R.id.tv_item_result_listview_name);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// Unlike getCity, this assumes cities is non-null, which holds whenever getCount has
		// reported a positive size.
		City c = cities.get(position);
		holder.nameView.setText(c.getName());
		return v;
	}

}
