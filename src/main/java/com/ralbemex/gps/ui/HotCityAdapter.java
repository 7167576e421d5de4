package com.ralbemex.gps.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.City;
import com.ralbemex.database.CityDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot-city grid of the city picker. The cities are taken by name from the app's city list,
 * so a pick carries the same codes and centre as a pick from the full list; a name the list lacks
 * is left out.
 */
public class HotCityAdapter extends BaseAdapter {
	private static final String[] HOT_CITY_NAMES = { "北京", "上海", "广州", "深圳", "杭州", "南京", "天津", "武汉", "成都" };

	private Context context;
	private List<City> cities = new ArrayList<City>();

	public HotCityAdapter(Context context) {
		this.context = context;
		CityDataManager cityData = new CityDataManager(context);
		cityData.init();
		List<City> all = cityData.getAllCities();
		for (String name : HOT_CITY_NAMES) {
			for (City city : all) {
				if (name.equals(city.getName())) {
					cities.add(city);
					break;
				}
			}
		}
	}

	public City getCity(int position) {
		return cities.get(position);
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public City getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.citylocation_item_hot_city, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_hot_city_name)).setText(cities.get(position).getName());
		return convertView;
	}
}
