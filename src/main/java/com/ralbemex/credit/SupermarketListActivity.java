/*
 * Lists supermarkets with promotions in the current GPS city and opens the poster view for the one
 * tapped. A refresh, or a tap on the no-data or network-error view, goes through reload, which
 * shows the list again and calls requestMarkets. The callback parses each MarketItem of the XML
 * reply into a SupermarketData and posts the list to the main-thread handler. A non-empty result
 * goes to the adapter; an empty result or an error shows either the no-data or the network-error
 * view, depending on whether a network is available.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.adapter.SupermarketAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.SupermarketData;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.XListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 超市促销首页
 */
public class SupermarketListActivity extends BaseActivity implements
		View.OnClickListener, XListView.XListViewListener {


	/**
	 * Replace the list when no markets are shown; tapping either one reloads.
	 */
	private View noDataView, netErrorView;

	private XListView listView;
	
	private SupermarketAdapter adapter;
	
	/**
	 * Latest parsed markets, empty until a reply arrives; the item click handler and
	 * updateEmptyState read it.
	 */
	private List<SupermarketData> markets;
	/**
	 * Header right button, shown with a cart icon; it leads to the favourites screen.
	 */
	private TextView cartButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supermarket_list);
		AVAnalytics.onEvent(this, "进入超市促销首页");
		markets = new ArrayList<SupermarketData>();
		initViews();
	}

	public void initViews() {
		findViewById(R.id.header_back).setOnClickListener(this);
		TextView headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText("超市特价");
		cartButton = ((TextView) findViewById(R.id.header_right));
		cartButton.setVisibility(View.VISIBLE);
		Drawable drawable= getResources().getDrawable(R.drawable.gwc);
		cartButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		cartButton.setOnClickListener(this);
		listView = (XListView) findViewById(R.id.supermarket_list);
		noDataView = findViewById(R.id.supermarketlist_nodata);
		netErrorView = findViewById(R.id.supermarketlist_neterror);
		findViewById(R.id.upfavorable_nodata).setVisibility(View.GONE);
		adapter = new SupermarketAdapter(this);
		listView.setAdapter(adapter);
		listView.startRefresh();
		listView.setXListViewListener(this);
		
		noDataView.setOnClickListener(this);
		netErrorView.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Taps are ignored until markets holds data. position runs one ahead of the
                // markets index, so position 1 opens markets.get(0).
                if (markets.size() < 1) {
                    return;
                }
                Intent intent = new Intent(SupermarketListActivity.this, SuperMarketPhotoViewActivity.class);
                intent.putExtra("supermarketData", (Serializable)markets.get(position - 1));
                startActivity(intent);
            }
        });
	}

	/**
	 * Puts the list back on screen before each request so an earlier empty or error view does not
	 * stay up.
	 */
	public void reload() {
		listView.setVisibility(View.VISIBLE);
		noDataView.setVisibility(View.GONE);
		netErrorView.setVisibility(View.GONE);
		requestMarkets();
	}

	/**
	 * Fetches markets for the GPS city, sending the common params plus icityid as headers. The
	 * handler gets a list under 1048581 on success, or the error text under 1048576 from onError
	 * or onFailure.
	 */
	private void requestMarkets() {
		String cityCode = GpsConfig.getInstance(this).getCityCode();
		String url = AppConfig.getInstance(this).getSupermarketListUrl();
		HashMap<String, String> params = CommonParams.buildCommonParams(this);
		params.put("icityid", cityCode);
		new BaseRequest.Builder().setUrl(url).setHeaders(params)
		        .execute(new ResultCallback<XmlHelperData>() {
		            @Override
		            public void onError(Request request, Exception e) {
		                Message message = Message.obtain();
		                message.what = 1048576;
		                message.obj = e.getMessage();
		                handler.sendMessage(message);
		            }

		            @Override
		            public void onSuccess(XmlHelperData response)
		                    throws XmlPullParserException, IOException {
		                XmlPullParser xpp = response.getParser();
		                int eventType = xpp.getEventType();

		                List<SupermarketData> sMarkets = new ArrayList<SupermarketData>();
		                while (XmlPullParser.END_DOCUMENT != eventType) {
		                    String tagName = xpp.getName();
		                    switch (eventType) {
		                    case XmlPullParser.START_TAG:
		                        // Only MarketItem start tags are read; each becomes one
		                        // SupermarketData with id, name, logo, title and dates.
		                        if ("MarketItem".equals(tagName)) {
		                            SupermarketData sMarket = new SupermarketData();
		                            sMarket.setSupermarketId(xpp.getAttributeValue(
		                                    null, "imarketid"));
		                            sMarket.setSupermarketName(xpp
		                                    .getAttributeValue(null, "cname"));
		                            sMarket.setLogoUrl(xpp.getAttributeValue(null,
		                                    "clogolist"));
		                            sMarket.setTitle(xpp.getAttributeValue(null,
		                                    "ctitle"));
		                            String dateStr1 = xpp.getAttributeValue(null,
		                                    "cstartdate");
		                            String dateStr2 = xpp.getAttributeValue(null,
		                                    "cendtdate");
		                            // An empty or unparseable date leaves that date unset; the
		                            // error is only printed and the market is still added.
		                            if (!TextUtils.isEmpty(dateStr1)) {
		                                try {
		                                    sMarket.setStartDate(AppConfig.dateTimeFormat
		                                            .parse(dateStr1));
		                                } catch (ParseException e) {
		                                    e.printStackTrace();
		                                }
		                            }
		                            if (!TextUtils.isEmpty(dateStr2)) {
		                                try {
		                                    sMarket.setEndDate(AppConfig.dateTimeFormat
		                                            .parse(dateStr2));
		                                } catch (ParseException e) {
		                                    e.printStackTrace();
		                                }
		                            }
		                            sMarkets.add(sMarket);
		                        }
		                        break;
		                    }
		                    eventType = xpp.next();
		                }
		                Message message = Message.obtain();
		                message.what = 1048581;
		                message.obj = sMarkets;
		                handler.sendMessage(message);
		            }

		            @Override
		            public void onFailure(String errMsg) {
		                Message message = Message.obtain();
		                message.what = 1048576;
		                message.obj = errMsg;
		                handler.sendMessage(message);
		            }
		        });
	}
	
	/**
	 * Replaces markets with the reply's list. An empty reply shows the empty state and leaves the
	 * adapter untouched.
	 */
	public void showMarkets(Message msg) {
		listView.stopRefresh();
		
		markets = (List<SupermarketData>) msg.obj;

		if (markets.size() <= 0) {
			updateEmptyState();
		} else {
			adapter.setSupermarkets(markets);
		}
	}

	/**
	 * Acts only when markets is empty, so an error after a successful load keeps the earlier list
	 * on screen. If a network is available the no-data view is shown, otherwise the network-error
	 * view.
	 */
	private void updateEmptyState() {
		if (markets.isEmpty()) {
		    listView.setVisibility(View.GONE);
			if (Utility.isNetworkAvailable(this)) {
			    netErrorView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			} else {
			    netErrorView.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Created on the main thread with the activity, so view updates posted from the request
	 * callbacks run there. Both outcomes stop the refresh indicator.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1048581:
				showMarkets(msg);
				break;
			case 1048576:
			    listView.stopRefresh();
			    updateEmptyState();
				break;
			}

		};
	};

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.header_right:
		    Intent intent = new Intent();
		    intent.putExtra("FAVORITE_TYPE_KEY", 2);
		    // Passes the favourites screen with FAVORITE_TYPE_KEY 2 to
		    // Utility.startActivityIfLoggedIn instead of starting it directly.
		    Utility.startActivityIfLoggedIn(SupermarketListActivity.this, MyFavourateActivity.class, intent);
			break;
		case R.id.supermarketlist_nodata:
		case R.id.supermarketlist_neterror:
			reload();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		reload();
	}

	@Override
	public void onLoadMore() {
	}
}
