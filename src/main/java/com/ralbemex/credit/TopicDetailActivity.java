/*
 * Shows a topic page: a store list under two header views that carry the topic's banner, title,
 * subtitle, view count and intro. loadData sends the page request with city, topic, location and
 * paging values. Its callback parses the XML reply and posts each result to the handler as a
 * Message: page info, topic header, the collected store rows, or an error. The handler stores the
 * page info in recordCount. It uses that value to choose between replacing and appending rows, and
 * the load-more listener uses it to decide whether a next page exists.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.adapter.PoiResultAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.POIResultData;
import com.ralbemex.data.RecordCount;
import com.ralbemex.data.VoucherData;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.LoadMoreListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TopicDetailActivity extends BaseActivity implements View.OnClickListener{
	private String topicId;
	private LoadMoreListView listView;
	private ImageView bannerImage;
	private TextView titleView,subtitleView,lookNumView,introView;
	private PoiResultAdapter adapter;
	/**
	 * Last page info received, with pn as the current page and tp as the total pages. It stays
	 * null until the first page info message arrives, and while it is null load-more does nothing.
	 */
	private RecordCount recordCount;
	/**
	 * Top bar that is visible before the topic header arrives; the handler hides it once header
	 * data is shown.
	 */
	private View topbarView;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_topicdetail);
		topicId=getIntent().getStringExtra("TOPIC_ID");
		initViews();
		adapter=new PoiResultAdapter(this);
		listView.setAdapter(adapter);
		listView.setLoadMoreListen(new LoadMoreListView.LoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// Asks for the next page only when page info exists and pn is below tp. For
				// example, pn 2 of tp 3 loads page 3, while pn 3 of tp 3 loads nothing.
				if(recordCount!=null&&recordCount.getPn()<recordCount.getTp()){
					loadData(true);
					listView.showFooter();
				}
			}
		});
		listView.onLoadComplete();
		// The handler runs on the main looper, so replies are processed only after onCreate
		// returns and the loading dialog is already showing.
		loadData(false);
		showDefaultLoadingDialog();
	}
	
	private void initViews(){
		listView=(LoadMoreListView)findViewById(R.id.other_shop_list);
		// The header views are inflated without a parent and added in order, so the banner block
		// sits above the intro block.
		View headerview=LayoutInflater.from(this).inflate(R.layout.topicdetail_top, null);
		bannerImage=(ImageView)headerview.findViewById(R.id.voucher_banner_img);
		titleView=(TextView)headerview.findViewById(R.id.voucher_title);
		subtitleView=(TextView)headerview.findViewById(R.id.voucher_subtitle);
		lookNumView=(TextView)headerview.findViewById(R.id.voucher_look);
		View backview=headerview.findViewById(R.id.voucher_top_back);
		backview.setOnClickListener(this);
		backview.setVisibility(View.VISIBLE);
		listView.addHeaderView(headerview);
		View introview=LayoutInflater.from(this).inflate(R.layout.topic_brief_intro, null);
		introView=(TextView)introview.findViewById(R.id.topic_brief_content);
		listView.addHeaderView(introview);
		topbarView=findViewById(R.id.topic_topbar_main);
		findViewById(R.id.topic_back).setOnClickListener(this);
	}
	
	/**
	 * Every value, including pn and a fixed page size ps of 8, is sent in the header map built
	 * from the common params, not as a body or query.
	 */
	private void loadData(final boolean isLoadMore){
		String urlstr=AppConfig.getInstance(this).getTopicInfoUrl();
		HashMap<String, String> headersmap=CommonParams.buildCommonParams(this);
		String pageNo = "1";
		if(isLoadMore){
			// A load-more call without page info returns before any request is made.
			if(recordCount == null){
				return;
			}
			int cpage = recordCount.getPn();
			cpage++;
			// The next page is pn plus one: with pn 2, pageNo becomes "3".
			pageNo = cpage + "";
		}
		String locSpf = "";
		String locCity = GpsConfig.getInstance(this).getCityCode();
		// Coordinates are taken only when isGpsCityMatched returns true; otherwise locSpf stays
		// empty and no coordinates are sent.
		if (GpsConfig.getInstance(this).isGpsCityMatched()) {
			locSpf = GpsConfig.getInstance(this).getGpsCity();
		}

		if (TextUtils.isEmpty(locSpf)) {
			locSpf = "";
		}
		if (TextUtils.isEmpty(locCity)) {
			// The fallback city code "010" is used when no city code is stored.
			locCity = "010";
		}

		headersmap.put("cityId", locCity);
		headersmap.put("topicId", topicId);
		
		if(!TextUtils.isEmpty(locSpf)){
			// The stored value is split on a comma into userLat and userLot; a value with no comma
			// sends neither.
			if(locSpf.contains(",")){
				String[] loc=locSpf.split(",");
				headersmap.put("userLat", loc[0]);
				headersmap.put("userLot", loc[1]);
			}
		}
		
		headersmap.put("pn", pageNo);
		headersmap.put("ps", "8");
		new BaseRequest.Builder().setUrl(urlstr).setHeaders(headersmap).execute(new ResultCallback<XmlHelperData>() {
			
			@Override
			public void onError(Request request, Exception e) {
				Message msg=Message.obtain();
				// onError and onFailure both post code 1048576 with a text, and the handler treats
				// that code as an error.
				msg.what=1048576;
				msg.obj=e.getMessage();
				handler.sendMessage(msg);
			}
			
			@Override
			public void onSuccess(XmlHelperData response)
					throws XmlPullParserException, IOException {
				XmlPullParser pullparser=response.getParser();
				int eventType = pullparser.getEventType();
				ArrayList<POIResultData> poidata=new ArrayList<POIResultData>();
				while (XmlPullParser.END_DOCUMENT != eventType) {
					String tagName = pullparser.getName();
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						// On any parse failure both tpv and pnv end as 0, because pnv is assigned
						// only after tp parses. With tp 0, the pn < tp check blocks load-more.
						if ("pageinfo".equals(tagName)) {
							RecordCount cs = new RecordCount();
							int tpv = 0, pnv = 0;
							try {
								tpv = Integer.valueOf(pullparser.getAttributeValue(null, "tp"));
								pnv = Integer.valueOf(pullparser.getAttributeValue(null, "pn"));
							} catch (Exception e) {
								tpv = 0;
							}
							cs.setTp(tpv);
							cs.setPn(pnv);
							// This message is posted as soon as the tag is read, before the row
							// list that is sent at document end. The handler therefore has
							// recordCount set when it decides whether to replace or append.
							Message rmesget = handler.obtainMessage();
							rmesget.what = 1048577;
							rmesget.obj = cs;
							handler.sendMessage(rmesget);
						}if("rows".equals(tagName)){
							VoucherData voucher=new VoucherData();
							voucher.setTitle(pullparser.getAttributeValue(null, "ctitle"));
							voucher.setSubTitle(pullparser.getAttributeValue(null, "csubtitle"));
							voucher.setImage(pullparser.getAttributeValue(null, "cpicurl"));
							voucher.setId(pullparser.getAttributeValue(null, "itopicid"));
							voucher.setLookNum(pullparser.getAttributeValue(null, "iclickcount"));
							voucher.setIntro(pullparser.getAttributeValue(null, "ccontent"));
							Message strMsg = Message.obtain();
							strMsg.obj=voucher;
							strMsg.what = 1048587;
							handler.sendMessage(strMsg);
						} else if("row".equals(tagName)){
							POIResultData item=new POIResultData();
							item.setStoreId(pullparser.getAttributeValue(null, "istoreid"));
							item.setName(pullparser.getAttributeValue(null, "cname"));
							item.setLogo(pullparser.getAttributeValue(null, "clogo"));
							item.setDistance(pullparser.getAttributeValue(null, "distance"));
							item.setBankList(pullparser.getAttributeValue(null, "bankids"));
							item.setTitle(pullparser.getAttributeValue(null, "cheaptitle"));
							item.setSaleType(pullparser.getAttributeValue(null, "ccheaptype"));
							item.setSaleLevel(pullparser.getAttributeValue(null, "salelevel"));
							poidata.add(item);
						}
						break;
					case XmlPullParser.END_TAG:
					}
					eventType = pullparser.next();
				}
				
				// The list is posted even when it is empty; the handler decides what an empty list
				// means.
				Message msg=Message.obtain();
				msg.obj=poidata;
				msg.what=1048585;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(String errorMsg) {
				Message msg=Message.obtain();
				msg.what=1048576;
				msg.obj=errorMsg;
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Created as a field on the main thread, so every view update from the callbacks runs on the
	 * main looper.
	 */
	private Handler handler=new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The header message closes the loading dialog, and so does an error. It also hides the
			// top bar and shows the list.
			case 1048587:
				dismissLoadingDialog();
				VoucherData voucherdata=(VoucherData)msg.obj;
				if(voucherdata!=null){
					topbarView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					Utility.displayImageChecked(TopicDetailActivity.this, bannerImage, voucherdata.getImage(), R.drawable.loading_defaul_rect_big, null);
					titleView.setText(voucherdata.getTitle());
					subtitleView.setText(voucherdata.getSubTitle());
					lookNumView.setText(voucherdata.getLookNum());
					introView.setText(voucherdata.getIntro());
				}
				break;
			case 1048577:
				recordCount=(RecordCount)msg.obj;
				break;
			case 1048585:
				ArrayList<POIResultData> poidata=(ArrayList<POIResultData>)msg.obj;
				// Any page other than 1 is appended. The first page, or a reply without page info,
				// replaces the items. An empty first page returns early, skipping onLoadComplete
				// and notify and leaving the list as it was.
				if (null != recordCount && recordCount.getPn() != 1) {
					adapter.appendItems(poidata);
				} else {
					if (null == poidata||poidata.size()<1) {
						return;
					}
					listView.setVisibility(View.VISIBLE);
					adapter.setItems(poidata);
				}
				listView.onLoadComplete();
				adapter.notifyDataSetChanged();
				break;
			case 1048576:
				// Errors close the dialog, end the load-more state and show the received text in a
				// toast.
				dismissLoadingDialog();
				listView.onLoadComplete();
				showToast("出问题啦:"+ msg.obj);
				break;
			default:
				break;
			}
		}
		
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This case falls through to topic_back, so both back views finish the activity.
		case R.id.voucher_top_back:
			
		case R.id.topic_back:
			finish();
			break;

		default:
			break;
		}
	}
}
