/*
 * Shows banks as icon-and-name cells and opens OpenCardListActivity for the tapped bank's id.
 * setBanks replaces the whole list and refreshes the view. An entry with an empty bank id stands
 * for all banks and gets a local icon instead of a loaded one.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.OpenCardListActivity;
import com.ralbemex.data.CommBankData;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class BankAdapter extends BaseAdapter {

    private Context context;
    private List<CommBankData> banks;
    private DisplayImageOptions imageOptions;

    public BankAdapter(Context c) {
        this.context = c;
        banks = new ArrayList<CommBankData>();
        // Uses a round placeholder for loading, failure and an empty URL, caches in memory and on
        // disk, and decodes to RGB_565.
        imageOptions = new DisplayImageOptions.Builder().
                showImageOnLoading(R.drawable.loading_default_round).
                showImageOnFail(R.drawable.loading_default_round).
                showImageForEmptyUri(R.drawable.loading_default_round).
                cacheInMemory(true).
                cacheOnDisk(true).
                bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return banks.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the CommBankData at it.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.applycard_bank_item, parent, false);
        }
        ImageView bankLogo = ViewHolderUtil.findView(convertView, R.id.applycard_bank_item_img);
        TextView tv = ViewHolderUtil.findView(convertView, R .id.applycard_bank_item_title);
        final CommBankData bank = banks.get(position);
        //全部银行
        if (TextUtils.isEmpty(bank.getBankId())) {
            bankLogo.setImageResource(R.drawable.applycarid_all);
        } else {
            Utility.displayImage2(bankLogo, bank.getBankIcon(), R.drawable.loading_default_round, imageOptions);
        }
        tv.setText(banks.get(position).getBankName());
        // The listener is reset on every bind so a recycled cell opens the bank it now shows. The
        // all-banks entry sends its empty or null id as bankId.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OpenCardListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("bankId", bank.getBankId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * do not show until setBanks runs again. A null argument makes addAll throw.
     */
    public void setBanks(List<CommBankData> banks) {
        this.banks.clear();
        this.banks.addAll(banks);
        this.notifyDataSetChanged();
    }
    
}
