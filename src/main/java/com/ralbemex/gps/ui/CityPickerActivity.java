/*
 * Screen for choosing the current city from the full list, a keyword search, or the GPS fix.
 * onCreate loads the cities and builds both adapters in initData, then wires the views in
 * initViews, which needs those adapters to exist, then starts LocationHelper. The helper's
 * callbacks switch row 0 of the list between located and failed. Every selection path ends in
 * selectCity, which stores the city in GpsConfig, broadcasts a change-city intent, posts the City
 * on EventBus and closes the screen.
 */
package com.ralbemex.gps.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.BaseActivity;
import com.ralbemex.data.City;
import com.ralbemex.database.CityDataManager;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.gps.LocationHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 城市选择Activity
 */
public class CityPickerActivity extends BaseActivity implements View.OnClickListener {

	private ListView cityListView;
	private ListView searchResultListView;
	private ImageView clearButton;
	private EditText searchInput;
	private ViewGroup emptyView;
	private SideLetterBar letterBar;
	private CityListAdapter cityAdapter;
	private CitySearchAdapter searchAdapter;
	private CityDataManager cityRepository;
	private List<City> cities;
	private LocationHelper locationHelper;
	private City selectedCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citylocation_main_activity);
		initData();
		initViews();
		initLocation();
	}

	private void initLocation() {
		locationHelper = new LocationHelper(this);
		// With auto-switch off, a fix here never opens the helper's own dialog; it only updates
		// row 0 of the list.
		locationHelper.setAutoSwitch(false);
		locationHelper.setListener(new LocationHelper.LocationCallback() {
			@Override
			public void onLocationResult(AMapLocation aMapLocation, City city) {
				// Kept so that tapping row 0 after a successful fix selects this city.
				selectedCity = city;
				cityAdapter.updateLocateState(888, city);
			}

			@Override
			public void onLocationError(int errorCode) {
				cityAdapter.updateLocateState(666, null);
			}
		});
		locationHelper.startLocation();
	}

	private void initData() {
		cityRepository = new CityDataManager(this);
		cityRepository.init();
		// This list is handed to CityListAdapter, which inserts its two header entries into it.
		cities = cityRepository.getAllCities();

		cityAdapter = new CityListAdapter(this, cities);
		cityAdapter.setOnCityClickListener(new CityListAdapter.CityClickListener() {
			@Override
			public void onCitySelected(City city) {
				selectCity(city);
			}

			@Override
			public void onLocateRetry() {
				// Puts row 0 back into the locating state first, so taps on it are ignored until
				// the new result arrives.
				cityAdapter.updateLocateState(111, null);
				locationHelper.startLocation();
			}

			@Override
			public void onLocateClick() {
				// Null until a fix has succeeded.
				if (selectedCity != null) {
					selectCity(selectedCity);
				}
			}
		});

		searchAdapter = new CitySearchAdapter(this, null);
	}

	private void initViews() {
		cityListView = (ListView) findViewById(R.id.listview_all_city);
		cityListView.setAdapter(cityAdapter);
		TextView overlay = (TextView) findViewById(R.id.tv_letter_overlay);
		letterBar = (SideLetterBar) findViewById(R.id.side_letter_bar);
		letterBar.setOverlay(overlay);
		letterBar.setOnLetterChangedListener(new SideLetterBar.LetterChangedListener() {
			@Override
			public void onLetterChanged(String letter) {
				// Letters come from SideLetterBar and are looked up in the positions the adapter
				// computed at construction.
				int position = cityAdapter.getPositionForLetter(letter);
				cityListView.setSelection(position);
			}
		});

		searchInput = (EditText) findViewById(R.id.et_search);
		// The watcher uses clearButton, emptyView and searchResultListView, which are only
		// assigned further down; it runs on later text edits, by which time they are set.
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				String keyword = editable.toString();
				// Empty text hides the clear button, the empty hint and the search results list.
				if (TextUtils.isEmpty(keyword)) {
					clearButton.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
					searchResultListView.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
					searchResultListView.setVisibility(View.VISIBLE);
					List<City> searchCities = cityRepository.searchCities(keyword);
					// A null or empty search result shows the empty hint over the results list.
					if (searchCities == null || searchCities.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
						searchAdapter.updateCities(searchCities);
					}
				}
			}
		});

		emptyView = (ViewGroup) findViewById(R.id.empty_view);
		searchResultListView = (ListView) findViewById(R.id.listview_search_result);
		searchResultListView.setAdapter(searchAdapter);
		searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				City city = searchAdapter.getCity(i);
				selectCity(city);
			}
		});

		clearButton = (ImageView) findViewById(R.id.iv_search_clear);
		clearButton.setOnClickListener(this);

		findViewById(R.id.header_back).setOnClickListener(this);
		((TextView) findViewById(R.id.header_title)).setText("选择城市");
	}

	/**
	 * Field mapping: the name goes to the city name key, the City's city code to the gdcode key,
	 * its ad code to the adcode key, its hsk code to the city code key, and "lat,lng" to the
	 * position key.
	 */
	private void selectCity(City city) {
		GpsConfig.getInstance(this).setCityName(city.getName());
		GpsConfig.getInstance(this).setGdcode(city.getCityCode());
		GpsConfig.getInstance(this).setAdcode(city.getAdCode());
		GpsConfig.getInstance(this).setCityCode(city.getHskCode());
		GpsConfig.getInstance(this).setPosition(city.getLat() + "," + city.getLng());

		// The keys are written before the broadcast and EventBus post, so receivers read the new
		// city from GpsConfig; finish() comes last.
		sendBroadcast(new Intent("com.ralbemex.BC_CHANGECITY"));
		EventBus.getDefault().post(city);
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.header_back:
				finish();
				break;
			case R.id.iv_search_clear:
				// Setting "" also triggers the text watcher, which hides the same views.
				searchInput.setText("");
				clearButton.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				searchResultListView.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationHelper != null) {
			// Stops and destroys the AMap client that the helper's constructor started.
			locationHelper.release();
		}
	}
}
