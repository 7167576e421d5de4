/*
 * Shows the detail screen of one points-exchange item. onCreate reads an item id and an optional
 * FontaData from the Intent, builds the views, then calls reload, which requests the item's XML
 * detail with the id as the icommid header. The response is parsed into a new FontaData and posted
 * to the handler, which fills the text views, lists, banner pager, dots and share text. Two
 * FontaData fields share state: fontaData is the item passed in, or the parsed one when none was
 * passed, and detailData is the last parsed result. A failed request with no loaded detail shows a
 * no-data or network-error view, and tapping either view runs reload again.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.adapter.ImagePagerAdapter;
import com.ralbemex.adapter.TextItemAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ExchangeTypeData;
import com.ralbemex.data.FontaData;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.InnerListView;
import com.ralbemex.ui.NewLooperPager;
import com.ralbemex.ui.NewScrollView;
import com.ralbemex.ui.ScrollViewContainer;
import com.ralbemex.ui.ViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FontaDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Left gap in dp between banner dots; setupBannerDots converts it to pixels, so at density 3
     * it becomes 15 px.
     */
    final int dotPaddingDp = 5;
	/**
	 * Item id sent as the icommid header of every detail request.
	 */
	private String fontaId = "";
	private NewScrollView topScrollView;
	private ScrollViewContainer container;
	private View headerView;
	private View headerLayout;
	private int screenWidth;
	private ImageView backButton;
	private TextView rightButton;
	private TextView titleView;
	private TextView contentView;
	private TextView moneyView;
	private TextView firstTypeView;
	private TextView secondTypeView;
	private ImageView detailImageView;
	private InnerListView exchangeListView;
	private InnerListView describeListView;
	private TextItemAdapter exchangeAdapter;
	private TextItemAdapter describeAdapter;
	/**
	 * Item from the Intent extra; stays null when the caller sends none, until handleDetailResult
	 * fills it from the response.
	 */
	private FontaData fontaData;
	private ProgressDialog progressDialog;
	private TextView pullTipView;
	private TextView headerTitleView;
	private String shareText = "";
	/**
	 * Picture for the share dialog, set by the background download in handleDetailResult; it may
	 * still be null when the share button is tapped.
	 */
	private Bitmap shareBitmap;
	private View priceView;
	private DisplayImageOptions imageOptions;
	private NewLooperPager bannerPager;
	LinearLayout dotsLayout;
	private ImagePagerAdapter bannerAdapter;
	/**
	 * Last parsed response; showEmptyOrError and the picture loader both test it against null.
	 */
	private FontaData detailData;
	
	private View noDataView,netErrorView;
	private TextView noDataHint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fonta_detail);
		AVAnalytics.onEvent(FontaDetailActivity.this, "积分商城", "积分商品详情");

		// Options shared by the banner-free image loads: the same square placeholder is used while
		// loading, on failure and for an empty URI, with memory and disk caching and RGB_565
		// bitmaps.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_defaul_square_big)
				.showImageOnFail(R.drawable.loading_defaul_square_big)
				.showImageForEmptyUri(R.drawable.loading_defaul_square_big)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// Either extra may be missing; getStringExtra then returns null and fontaData stays null.
		fontaId = getIntent().getStringExtra("fontaId");
		fontaData = (FontaData) getIntent().getSerializableExtra("fontaData");
		
		// The thumbnail download needs the network, so it runs on its own thread and stores the
		// bitmap on the passed-in item.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (fontaData != null && !TextUtils.isEmpty(fontaData.getPicUrl())) {
					Bitmap shareThumbBitmap = Utility.downloadAndDecodeBitmap(FontaDetailActivity.this, System.currentTimeMillis() + "", fontaData.getPicUrl());
					fontaData.setBitmap(shareThumbBitmap);
				}
			}
		}).start();
		
		initViews();
		
		
		// The request starts before the header is sized; the views it fills already exist because
		// initViews ran first.
		reload();
		
		WindowManager wm=(WindowManager)getSystemService(WINDOW_SERVICE);
		screenWidth=wm.getDefaultDisplay().getWidth();
		// Gives the header a height equal to the screen width, so it is a square whatever the
		// image sizes.
		LinearLayout.LayoutParams hlp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
		headerView.setLayoutParams(hlp);
	}

	public void initViews() {
		bannerPager = (NewLooperPager) findViewById(R.id.pointslife_banner_pagger);
        dotsLayout = (LinearLayout) findViewById(R.id.pointslife_banner_dots);
        bannerAdapter = new ImagePagerAdapter(FontaDetailActivity.this);
        bannerPager.setAdapter(bannerAdapter);
		container = (ScrollViewContainer) findViewById(R.id.fonta_detail_container);
		topScrollView = (NewScrollView) findViewById(R.id.fonta_detail_topview);
		headerView=findViewById(R.id.fonta_detail_header);
		titleView = (TextView) findViewById(R.id.fonta_title);
		contentView = (TextView) findViewById(R.id.fonta_content);
		moneyView = (TextView) findViewById(R.id.fonta_money);
		priceView = findViewById(R.id.price);
		firstTypeView = (TextView) findViewById(R.id.fonta_list_content2);
		secondTypeView = (TextView) findViewById(R.id.fonta_list_content3);
		exchangeListView = (InnerListView) findViewById(R.id.fonta_detail_exchange_list);
		describeListView = (InnerListView) findViewById(R.id.fonta_detail_describe_list);
		pullTipView = (TextView) findViewById(R.id.pull_tip);
		
		headerLayout=findViewById(R.id.header);
		backButton=(ImageView)findViewById(R.id.header_back);
		rightButton=(TextView)findViewById(R.id.header_right);
		// The share button is shown only when Utility.isCreditApp is true for this context.
		if (Utility.isCreditApp(this)) {
			rightButton.setVisibility(View.VISIBLE);
		} else {
			rightButton.setVisibility(View.GONE);
		}
		rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.fx_icon),null);
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		headerTitleView = (TextView) findViewById(R.id.header_title);
		detailImageView = (ImageView) findViewById(R.id.fonta_detail_img);
		findViewById(R.id.exchange_now_btn).setOnClickListener(this);
	
		noDataView=findViewById(R.id.opencardlist_nodata);
		noDataHint=(TextView)noDataView.findViewById(R.id.nodata_hint);
		noDataHint.setText("没有查到数据");
		netErrorView=findViewById(R.id.opencardlist_neterror);
		noDataView.setOnClickListener(this);
		netErrorView.setOnClickListener(this);
		
		exchangeAdapter = new TextItemAdapter(FontaDetailActivity.this);
		describeAdapter = new TextItemAdapter(FontaDetailActivity.this);
		
		exchangeListView.setAdapter(exchangeAdapter);
		describeListView.setAdapter(describeAdapter);
		
		// Load the commodity picture when the lower part of the container is opened
		container.setOnLoadPictureListener(new ScrollViewContainer.OnLoadPictureListener() {
			@Override
			public void onLoadPicture() {
				if (detailData != null) {
					ImageLoader.getInstance().displayImage(detailData.getCommoditypic(), detailImageView, imageOptions, new ImageLoadingListener() {
		                @Override
		                public void onLoadingStarted(String imageUri, View view) {
		                }

		                @Override
		                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		                }

		                @Override
		                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		                	// -2 is ViewGroup.LayoutParams.WRAP_CONTENT, kept when no bitmap
		                	// arrives.
		                	int imagePagerHeight = -2;
		                	if (loadedImage != null) {
								// Scales the height to keep the image's aspect ratio at the view's
								// width: a 540×800 image in a 1080 px wide view gets 1080/540×800
								// = 1600 px.
								imagePagerHeight = (int) (((float)detailImageView
										.getWidth() / (float)loadedImage.getWidth())
										* loadedImage.getHeight());
							}
							
							detailImageView.setLayoutParams(new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									imagePagerHeight));
		                }

		                @Override
		                public void onLoadingCancelled(String imageUri, View view) {
		                }
		            });
				}
			}
		});
	}

	/**
	 * Shows the content again and hides both error views before each request, so a retry starts
	 * from the normal layout.
	 */
	public void reload(){
		container.setVisibility(View.VISIBLE);
		noDataView.setVisibility(View.GONE);
		netErrorView.setVisibility(View.GONE);
		requestDetail();
	}
	
	
	
	/**
	 * A new loading dialog is made per request; the handler dismisses it on any result message.
	 */
	private void requestDetail(){
		progressDialog = Utility.createDefaultLoadingDialog(FontaDetailActivity.this);
		
		String url = AppConfig.getInstance(FontaDetailActivity.this).getJfDetailUrl();
		HashMap<String,String> headers = CommonParams.buildCommonParams(FontaDetailActivity.this);
		headers.put("icommid", fontaId);
		
		new BaseRequest.Builder()
			.setUrl(url)
			.setHeaders(headers)
			.execute(new ResultCallback<XmlHelperData>() {
				@Override
				public void onError(Request request, Exception e) {
					// A thrown error and a server failure both send the failure code, so the
					// handler treats them alike.
					handler.sendEmptyMessage(1048576); // request failed
				}
				@Override
				public void onSuccess(XmlHelperData xmlData) throws XmlPullParserException, IOException {
					XmlPullParser parser = xmlData.getParser();
					int eventType = parser.getEventType();
					// A fresh local FontaData, separate from the fontaData field, carries the
					// parsed result to the handler.
					FontaData fontaData = new FontaData();
					List<String> picList = new ArrayList<String>();
					// Walks every event until the end of the document, but only START_TAG events
					// are handled; other events fall through to parser.next().
					while (XmlPullParser.END_DOCUMENT != eventType) {
						String tagName = parser.getName();
						switch (eventType) {
						case XmlPullParser.START_TAG:
							// The fontadetail element carries all scalar fields as attributes; a
							// missing attribute gives null, which the setters receive unchanged.
							if ("fontadetail".equals(tagName)) {
								fontaData.setFontaId(parser.getAttributeValue(null, "icommid"));
								fontaData.setExchangeUrl(parser.getAttributeValue(null, "cfetchurl"));
								fontaData.setTitle(parser.getAttributeValue(null, "cname"));
								fontaData.setContent(parser.getAttributeValue(null, "ctitle"));
								fontaData.setCommoditypic(parser.getAttributeValue(null, "commoditypic"));
								fontaData.setMoney(parser.getAttributeValue(null, "money"));
								fontaData.setPoints(parser.getAttributeValue(null, "points"));
								fontaData.setBankName(parser.getAttributeValue(null, "bankname"));
								
								String exchangeTypeStr = parser.getAttributeValue(null, "exchangetype");
								if (!TextUtils.isEmpty(exchangeTypeStr)) {
									// Splits on a literal pipe and drops empty pieces, so "A||B"
									// yields A and B.
									String[] exchangeTypeArray = exchangeTypeStr.split("\\|");
									if (exchangeTypeArray != null && exchangeTypeArray.length > 0) {
										List<String> ecTypeList = new ArrayList<String>();
										for (int i = 0; i < exchangeTypeArray.length; i++) {
											if (!TextUtils.isEmpty(exchangeTypeArray[i])) {
												ecTypeList.add(exchangeTypeArray[i]);
											}
										}
										fontaData.setDetailEcTypeList(ecTypeList);
									}
								}
								
								String commodityDesc = parser.getAttributeValue(null, "commoditydesc");
								// The same pipe split as above, applied to the description lines
								// shown in describeAdapter.
								if (!TextUtils.isEmpty(commodityDesc) && !"".equals(commodityDesc)) {
									String[] commodityDescArray = commodityDesc.split("\\|");
									if (commodityDescArray != null && commodityDescArray.length > 0) {
										List<String> commodityDescList = new ArrayList<String>();
										for (int i = 0; i < commodityDescArray.length; i++) {
											if (!TextUtils.isEmpty(commodityDescArray[i])) {
												commodityDescList.add(commodityDescArray[i]);
											}
										}
										fontaData.setCommodityDescList(commodityDescList);
									}
								}
							} else if ("detailpic".equals(tagName)) {
								// detailpic elements are collected in document order and become
								// the banner image URLs.
								picList.add(parser.getAttributeValue(null, "src"));
							}
							break;
						}
						eventType = parser.next();
					}
					
					// Set even when no detailpic element appeared, so the list is never null on a
					// successful parse.
					fontaData.setDetailPicList(picList);
					
					Message msg = Message.obtain();
					msg.what = 1048581; // request succeeded
					msg.obj = fontaData;
					handler.sendMessage(msg);
				}
				@Override
				public void onFailure(String errorMsg) {
					Message msg = Message.obtain();
					msg.what = 1048576; // request failed
					msg.obj = errorMsg;
					handler.sendMessage(msg);
				}
			});
	}

	/**
	 * Every callback posts here, so the dialog dismissal and all view updates run in this handler.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(progressDialog!=null)
				progressDialog.dismiss();
			switch (msg.what) {
			case 1048581:
				handleDetailResult(msg);
				break;
			case 1048576:
				showEmptyOrError();
				break;
			}

		};
	};

	public void handleDetailResult(Message msg) {
		// A failure message carrying an error string never reaches this method; only the success
		// code does.
		detailData = (FontaData) msg.obj;
		if (detailData == null) {
			showEmptyOrError();
			return;
		}
		titleView.setText(detailData.getTitle());
		contentView.setText(detailData.getContent());
		if(TextUtils.isEmpty(detailData.getContent())){
			contentView.setVisibility(View.GONE);
		}
		
		// With no item from the Intent, the parsed item is adopted and its exchange types come
		// from points split on the pipe; empty pieces are kept here, so "100|200" gives two types.
		if (fontaData == null) {
			fontaData = detailData;
			if(!TextUtils.isEmpty(detailData.getPoints())){
				String[] pointsArray = detailData.getPoints().split("\\|");
				if (pointsArray != null && pointsArray.length > 0) {
					List<ExchangeTypeData> exchangeTypeList = new ArrayList<ExchangeTypeData>();
					for (int i = 0; i < pointsArray.length; i++) {
						ExchangeTypeData exchangeTypeData = new ExchangeTypeData();
						exchangeTypeData.setExchangetype(pointsArray[i]);
						exchangeTypeList.add(exchangeTypeData);
					}
					fontaData.setExchangeTypeList(exchangeTypeList);
				}
			}
			
		}

		// Only the first two exchange types are shown; a list of one hides the second view, and an
		// empty or null list hides both.
		if (fontaData != null) {
			if (fontaData.getExchangeTypeList() != null
					&& fontaData.getExchangeTypeList().size() > 0) {
				ExchangeTypeData typeOne = fontaData.getExchangeTypeList().get(0);
				firstTypeView.setText(typeOne.getExchangetype());
				firstTypeView.setVisibility(View.VISIBLE);
			} else {
				firstTypeView.setVisibility(View.GONE);
			}

			if (fontaData.getExchangeTypeList() != null
					&& fontaData.getExchangeTypeList().size() > 1) {
				ExchangeTypeData typeTwo = fontaData.getExchangeTypeList().get(1);
				secondTypeView.setText(typeTwo.getExchangetype());
				secondTypeView.setVisibility(View.VISIBLE);
			} else {
				secondTypeView.setVisibility(View.GONE);
			}
			
			
			// The price row shows only when the item has an original price.
			if(!TextUtils.isEmpty(fontaData.getOriginalPrice())){
				moneyView.setText(fontaData.getOriginalPrice());
				priceView.setVisibility(View.VISIBLE);
			} else {
				priceView.setVisibility(View.GONE);
			}
		}

		headerTitleView.setText(detailData.getTitle());

		List<String> ecTypes = detailData.getDetailEcTypeList();
		// The adapter is replaced only when there are types, so an empty list leaves whatever it
		// held before.
		if (ecTypes != null && ecTypes.size() > 0) {
			List<String> exchangeTypeList = new ArrayList<String>();
			for (String string : ecTypes) {
				exchangeTypeList.add(string);
			}
			exchangeAdapter.replaceItems(exchangeTypeList);
		}
		
		StringBuilder eboder = new StringBuilder();
		if (fontaData != null && fontaData.getExchangeTypeList() != null) {
			for (int i = 0; i < fontaData.getExchangeTypeList().size(); i++) {
				eboder.append(fontaData.getExchangeTypeList().get(i)+"-");
			}
		}
		
		// Example: title "T", bank "B" and points "100|200" give the share text "T\nB:100|200";
		// without a bank name the prefix is dropped.
		String bankName = TextUtils.isEmpty(detailData.getBankName()) ? "" : detailData.getBankName() + ":";
		shareText = detailData.getTitle() + "\n" + bankName + detailData.getPoints();

		List<String> detailList = detailData.getCommodityDescList();
		if (detailList != null && detailList.size() > 0) {
			describeAdapter.replaceItems(detailList);
		}

		List<String> mImageList = detailData.getDetailPicList();//下载图片列表

		// With no pictures, one empty URL is used, so the pager still has one page showing the
		// empty-URI placeholder.
		if (mImageList == null || mImageList.size() <= 0) {
			mImageList = new ArrayList<String>();
			mImageList.add("");
		}
		bannerAdapter.setUrls(mImageList);
        // The adapter is set again after its URLs change, so the pager rebuilds with the new page
        // count.
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.setLoop(true);
        setupBannerDots(mImageList);
        
        // Without a commodity picture the lower part cannot be pulled open, so the picture loader
        // is never triggered.
        if(TextUtils.isEmpty(detailData.getCommoditypic())){
        	container.setCrossAble(false);//如果详情图片没有的话就设置为不可下拉
        	pullTipView.setText("没有更多内容了");
        }
        
		
		// Fills the share title and first picture URL on fontaData, creating it if needed, then
		// downloads the share bitmap off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (fontaData == null) {
					fontaData = new FontaData();
				}
				fontaData.setTitle(detailData.getTitle());
				if (Utility.isNonEmpty(detailData.getDetailPicList())) {
					fontaData.setPicUrl(detailData.getDetailPicList().get(0));
				}
				if (fontaData != null && !TextUtils.isEmpty(fontaData.getPicUrl())) {
					shareBitmap = Utility.downloadAndDecodeBitmap(FontaDetailActivity.this, System.currentTimeMillis() + "", fontaData.getPicUrl());
				}
			}
		}).start();
	}

	/**
	 * Does nothing once a detail has loaded, so a failed retry keeps the shown content; otherwise
	 * network availability selects the no-data view or the network-error view.
	 */
	private void showEmptyOrError(){
		if(detailData==null){//无数据的情况下
			container.setVisibility(View.GONE);
			if(Utility.isNetworkAvailable(FontaDetailActivity.this)){//有网络的情况下
				netErrorView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			}else{
				netErrorView.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.opencardlist_nodata:
		case R.id.opencardlist_neterror:
			reload();
			break;
		case R.id.header_back:
			finish();
			break;
		case R.id.header_right:
			if(shareBitmap == null) {
			}
			// Uses the current shareText and shareBitmap; before a response they are the empty
			// text and null.
			Utility.showShareDialog(Utility.SHARE_TYPE_FIFTH, FontaDetailActivity.this, "积分当钱花，消费不心疼", shareText, "http://www.creditapp.example", shareBitmap);
			break;
		case R.id.exchange_now_btn:
			AVAnalytics.onEvent(FontaDetailActivity.this, "积分商城", "点击积分兑换");
			// Opens ExchangeEntranceActivity only when the parsed detail has an exchange URL;
			// otherwise a toast is shown.
			if (detailData != null && !TextUtils.isEmpty(detailData.getExchangeUrl())) {
				Intent intent=new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(FontaDetailActivity.this, ExchangeEntranceActivity.class);
				intent.putExtra("exchangeUrl", detailData.getExchangeUrl());
				startActivity(intent);
			} else {
				showToast("没有兑换地址");
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds one dot per banner URL, the first in the selected drawable, and the rest padded on
	 * the left by the dp gap.
	 */
	private void setupBannerDots(List<String> bannerList) {
		if (bannerList != null) {
			ImageView dot;
            float density = getResources().getDisplayMetrics().density;
            int scaleDotPadding = (int) (density * dotPaddingDp);
            dotsLayout.removeAllViews();
            for (int i = 0; i < bannerList.size(); i++) {
                dot = new ImageView(FontaDetailActivity.this);
                if (i == 0) {
                    dot.setImageResource(R.drawable.guide_pot_sel_gray);
                    dot.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    dot.setImageResource(R.drawable.guide_pot_nor_gray);
                    dot.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    dot.setPadding(scaleDotPadding, 0, 0, 0);
                }
                dotsLayout.addView(dot);
            }
            // A single dot is hidden, which covers the one-page placeholder banner.
            if (dotsLayout.getChildCount() <= 1) {
                dotsLayout.setVisibility(View.GONE);
            } else {
                dotsLayout.setVisibility(View.VISIBLE);
            }
            // The listener is added only with more than one page, since one page never changes
            // selection.
            if (bannerAdapter.getCount() > 1) {
            	bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                    	// The looping pager may report positions beyond the page count, so the
                    	// modulo maps them back: with 3 pages, position 7 selects dot 1.
                    	int mposition = position % bannerAdapter.getCount();
                    	for(int i = 0; i < dotsLayout.getChildCount(); i++) {
            				ImageView markView = (ImageView)dotsLayout.getChildAt(i);
            				if(i == mposition) {
            					markView.setImageResource(R.drawable.guide_pot_sel_gray);
            				} else {
            					markView.setImageResource(R.drawable.guide_pot_nor_gray);
            				}
            			}
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }
                });
            }
		}
	}

}
