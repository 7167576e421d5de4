/*
 * Backs the city ListView with three row kinds: position 0 is the located-city row, position 1
 * holds a grid of hot cities, and every later position is one city. The constructor inserts two
 * placeholder City entries at the front of the passed list itself. It also records where each
 * index letter first begins, and getPositionForLetter serves that map to the side letter bar.
 * updateLocateState changes what row 0 shows and which callback a tap on it fires. Taps are
 * reported through CityClickListener.
 */
package com.ralbemex.gps.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.City;
import com.ralbemex.ui.InnerGridView;
import com.ralbemex.util.PinyinUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 城市列表适配器(热门城市、定位城市、城市)
 */
public class CityListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<City> cities;
	/**
	 * Built once in the constructor from the list as it was then, so later changes to the list are
	 * not reflected.
	 */
	private HashMap<String, Integer> letterPositions;
	private String[] letters;
	/**
	 * Uses the 111/888/666 codes documented on updateLocateState and starts in the locating state.
	 */
	private int locateState = 111;
	private CityClickListener clickListener;
	private City locatedCity;

	@Override
	public Object getItem(int position) {
		return getCity(position);
	}

	public CityListAdapter(Context context, List<City> cities) {
		this.context = context;
		this.cities = cities;
		inflater = LayoutInflater.from(context);

		if (cities == null) {
			cities = new ArrayList<>();
		}

		// The two placeholders shift every real city down by two positions, which is why
		// getItemViewType treats positions 0 and 1 specially.
		City locationCity = new City("定位", "0", "0", "0", "0", "0", "0");
		cities.add(0, locationCity);
		City hotCity = new City("热门", "1", "0", "0", "0", "0", "0");
		cities.add(1, hotCity);

		int cityCount = cities.size();
		letterPositions = new HashMap<>();
		letters = new String[cityCount];
		// A label is recorded where it differs from the previous row's label; e.g. labels A, A, B,
		// B at positions 2 to 5 give A→2 and B→4, and a label that reappears after a gap is
		// overwritten by its later start.
		for (int pos = 0; pos < cityCount; pos++) {
			String currentPinyin = cities.get(pos).getPinyin();
			String currentLetter = PinyinUtil.getIndexLabel(currentPinyin);
			String previousLetter = pos >= 1 ? PinyinUtil.getIndexLabel(cities.get(pos - 1).getPinyin()) : "";
			if (!TextUtils.equals(currentLetter, previousLetter)) {
				letterPositions.put(currentLetter, pos);
				letters[pos] = currentLetter;
			}
		}
	}

	/**
	 * 更新定位状态
	 * 111-定位中
	 * 888-定位成功
	 * 666-定位失败
	 *
	 * @param state 状态标识
	 */
	public void updateLocateState(int state, City city) {
		locateState = state;
		locatedCity = city;
		notifyDataSetChanged();
	}

	/**
	 * 获取指定字母的位置
	 *
	 * @param target 目标字母
	 * @return 目标字母位置,不存在时返回-1
	 */
	public int getPositionForLetter(String target) {
		Integer position = letterPositions.get(target);
		// -1 for any label that never begins a run of rows.
		return position == null ? -1 : position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// 0 selects the locate row, 1 the hot-city row, and every position from 2 on the ordinary
		// city row, matching the three types declared above.
		return (position >= 2) ? 2 : position;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
			case 0://定位View容器
				// Rows 0 and 1 are inflated fresh on every bind and ignore convertView, so they
				// always reflect the current locateState.
				convertView = inflater.inflate(R.layout.citylocation_locate_view, parent, false);
				final ViewGroup layout_locate = (ViewGroup) convertView.findViewById(R.id.layout_locate);
				final TextView locatedCityView = (TextView) convertView.findViewById(R.id.tv_located_city);

				switch (locateState) {
					case 111:
						locatedCityView.setText(R.string.location_locating);
						break;
					case 666:
						locatedCityView.setText(R.string.location_failed);
						break;
					case 888:
						// Relies on locatedCity, which updateLocateState sets in the same call as
						// 888.
						locatedCityView.setText(locatedCity.getName());
						break;
				}
				// A tap after a failure asks for a retry, and a tap after success reports the
				// located city; while locating (111) a tap does nothing.
				layout_locate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (locateState == 666) {
							if (clickListener != null) {
								clickListener.onLocateRetry();
							}
						} else if (locateState == 888) {
							if (clickListener != null) {
								clickListener.onLocateClick();
							}
						}
					}
				});
				break;
			case 1://热门城市View容器
				convertView = inflater.inflate(R.layout.citylocation_hotcity_view, parent, false);
				InnerGridView hotCityGridView = (InnerGridView) convertView.findViewById(R.id.gridview_hot_city);
				// A new HotCityAdapter is built on every bind, and the grid click reads its city
				// from that same adapter by grid index.
				final HotCityAdapter hotCityAdapter = new HotCityAdapter(context);
				hotCityGridView.setAdapter(hotCityAdapter);

				hotCityGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
						if (clickListener != null) {
							clickListener.onCitySelected(hotCityAdapter.getCity(i));
						}
					}
				});
				break;
			case 2:
				// 城市列表
				ViewHolder holder = null;
				// Only ordinary city rows recycle convertView through the ViewHolder tag; the view
				// type above keeps a recycled view here of this layout.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.citylocation_item_city_listview, parent, false);
					holder = new ViewHolder();
					holder.letterView = (TextView) convertView.findViewById(R.id.tv_item_city_listview_letter);
					holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_city_listview_name);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				if (position >= 1) {
					final City city = (City) getItem(position);
					holder.nameView.setText(city.getName());

					// 当前item的首字母
					String currentStr = PinyinUtil.getIndexLabel(cities.get(position).getPinyin());
					// 前一个item的首字母
					String previousStr = (position >= 1) ? PinyinUtil.getIndexLabel(cities.get(position - 1).getPinyin()) : "";
					// The letter header appears only on the first row of each run; e.g. rows
					// labelled A, A, B show headers on the first A and on B.
					if (!TextUtils.equals(currentStr, previousStr)) {
						holder.letterView.setVisibility(View.VISIBLE);
						holder.letterView.setText(currentStr);
					} else {
						holder.letterView.setVisibility(View.GONE);
					}

					// The click is bound to the name view, not the whole row.
					holder.nameView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (clickListener != null) {
								clickListener.onCitySelected(city);
							}
						}
					});
				}
				break;
		}
		return convertView;
	}

	public void setOnCityClickListener(CityClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public interface CityClickListener {
		void onCitySelected(City city);

		void onLocateRetry();

		void onLocateClick();
	}

	public static class ViewHolder {
		TextView letterView;
		TextView nameView;
	}
}
