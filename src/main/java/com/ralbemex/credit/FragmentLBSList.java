/*
 * Lists nearby shops with card offers by running one AMap cloud search per refresh. onCreateView
 * builds the list, the no-data and network-error views and a CloudSearch, then starts a refresh.
 * onRefresh calls search, which reads the shared static CreditSaleActivity.poiSearchKey and the
 * current position and stores the built query in cloudQuery before sending it. onCloudSearched
 * accepts only the reply to that stored query, turns its items into POIResultData through toShop
 * and drops the group rows. It then fills the adapter and shows the list, the no-data view or the
 * error view. Both error views retry through onClick.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.cloud.CloudItem;
import com.amap.api.services.cloud.CloudItemDetail;
import com.amap.api.services.cloud.CloudResult;
import com.amap.api.services.cloud.CloudSearch;
import com.amap.api.services.core.LatLonPoint;
import com.ralbemex.adapter.PoiResultAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.POIResultData;
import com.ralbemex.data.POISearchkeyData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.ui.XListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.Map;

/**
 * 优惠列表: the list page of CreditSaleActivity. It searches the same cloud table with the same
 * filters (CreditSaleActivity.poiSearchKey) as the map page, but around the user's position
 * within the chosen radius, and lists the shops nearest first. Pull down or refreshList searches
 * again.
 */
public class FragmentLBSList extends Fragment implements CloudSearch.OnCloudSearchListener, XListView.XListViewListener, View.OnClickListener {
	/** The cloud table of shops with card offers, the one the map page searches. */
	private static final String TABLE_ID = "5566d2aee4b0c7832b4245c7";
	/** Beijing, where the position is unknown. */
	private static final String DEFAULT_POSITION = "39.904989,116.405285";

	private XListView listView;
	private PoiResultAdapter adapter;
	private View noDataView;
	private View netErrorView;
	private CloudSearch cloudSearch;
	/**
	 * The latest query sent; replies are compared with it so that only the newest search fills the
	 * list.
	 */
	private CloudSearch.Query cloudQuery;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lbslist, container, false);
		listView = (XListView) view.findViewById(R.id.lbslist_list);
		// Only pull-to-refresh is on; with loading more turned off, one result page of up to 100
		// items is all the list shows.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new PoiResultAdapter(getActivity());
		listView.setAdapter(adapter);
		noDataView = view.findViewById(R.id.lbslist_nodata);
		((TextView) noDataView.findViewById(R.id.nodata_hint)).setText("附近暂无符合条件的优惠");
		noDataView.setOnClickListener(this);
		netErrorView = view.findViewById(R.id.lbslist_neterror);
		netErrorView.setOnClickListener(this);
		cloudSearch = new CloudSearch(getActivity());
		cloudSearch.setOnCloudSearchListener(this);
		// The first search starts as soon as the view is built.
		listView.startRefresh();
		return view;
	}

	/**
	 * Searches again with the current filters; the map page's filter bar calls this after a
	 * change. Before the view exists the first search is still to come, so nothing is done.
	 */
	public void refreshList() {
		if (listView != null) {
			listView.startRefresh();
		}
	}

	@Override
	public void onRefresh() {
		search();
	}

	/**
	 * Left empty because pull-to-load is disabled.
	 */
	@Override
	public void onLoadMore() {
	}

	private void search() {
		POISearchkeyData key = CreditSaleActivity.poiSearchKey;
		// With no filters chosen yet the refresh spinner is stopped and the list keeps its rows.
		if (key == null) {
			listView.stopRefresh();
			return;
		}
		// GpsConfig decides the source: getGpsCity when isGpsCityMatched holds, the stored
		// position otherwise.
		String position = GpsConfig.getInstance(getActivity()).isGpsCityMatched()
				? GpsConfig.getInstance(getActivity()).getGpsCity()
				: GpsConfig.getInstance(getActivity()).getPosition();
		if (TextUtils.isEmpty(position)) {
			position = DEFAULT_POSITION;
		}
		// The position is read as "latitude,longitude"; for example DEFAULT_POSITION gives
		// 39.904989 and 116.405285. Any string without a comma falls back to the default.
		String[] latLng = position.split(",");
		if (latLng.length < 2) {
			latLng = DEFAULT_POSITION.split(",");
		}
		LatLonPoint center = new LatLonPoint(Double.valueOf(latLng[0]), Double.valueOf(latLng[1]));
		// The search is a circle around the position with the key's radius, and the bank terms
		// serve as the keywords.
		cloudQuery = new CloudSearch.Query(TABLE_ID, bankTerms(key.getBankKey()),
				new CloudSearch.SearchBound(center, key.getSearchR()));
		// The filters nest: the second-level category applies only under a first-level one, and a
		// district only under a city, a zone only under a district.
		if (!TextUtils.isEmpty(key.getChannelKeyLv1())) {
			cloudQuery.addFilterString("ipcategoryid", key.getChannelKeyLv1());
			if (!TextUtils.isEmpty(key.getChannelKeyLv2())) {
				cloudQuery.addFilterString("icategoryid", key.getChannelKeyLv2());
			}
		}
		if (!TextUtils.isEmpty(key.getCityKey())) {
			cloudQuery.addFilterString("icityid", key.getCityKey());
			if (!TextUtils.isEmpty(key.getPositionKeyLv1())) {
				cloudQuery.addFilterString("idistrictid", key.getPositionKeyLv1());
				if (!TextUtils.isEmpty(key.getPositionKeyLv2())) {
					cloudQuery.addFilterString("izoneid", key.getPositionKeyLv2());
				}
			}
		}
		if (!TextUtils.isEmpty(key.getTypeKey())) {
			cloudQuery.addFilterString("cptype", key.getTypeKey());
		}
		cloudQuery.setPageSize(100);
		cloudSearch.searchCloudAsyn(cloudQuery);
	}

	/**
	 * The bank key as search terms: FOCUSBANK_KEY becomes the short names of the user's banks
	 * joined by "|", as on the map page.
	 */
	private String bankTerms(String bankKey) {
		// An empty key gives "", any key other than FOCUSBANK_KEY passes through unchanged, and
		// FOCUSBANK_KEY with no saved banks also gives "".
		if (TextUtils.isEmpty(bankKey)) {
			return "";
		}
		if (!"FOCUSBANK_KEY".equals(bankKey)) {
			return bankKey;
		}
		String userBanks = AppConfig.getInstance(getActivity()).getAtlUserBank();
		if (TextUtils.isEmpty(userBanks)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// Saved bank ids are separated by "#"; for example "3#7" becomes the short name of bank 3,
		// then "|", then the short name of bank 7.
		for (String bankId : userBanks.split("#")) {
			if (sb.length() > 0) {
				sb.append("|");
			}
			sb.append(RalbemexMap.getBankInfoById(bankId).getShortName());
		}
		return sb.toString();
	}

	@Override
	public void onCloudSearched(CloudResult result, int rcode) {
		// A reply that arrives after the fragment is detached is ignored.
		if (!isAdded()) {
			return;
		}
		// The spinner stops on every reply, including a failed or outdated one.
		listView.stopRefresh();
		// Any result code other than 1000 counts as a failure.
		if (rcode != 1000) {
			showError();
			return;
		}
		// A reply to an older query is dropped.
		if (result == null || result.getQuery() == null || !result.getQuery().equals(cloudQuery)) {
			return;
		}
		// A fresh list replaces the adapter's rows, so nothing from the previous search stays on
		// screen.
		ArrayList<POIResultData> shops = new ArrayList<POIResultData>();
		if (result.getClouds() != null) {
			for (CloudItem item : result.getClouds()) {
				POIResultData shop = toShop(item);
				// Group rows (per district or zone) belong to the map only.
				if (TextUtils.isEmpty(shop.getPointType()) || "1".equals(shop.getPointType())) {
					shops.add(shop);
				}
			}
		}
		adapter.setItems(shops);
		adapter.notifyDataSetChanged();
		netErrorView.setVisibility(View.GONE);
		// With zero shops the no-data hint shows and the list hides; with any shops it is the
		// other way round.
		noDataView.setVisibility(shops.isEmpty() ? View.VISIBLE : View.GONE);
		listView.setVisibility(shops.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/**
	 * Copies the position, title, snippet and distance, then maps the custom fields by key; keys
	 * not listed are ignored.
	 */
	private POIResultData toShop(CloudItem item) {
		POIResultData m = new POIResultData();
		m.setId(item.getID());
		m.setLatitude(item.getLatLonPoint().getLatitude());
		m.setLongitude(item.getLatLonPoint().getLongitude());
		m.setName(item.getTitle());
		m.setAddress(item.getSnippet());
		m.setDistance("" + item.getDistance());
		for (Map.Entry<String, String> entry : item.getCustomfield().entrySet()) {
			String key = entry.getKey();
			// String concatenation turns a null field value into the text "null" rather than a
			// null.
			String value = "" + entry.getValue();
			if ("ctel".equals(key)) {
				m.setTelphone(value);
			} else if ("ctitle".equals(key)) {
				m.setTitle(value);
			} else if ("ccontent".equals(key)) {
				m.setContent(value);
			} else if ("icategoryid".equals(key)) {
				m.setCategoryId(value);
			} else if ("ipcategoryid".equals(key)) {
				m.setPCategoryId(value);
			} else if ("cbusiness_logo".equals(key)) {
				m.setLogo(value);
			} else if ("cbank".equals(key)) {
				m.setBankList(value);
			} else if ("store_id".equals(key)) {
				m.setStoreId(value);
			} else if ("ipointtype".equals(key)) {
				m.setPointType(value);
			} else if ("icount".equals(key)) {
				m.setShopCount(value);
			} else if ("cptype".equals(key)) {
				m.setSaleType(value);
			} else if ("salelevel".equals(key)) {
				m.setSaleLevel(value);
			}
		}
		return m;
	}

	/**
	 * Online, a failed search shows the retryable empty view; offline, the network error view.
	 */
	private void showError() {
		listView.setVisibility(View.GONE);
		// Utility.isNetworkAvailable decides which of the two views shows.
		if (Utility.isNetworkAvailable(getActivity())) {
			netErrorView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
		} else {
			netErrorView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
		}
	}

	/**
	 * Detail searches are never issued here, so this callback has nothing to handle.
	 */
	@Override
	public void onCloudItemDetailSearched(CloudItemDetail detail, int rcode) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lbslist_nodata:
		case R.id.lbslist_neterror:
			// Both hint views hide and the list shows again before the new refresh starts.
			noDataView.setVisibility(View.GONE);
			netErrorView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.startRefresh();
			break;
		}
	}
}
