/*
 * Lists shop addresses, each with a call control. Tapping an address opens a map screen at the
 * shop's coordinates, and tapping call dials the shop's number. setShops replaces the backing
 * list's contents and appendShops adds to them. getView reads the entry at each position and binds
 * listeners that capture it.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.LBSMapActivity;
import com.ralbemex.data.ShopInfoData;
import com.ralbemex.util.Utility;

import java.util.ArrayList;

public class OtherShopAdapter extends BaseAdapter {
    private ArrayList<ShopInfoData> shopList;
    private Context context;

    public OtherShopAdapter(Context context) {
        this.context = context;
        shopList = new ArrayList<ShopInfoData>();
    }

    @Override
    public int getCount() {
        return shopList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, not the ShopInfoData.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is inflated against the parent without being attached, so the list view can
            // add it.
            convertView = LayoutInflater.from(context).inflate(R.layout.othershop_item, parent
                    ,false);
        }
        TextView tvAddress = (TextView) ViewHolderUtil.findView(convertView,R.id.other_shop_item_address);
        View tvCall = ViewHolderUtil.findView(convertView,R.id.other_shop_item_call);
        tvAddress.setText(shopList.get(position).getAddress());
        // Declared final so both listeners act on this row's shop even after the row is recycled.
        final ShopInfoData shop = shopList.get(position);
        tvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent lbsIntent = new Intent();
                lbsIntent.setClass(context, LBSMapActivity.class);
                lbsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                lbsIntent.putExtra("SHOP_NAME", shop.getName());
                // Latitude and longitude are joined with a comma, so 31.2 and 121.5 become
                // "31.2,121.5".
                lbsIntent.putExtra("GPS_VALUE", shop.getLat() + "," + shop.getLng());
                context.startActivity(lbsIntent);
            }
        });
        tvCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = shop.getPhoneNum();
                // A null or empty number only shows a toast.
                if (TextUtils.isEmpty(phoneNumber)) {
                    Toast.makeText(context, "该商户暂无电话", Toast.LENGTH_SHORT).show();
                } else {
                    // Hyphens are stripped before dialing, so "010-1234" becomes "0101234".
                    phoneNumber = phoneNumber.replaceAll("-","");
                    Utility.callPhone(context, phoneNumber);
                }
            }
        });
        return convertView;
    }

    /**
     * Copies the elements into the adapter's own list. A null argument makes addAll throw
     * NullPointerException.
     */
    public void setShops(ArrayList<ShopInfoData> results){
        shopList.clear();
        shopList.addAll(results);
    }

    public void appendShops(ArrayList<ShopInfoData> results){
        shopList.addAll(results);
    }

}
