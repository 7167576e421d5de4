/*
 * Binds each FontaData entry of the inherited item list to a recycled list row: title, up to two
 * exchange types, original price, required amount, a remote picture, a bank background and a short
 * bank name. The image options are built once in the constructor and reused for every row. Each
 * bind looks up the row's child views again and fills or hides them from the entry. It also sets a
 * click handler that opens the detail screen with that entry.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.FontaDetailActivity;
import com.ralbemex.data.ExchangeTypeData;
import com.ralbemex.data.FontaData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class FontaAdapter extends BaseListAdapter<FontaData>{

    /**
     * Shared across rows: each getItemView call overwrites these with the children of the row
     * being bound, so they hold meaningful views only during that call.
     */
    private TextView titleView,contentView1,contentView2,contentView3,exchangeButton,bankNameView;
    private TextView originalPriceView;
    private View requiredView,priceView;
    private ImageView picView;
    private ImageView bankBgView;

    /**
     * The options need the context, so they are built after the super constructor has stored it.
     */
    public FontaAdapter(Context context){
        super(context);
        initDisplayOptions();
    }

    /**使用universal image loader来显示图片*/
    private DisplayImageOptions displayOptions;
    /**
     * Loading, failure and an empty URI all show the same square placeholder. RGB_565 uses two
     * bytes per pixel instead of four, and the corner radius is 4dp converted to pixels for the
     * current screen.
     */
    public void initDisplayOptions(){
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_default_square_mid)
                .showImageOnFail(R.drawable.loading_default_square_mid)
                .showImageForEmptyUri(R.drawable.loading_default_square_mid)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(Utility.dpToPx(context, 4.0f)))
                .build();
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // Only a missing recycled row is inflated; passing parent without attaching lets the row's
        // layout params come from the list.
        if(convertView==null){
            convertView = inflater.inflate(R.layout.pointslife_list_item, parent, false);
        }
        titleView = ViewHolderUtil.findView(convertView, R.id.fonta_list_title);
        contentView1 = ViewHolderUtil.findView(convertView, R.id.fonta_list_content1);
        contentView2 = ViewHolderUtil.findView(convertView, R.id.fonta_list_content2);
        contentView3 = ViewHolderUtil.findView(convertView, R.id.fonta_list_content3);
        exchangeButton = ViewHolderUtil.findView(convertView, R.id.exchange_now_btn);
        originalPriceView = ViewHolderUtil.findView(convertView, R.id.fonta_list_original_price);
        priceView = ViewHolderUtil.findView(convertView, R.id.price);
        bankNameView = ViewHolderUtil.findView(convertView,R.id.fonta_bank_name);
        requiredView  = ViewHolderUtil.findView(convertView,R.id.required);
        picView = ViewHolderUtil.findView(convertView,R.id.fonta_list_img);
        bankBgView = ViewHolderUtil.findView(convertView,R.id.fonta_bank_bg);

        final FontaData fonta = items.get(position);
        titleView.setText(fonta.getTitle());

        ExchangeTypeData exData;
        // The first exchange type fills the second content line and the second fills the third.
        // Each line is hidden when the list is null or too short, so a recycled row never shows an
        // earlier entry's text.
        if(fonta.getExchangeTypeList()!=null && fonta.getExchangeTypeList().size()>0){
            exData = fonta.getExchangeTypeList().get(0);
            contentView2.setText(exData.getExchangetype());
            contentView2.setVisibility(View.VISIBLE);
        }else{
            contentView2.setVisibility(View.GONE);
        }
        if(fonta.getExchangeTypeList()!=null && fonta.getExchangeTypeList().size()>1){
            exData = fonta.getExchangeTypeList().get(1);
            contentView3.setText(exData.getExchangetype());
            contentView3.setVisibility(View.VISIBLE);
        }else{
            contentView3.setVisibility(View.GONE);
        }
        // The whole price group is shown or hidden, not just the text view that receives the
        // price.
        if(!TextUtils.isEmpty(fonta.getOriginalPrice())){
            originalPriceView.setText(fonta.getOriginalPrice());
            priceView.setVisibility(View.VISIBLE);
        }else{
            priceView.setVisibility(View.GONE);
        }
        // A required value of zero or less hides its whole group.
        if(fonta.getRequired()>0){
            contentView1.setText(""+fonta.getRequired());
            requiredView.setVisibility(View.VISIBLE);
        }else{
            requiredView.setVisibility(View.GONE);
        }
        Utility.displayImageChecked(context, picView, fonta.getPicUrl(), R.drawable.loading_default_square_mid, displayOptions);
        bankBgView.setImageResource(RalbemexMap.getFontaBgByBankId(fonta.getBankId()));
        // Names longer than two characters are wrapped after the second character: a
        // four-character name ABCD becomes AB, a line break, then CD, and a three-character one
        // puts its last character on the second line. Names of two characters or fewer are shown
        // unchanged.
        String shortBankName = RalbemexMap.getBankSimpleNameByName(fonta.getBankName());
        if (shortBankName.length() > 2){
        	StringBuffer stringBuffer = new StringBuffer();
        	char[] bankNameArray = shortBankName.toCharArray();
        	shortBankName = stringBuffer.append(bankNameArray,0,2).append("\n").append(bankNameArray, 2, bankNameArray.length -2).toString();
        }
        
        bankNameView.setText(shortBankName);

        // The listener captures this row's entry, so rebinding a recycled row replaces it with one
        // for the new entry. The detail screen receives both the id and the whole object.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, FontaDetailActivity.class);
                it.putExtra("fontaId", fonta.getFontaId());
                it.putExtra("fontaData", fonta);
                context.startActivity(it);
            }
        });

        return convertView;
    }


}
