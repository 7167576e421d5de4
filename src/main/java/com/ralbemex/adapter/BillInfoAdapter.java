/*
 * Shows three fixed label and value rows built from one card, each with its own icon. fillItems
 * turns the card into the row list that getCount, getItem and getView read, and updateData reruns
 * it and then notifies the list. A row whose value is empty shows an arrow. Tapping such a row
 * reports it to the listener together with the whole row list and the row's position.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CardData;
import com.ralbemex.data.CardDetailBillInfoDeta;

import java.util.ArrayList;

public class BillInfoAdapter extends BaseAdapter {

    private Context mContext;
    private OnEmptyInfoListener mListener;
    private ArrayList<CardDetailBillInfoDeta> mItems;

    public BillInfoAdapter(CardData card, Context context, OnEmptyInfoListener listener) {
        this.mContext = context;
        this.mListener = listener;
        fillItems(card);
    }

    /**
     * Rebuilds mItems in place, so the list object handed to the listener stays the same one. The
     * rows are always the holder name, the last four card digits and the cash amount, in that
     * order, so positions 0 to 2 map to those fields.
     */
    private void fillItems(CardData card) {
        card.getBillid();
        String name = card.getRealname();
        String cardNum = card.getCard4num();
        String cash = card.getCash();

        if (mItems == null) {
            mItems = new ArrayList<CardDetailBillInfoDeta>();
        }else {
            mItems.clear();
        }

        mItems.add(new CardDetailBillInfoDeta("持卡人姓名", name, false, mContext.getResources().getDrawable(R.drawable.ic_info_name)));
        mItems.add(new CardDetailBillInfoDeta("卡号后四位", cardNum, false, mContext.getResources().getDrawable(R.drawable.ic_info_number)));
        mItems.add(new CardDetailBillInfoDeta("取现额度", cash, true, mContext.getResources().getDrawable(R.drawable.ic_info_money)));
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // The row is inflated without a parent. A recycled row is reused as it is, and every
            // field and the click handler are set again below, so nothing from its previous
            // position carries over.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.card_detail_bill_info_item, null);
        }
        TextView tvName = (TextView) ViewHolderUtil.findView(convertView, R.id.tv_name_info);
        TextView tvValue = (TextView) ViewHolderUtil.findView(convertView, R.id.tv_value_info);
        ImageView imgIcon = (ImageView) ViewHolderUtil.findView(convertView, R.id.img_info);
        ImageView imgArrow = (ImageView) ViewHolderUtil.findView(convertView, R.id.img_arrow);

        Drawable d = mItems.get(position).getImg();
        imgIcon.setImageDrawable(d);
        // The arrow appears only when the value is empty. A row with any text keeps the arrow's
        // space but hides it.
        imgArrow.setVisibility(TextUtils.isEmpty(mItems.get(position).getValue()) ? View.VISIBLE : View.INVISIBLE);
        tvName.setText(mItems.get(position).getName());
        tvValue.setText(mItems.get(position).getValue());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a row that already has a value does nothing.
                if(TextUtils.isEmpty(mItems.get(position).getValue())) {
                    mListener.onEmptyInfoClick(mItems, position);
                }
            }
        });
        return convertView;
    }

    public void updateData(CardData card) {
        fillItems(card);
        notifyDataSetChanged();
    }
    public interface  OnEmptyInfoListener {
        void onEmptyInfoClick(ArrayList<CardDetailBillInfoDeta> items, int position);
    }
}
