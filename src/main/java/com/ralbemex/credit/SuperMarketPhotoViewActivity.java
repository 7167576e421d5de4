/*
 * Shows one supermarket's promotional posters, one page per poster, switched by date-range tabs.
 * onCreate reads the SupermarketData passed in the intent, binds the views and sends a poster
 * request. The network callback parses the XML reply into a SupermarketData and posts it to the
 * main-thread handler. The handler either builds the pages at once or, if the activity is stopped,
 * keeps the message until onResume. showPosterPages creates a FragmentPhotoView per poster and
 * shows the first, and choosing a tab swaps in the fragment at that index.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.adapter.SupermarketAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.PosterImageInfo;
import com.ralbemex.data.SupermarketData;
import com.ralbemex.data.SupermarketPoster;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.AlertDialogHelper;
import com.ralbemex.ui.CaiyiSwitchTitle;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 超市信息界面
 */
public class SuperMarketPhotoViewActivity extends BaseActivity implements View.OnClickListener {
        
	/**
	 * Market passed in by the caller under the "supermarketData" extra; its logo is later
	 * overwritten from the poster reply, and it is handed to every poster fragment.
	 */
	private SupermarketData supermarketData;
	/**
	 * Posters from the latest reply; handlePosterData replaces the whole list and showPosterPages
	 * reads it.
	 */
	private List<SupermarketPoster> posters;
	/**
	 * Kept parallel to dateRanges: selecting tab i shows posterFragments.get(i).
	 */
	private List<FragmentPhotoView> posterFragments;
	/**
	 * Tab labels, one per poster in the same order as posters, each formatted as start-end.
	 */
	private List<String> dateRanges = new ArrayList<String>();

	private LinearLayout contentLayout;
	private CaiyiSwitchTitle switchTitle;
	
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supermarket);
		AVAnalytics.onEvent(this, "进入超市促销详情页");
		
		supermarketData = new SupermarketData();
		posters = new ArrayList<SupermarketPoster>();
		Intent intent = getIntent();
		supermarketData = (SupermarketData) intent.getSerializableExtra("supermarketData");
		
		initViews();
		requestPosters();
		
		// The handler dismisses this dialog on any message if it has been created.
		progressDialog = Utility.createDefaultLoadingDialog(this);
		// The warning appears only when Wi-Fi is not connected; the request is already sent, so
		// "取消浏览" simply finishes the activity.
		if(!Utility.isWifiConnected(this)){
			showTrafficWarning();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		stopped2=false;
		// A poster reply that arrived while stopped is handled now; the field is cleared first so
		// that reply is processed only once.
		if (pendingPosterMsg != null) {
			Message pending = pendingPosterMsg;
			pendingPosterMsg = null;
			handlePosterData(pending);
		}
	}

	/**
	 * Copy of a poster reply received while stopped2 was true; only one is kept, and a later one
	 * replaces it.
	 */
	private Message pendingPosterMsg;
	
	/**
	 * Cleared again in onResume; a poster reply arriving while stopped is kept and its pages are
	 * built on resume.
	 */
	private boolean stopped2=false;
	@Override
	protected void onStop() {
		super.onStop();
		// Set so the handler does not build poster pages, which commit a fragment transaction,
		// while the activity is stopped.
		stopped2=true;
	}

	/**
	 * Created on the first call and then reused, so the builder's buttons are bound only at that
	 * first creation and later calls just show it again if hidden.
	 */
	private AlertDialogHelper warningDialog;
	private void showTrafficWarning() {
		AlertDialogHelper.Builder builder = new AlertDialogHelper.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("超市促销图片会使用一定流量,建议您切换到wifi环境下使用!");
		builder.setPositiveButton("流量充足", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消浏览", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		
		if (warningDialog == null) {
			warningDialog = builder.create();
			warningDialog.setCanceledOnTouchOutside(true);
		}
		if (!warningDialog.isShowing()) {
			warningDialog.show();
		}
		
	}

	/**
	 * Requests the posters of supermarketData's market in the current GPS city, sending the common
	 * params plus imarketid and icityid as headers. Every outcome reaches the UI through handler:
	 * a parsed SupermarketData under 1048581, or an error text under 1048576 from both onError and
	 * onFailure.
	 */
	private void requestPosters() {
		String cityCode = GpsConfig.getInstance(this).getCityCode();
		String url = AppConfig.getInstance(this).getCheapListUrl();
		HashMap<String, String> params = CommonParams.buildCommonParams(this);
		params.put("imarketid", supermarketData.getSupermarketId());
		params.put("icityid", cityCode);
		new BaseRequest.Builder()
		    .setUrl(url)
		    .setHeaders(params)
		    .execute(new ResultCallback<XmlHelperData>() {
		        
		        @Override
		        public void onError(Request request, Exception e) {
		            Message message = Message.obtain();
		            message.what = 1048576;
		            message.obj = e.getMessage();
		            handler.sendMessage(message);
		        }
		        
		        @Override
		        public void onSuccess(XmlHelperData response) throws XmlPullParserException, IOException {
		            // Walks parser events until END_DOCUMENT and acts only on start tags; all
		            // other events just advance.
		            XmlPullParser xpp = response.getParser();
		            int eventType = xpp.getEventType();    
		            
		            SupermarketData supermarket = new SupermarketData();
		            List<SupermarketPoster> posters = new ArrayList<SupermarketPoster>(); 
		            List<PosterImageInfo> imageInfos = null;
		            while (XmlPullParser.END_DOCUMENT != eventType) {
		                String tagName = xpp.getName();
		                switch (eventType) {
		                case XmlPullParser.START_TAG:
		                    // Each Cheap tag opens a new poster with a fresh image list, and the
		                    // img tags that follow are appended to the list of the most recent
		                    // Cheap.
		                    if("Cheap".equals(tagName)){
		                        SupermarketPoster poster = new SupermarketPoster();
		                        imageInfos = new ArrayList<PosterImageInfo>();
		                        poster.setImageInfoList(imageInfos);
		                        poster.setPosterId(xpp.getAttributeValue(null, "icheapid"));
		                        
		                        String dateStr1 = xpp.getAttributeValue(null, "cstartdate");
		                        String dateStr2 = xpp.getAttributeValue(null, "cendtdate");
		                        // An empty or unparseable date leaves that date unset; the parse
		                        // error is only printed and the poster is still added.
		                        if (!TextUtils.isEmpty(dateStr1)) {
		                            try {
		                                poster.setStartDate(AppConfig.dateTimeFormat.parse(dateStr1));
		                            } catch (ParseException e) {
		                                e.printStackTrace();
		                            }
		                        }
		                        if (!TextUtils.isEmpty(dateStr2)) {
		                            try {
		                                poster.setEndDate(AppConfig.dateTimeFormat.parse(dateStr2));
		                            } catch (ParseException e) {
		                                e.printStackTrace();
		                            }
		                        }
		                        posters.add(poster);
		                    } else if ("img".equals(tagName)) {
		                        PosterImageInfo imageInfo = new PosterImageInfo();
		                        imageInfo.setPosterId(xpp.getAttributeValue(null, "icheapid"));
		                        imageInfo.setImgId(xpp.getAttributeValue(null, "imgid"));
		                        imageInfo.setImgUrl(xpp.getAttributeValue(null, "cimgurl"));
		                        imageInfos.add(imageInfo);
		                    } else if ("MarketItem".equals(tagName)) {
		                        String logo = xpp.getAttributeValue(null, "clogolist");
		                        supermarket.setLogoUrl(logo);
		                    }
		                    
		                    break;
		                }
		                eventType = xpp.next();
		            }
		            
		            // The built market is posted to handler so the pages are created on the main
		            // thread rather than in the callback.
		            supermarket.setPosterList(posters);
                    Message message = Message.obtain();
                    message.what = 1048581;
                    message.obj = supermarket;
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
	 * Copies only the reply's logo into supermarketData before the pages are built, so every
	 * fragment's arguments carry it. posters becomes the reply's list, and a null or empty list
	 * builds no pages.
	 */
	public void handlePosterData(Message msg) {
		SupermarketData sData=(SupermarketData) msg.obj;
		supermarketData.setLogoUrl(sData.getLogoUrl());
		
		posters = sData.getPosterList();

        if(posters!=null&&posters.size()>0){
            showPosterPages();
        }
	}
	
	/**
	 * Created on the main thread along with the activity, so messages from the request callbacks
	 * are handled there. Every message first dismisses the progress dialog.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {

            if (progressDialog != null)
                progressDialog.dismiss();
			switch (msg.what) {
			case 1048581:
			    if (!stopped2) {
			        handlePosterData(msg);
			    } else {
			        // The incoming message is recycled once handleMessage returns, so a copy is
			        // kept instead of the message itself.
			        pendingPosterMsg = Message.obtain(msg);
			    }
				break;
			case 1048576:
				handleError(msg);
				break;
			}
		}
	};
	
	private void handleError(Message msg) {
	}


	/**
	 * Builds one FragmentPhotoView per poster, each given that poster and supermarketData as
	 * arguments, plus one tab label per poster. posters must be non-empty, as handlePosterData
	 * checks, because get(0) is shown first.
	 */
	private void showPosterPages() {
		posterFragments = new ArrayList<FragmentPhotoView>();
		for (SupermarketPoster poster : posters) {
		    FragmentPhotoView fragment = new FragmentPhotoView();
		    Bundle args = new Bundle();
		    args.putSerializable("supermarketPoster", poster);
		    args.putSerializable("supermarketData", supermarketData);
		    fragment.setArguments(args);
		    posterFragments.add(fragment);
		    // Uses SupermarketAdapter.dateFormat, and a missing date leaves its side blank, so a
		    // poster with only an end date gets "-" followed by the formatted end date.
		    dateRanges.add((poster.getStartDate() == null ? "" : SupermarketAdapter.dateFormat.format(poster.getStartDate())) + "-" 
		    +(poster.getEndDate() == null ? "" : SupermarketAdapter.dateFormat.format(poster.getEndDate())));
		}
		FragmentManager fragmentManager = getSupportFragmentManager();  
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.supermarket_content, posterFragments.get(0));  
		transaction.commit();
		// A tab's index is the poster's position in posters, which matches its index in
		// posterFragments.
		switchTitle.bindTitles(dateRanges, new CaiyiSwitchTitle.OnTabSelectListener() {
			
			@Override
			public void onTabSelected(int index) {
				FragmentManager fragmentManager = getSupportFragmentManager();  
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.replace(R.id.supermarket_content, posterFragments.get(index));  
				transaction.commit();
			}
		});
	}

	/**
	 * Must run before showPosterPages, which uses switchTitle.
	 */
	public void initViews() {
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.header_right).setOnClickListener(this);
		switchTitle = (CaiyiSwitchTitle) findViewById(R.id.switchtitle);
		contentLayout =(LinearLayout) findViewById(R.id.supermarket_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		// Opens a nearby-places search with the market name as keyWord.
		case R.id.header_right:
		    Intent intent = new Intent(this, PoiAroundSearchActivity.class);
		    intent.putExtra("keyWord", supermarketData.getSupermarketName());
		    startActivity(intent);
			break;
		}
	}
}
