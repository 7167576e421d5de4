/*
 * Builds the rows for shop search results: logo, name, distance, sale type, a discount level, and
 * up to four bank offers in a nested list. Offers are built by pairing the space-separated bank
 * names with the "@"-separated titles by index. When there are at least two offers and the user
 * has saved banks, the user's banks move to the front. setItems and appendItems change the data
 * without notifying, so the caller must call notifyDataSetChanged. Tapping the row or any of its
 * offers opens the detail screen for that shop.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.ShopDetailActivity;
import com.ralbemex.data.BankSaleItemData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.POIResultData;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.ui.InnerListView;
import com.ralbemex.ui.SalePowerView;
import com.ralbemex.ui.SaleTypeView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PoiResultAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<POIResultData> items;
	private DisplayImageOptions imageOptions;

    DecimalFormat df = new DecimalFormat("#.0");
    private ImageView logoView;
    private TextView nameView, distanceView, levelValueView;
    private SalePowerView salePowerView;
    private SaleTypeView saleTypeView;
    private LinearLayout nameTypeLayout;
    private InnerListView bankListView;
    /**
     * showDivider, keyword and highlightEnabled are read in getView, so a change shows on the next
     * redraw.
     */
    private boolean showDivider = true;
    private String keyword = "";
    private boolean highlightEnabled;

    public PoiResultAdapter(Context context) {
        this.context = context;
        items = new ArrayList<POIResultData>();
        // The same placeholder is used while loading, on failure and for an empty URI. RGB_565
        // stores pixels without alpha in two bytes each. Corners are rounded by 4dp converted to
        // pixels.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_default_square_mid)
                .showImageOnFail(R.drawable.loading_default_square_mid)
                .showImageForEmptyUri(R.drawable.loading_default_square_mid)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(Utility.dpToPx
                        (context, 4.0F)))
                .build();
    }

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.poi_result_item, parent, false);
		}
        // These fields only reflect the row bound last. They are reassigned on every call.
        logoView = ViewHolderUtil.findView(convertView, R.id.poilist_item_img);
        nameView = ViewHolderUtil.findView(convertView, R.id.poilist_name);
        distanceView = ViewHolderUtil.findView(convertView, R.id.poilist_distance);
        salePowerView = ViewHolderUtil.findView(convertView, R.id.poilist_salelevel);
        saleTypeView = ViewHolderUtil.findView(convertView, R.id.poilist_saletype);
        nameTypeLayout = ViewHolderUtil.findView(convertView, R.id.poilist_item_name_type_main);
        bankListView = ViewHolderUtil.findView(convertView, R.id.poilist_bksale);
        levelValueView = ViewHolderUtil.findView(convertView, R.id.poilist_salelevel_value);
        View divider = ViewHolderUtil.findView(convertView, R.id.ll_divider);
        divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);

		final POIResultData poi = items.get(position);
		
		String stype = poi.getSaleType();
		saleTypeView.setTypeData(stype);
		nameTypeLayout.postInvalidate();

        Utility.displayImageChecked(context, logoView, poi.getLogo(), R.drawable.loading_default_square_mid, imageOptions);

		nameView.setText(poi.getName());
        String distance = poi.getDistance();
        // The distance is shown only when the GPS city matches. Otherwise the text is cleared,
        // which also wipes a value left in a recycled row.
        if (GpsConfig.getInstance(context).isGpsCityMatched()) {
            distanceView.setText(Utility.formatDistance(distance));
        } else {
            distanceView.setText("");
        }

		// 银行优惠信息：
		ArrayList<BankSaleItemData> mArrayList = new ArrayList<BankSaleItemData>();
		try {
			// A null bank list or title throws here, and the catch below sets an empty nested
			// adapter. For example, banks "A B C" with titles "x@y" give offers A:x and B:y, and C
			// is dropped.
			String bankList = poi.getBankList().trim();
			String[] bankArr = bankList.split(" ");

			String saletitle = poi.getTitle();
			String[] titleArr = saletitle.split("@");

			for (int z = 0, len = Math.min(bankArr.length, titleArr.length); z < len; z++) {
				// Empty tokens from doubled spaces are skipped while the index still advances, so
				// names and titles stay paired by position.
				if (!TextUtils.isEmpty(bankArr[z])) {
					BankSaleItemData mBankSaleItemData = new BankSaleItemData();
					mBankSaleItemData.setBankName(bankArr[z]);
					
					int logo = RalbemexMap.getBankLogoBySimplename(bankArr[z]);
					mBankSaleItemData.setBKLogo(logo);
					
					mBankSaleItemData.setSaleContent(titleArr[z]);
					mArrayList.add(mBankSaleItemData);
				}
			}

            // Saved banks are '#'-separated ids, each mapped to its short name. That short name is
            // then matched against the bank names from the result.
            String fbankStr = AppConfig.getInstance(context).getAtlUserBank();
			if (mArrayList.size() > 1 && !TextUtils.isEmpty(fbankStr)) {
				String[] fbankStrArr = fbankStr.split("#");
				ArrayList<String> fbank = new ArrayList<String>();
                Log.d("POIAdapter", "fbankStr size=" + fbankStr.length());
                for (int z = 0, len = fbankStrArr.length; z < len; z++) {
					fbank.add(RalbemexMap.getBankInfoById(fbankStrArr[z]).getShortName());
				}
                Log.d("POIAdapter", "fbank size=" + fbank.size());
                ArrayList<BankSaleItemData> mArrayList1 = new ArrayList<BankSaleItemData>();
                ArrayList<BankSaleItemData> mArrayList2 = new ArrayList<BankSaleItemData>();

				// Splits the offers into saved and other banks, keeping the order within each
				// group. For example, offers A,B,C with saved bank C become C,A,B.
				for (BankSaleItemData data : mArrayList) {
					if (!TextUtils.isEmpty(data.getBankName())) {
        				if (fbank.contains(data.getBankName())) {
					    	mArrayList1.add(data);
			        	} else {
        					mArrayList2.add(data);
		        		}
		        	}
				}

				mArrayList.clear();
				mArrayList.addAll(mArrayList1);
				mArrayList.addAll(mArrayList2);
			}

            ArrayList<BankSaleItemData> sItems = new ArrayList<BankSaleItemData>();
            sItems.clear();
            // Only the first four offers are shown, after the reordering.
            if (mArrayList.size() > 4) {
                for (int i = 0; i < 4; i++) {
                    sItems.add(mArrayList.get(i));
                }
            } else {
                sItems.addAll(mArrayList);
            }
            // A new nested adapter is built for every bind, with highlighting on and the current
            // keyword.
            BankSaleAdapter2 bkAdapter = new BankSaleAdapter2(context);
            bkAdapter.setHighlight(true, keyword);
            bankListView.setAdapter(bkAdapter);
            bkAdapter.replaceItems(sItems);
            bkAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			Log.w("POIAdapter", "bank offers not shown", e);
			bankListView.setAdapter(new BankSaleAdapter2(context));
		}

		//设置信用卡商圈优惠力度
		int power = 5;
		try {
			power = Integer.valueOf(poi.getSaleLevel());
		} catch (Exception e) {

		}
		power = power < 1 ? 5 : power;

        if (power < 10) {
            levelValueView.setText((power+1) + "分");
        } else {
            levelValueView.setText(power + "分");
        }
        salePowerView.setTypeData(power);

        if (highlightEnabled) {
            Utility.highlightAllMatches(nameView, keyword);
        }

        convertView.setBackgroundResource(R.drawable.list_selector);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openShopDetail(poi);
			}
		});
		
		// Item clicks in the nested list are routed to the same shop detail as the row click.
		bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openShopDetail(poi);
            }
        });
		
		return convertView;
	}

    private void openShopDetail(POIResultData poi) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, ShopDetailActivity.class);
        intent.putExtra("SHOP_LOG", poi.getLogo());
        intent.putExtra("SHOP_ID", poi.getStoreId());
        intent.putExtra("SHOP_NAME", poi.getName());
        // GPS_VALUE is the latitude and longitude joined by a comma.
        intent.putExtra("GPS_VALUE", poi.getLatitude() + "," + poi.getLongitude());
        context.startActivity(intent);
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to newItems do not reach
     * it.
     */
    public void setItems(ArrayList<POIResultData> newItems) {
        this.items.clear();
        this.items.addAll(newItems);
    }

    public void appendItems(ArrayList<POIResultData> newItems) {
        this.items.addAll(newItems);
    }

    public void setShowDivider(boolean isShow) {
        this.showDivider = isShow;
    }

    public void setHighlight(boolean enabled, String keyword) {
        this.highlightEnabled = enabled;
        this.keyword = keyword;
    }

}
