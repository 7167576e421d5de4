/*
 * Lists bank discount activities. Each row shows a bank logo, "short name:title", the activity
 * time, an open-card link and a list of detail lines that can be collapsed to a preview. getView
 * turns the HTML detail into plain lines and hands them to a nested BankFavorableAdapter, and rows
 * with more than LIST_ITEM_NUM lines get a tappable divider. Whether a row is expanded is read
 * from the data's isExpandAll. A divider tap only reports the wanted state through ExpandListener,
 * so the row's lines change only when getView runs again with updated data.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.OpenCardListActivity;
import com.ralbemex.data.BankSaleData;
import com.ralbemex.data.RalbemexMap;

import java.util.ArrayList;

/**
 * 折扣、活动列表
 */
public class BankSaleAdapter extends BaseAdapter{
    /**
     * Keeps the caller's list instance, so changes the caller makes to it are seen on the next
     * refresh.
     */
    private ArrayList<BankSaleData> bankSales;
    private Context context;

    /**
     * Set through setOnExpandListener and called directly from the divider click, so it must be
     * set before any divider is tapped.
     */
    private ExpandListener expandListener;

    public BankSaleAdapter(ArrayList<BankSaleData> bankSales, Context context) {
        this.bankSales = bankSales;
        this.context = context;
    }

    @Override
    public int getCount() {
        return bankSales.size();
    }

    @Override
    public Object getItem(int position) {
        return bankSales.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final BankViewHolder holder;
        if(convertView == null){
            holder = new BankViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.shop_detail_bank_item, parent, false);

            holder.logoView = (ImageView) convertView.findViewById(R.id.bank_logo);
            holder.titleView = (TextView) convertView.findViewById(R.id.bank_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.bank_time);
            holder.openCardView = (TextView) convertView.findViewById(R.id.shopdetail_opencard);
            holder.favorableList = (ListView) convertView.findViewById(R.id.bank_detail_more_listView);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.bank_detail_more);
            holder.dividerView = convertView.findViewById(R.id.bank_detail_more_line);

            // The holder is kept in the row's tag so that a recycled row skips the findViewById
            // lookups.
            convertView.setTag(holder);
        }else{
            holder = (BankViewHolder) convertView.getTag();
        }

        final BankSaleData data = bankSales.get(position);
        String bankName = data.getBankName();
        // The bank name is mapped to an id, and the id to a logo drawable, both through
        // RalbemexMap.
        String bankId = RalbemexMap.getBankIdByName(bankName);
        int logoResId = RalbemexMap.getBankLogoById(bankId);
        holder.logoView.setImageResource(logoResId);
        String title = data.getBankShortName() + ":" + data.getTitle();
        holder.titleView.setText(title);
        holder.timeView.setText(data.getActivityTime());
        // Every row's link opens the same card list with themeId "11", whatever the row's bank.
        holder.openCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AVAnalytics.onEvent(context,"点击信用卡优惠办卡链接");
                Intent intent = new Intent(context, OpenCardListActivity.class);
                intent.putExtra("themeId","11");
                context.startActivity(intent);
            }
        });

        String detail = data.getDetail();
        String detailStr = Html.fromHtml(detail).toString();
        // Html.fromHtml drops the markup, then the text is split at each line break; for example
        // "a<br>b<br>c" gives three lines.
        String[] detailPerLine = detailStr.split("\\\n");
        // The constructor already trims the lines to a preview, so a short list needs no further
        // call.
        BankFavorableAdapter favorableAdapter = new BankFavorableAdapter(detailPerLine,context);
        if(detailPerLine.length > 0){
            // With LIST_ITEM_NUM at 2, one or two lines are all shown and no toggle is offered.
            // Three or more lines show the divider and arrow.
            if(detailPerLine.length <= BankFavorableAdapter.LIST_ITEM_NUM){
                holder.dividerView.setVisibility(View.GONE);
                holder.favorableList.setAdapter(favorableAdapter);
            }else{
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.favorableList.setAdapter(favorableAdapter);
                // The arrow points up when all lines are shown and down when only the first two
                // are.
                if(data.isExpandAll()){
                    favorableAdapter.showAll(detailPerLine);
                    holder.arrowView.setImageResource(R.drawable.arrow_up);
                }else{
                    favorableAdapter.showPreview(detailPerLine);
                    holder.arrowView.setImageResource(R.drawable.arrow_down);
                }
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.favorableList.getLayoutParams();
            // The list's bottom margin is zero when the divider sits under it. Otherwise it is set
            // to the detail_favorable_divider dimension, so rows without a toggle keep spacing
            // below their lines.
            if(holder.dividerView.getVisibility() == View.VISIBLE){
                layoutParams.bottomMargin = 0;
            }else{
                layoutParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.detail_favorable_divider);
            }
            holder.favorableList.setLayoutParams(layoutParams);

            holder.dividerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The child count gives the current state. A collapsed list of 5 lines has 2
                    // children, and 2 ≤ 2, so the tap asks to expand; an expanded list has more
                    // than 2 children and asks to collapse.
                    if(holder.favorableList.getChildCount() <= BankFavorableAdapter.LIST_ITEM_NUM){
                        holder.arrowView.setImageResource(R.drawable.arrow_up);
                        expandListener.onExpandChanged(position,true);
                    }else{
                        holder.arrowView.setImageResource(R.drawable.arrow_down);
                        expandListener.onExpandChanged(position,false);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Must be called before the divider of any long row is tapped.
     */
    public void setOnExpandListener(ExpandListener listener) {
        this.expandListener = listener;
    }

    public interface ExpandListener{
        public void onExpandChanged(int itemPosition,boolean isExpand);
    }


    /**
     * Caches each row's child views so rebinding only sets content.
     */
    class BankViewHolder {
        private ImageView logoView;
        private TextView titleView;
        private TextView timeView;
        private TextView openCardView;
        private ListView favorableList;
        private ImageView arrowView;
        private View dividerView;
    }

    /**
     * Feeds one bank row's detail lines into its inner list, either all of them or the first
     * LIST_ITEM_NUM.
     */
    class BankFavorableAdapter extends BaseAdapter {

        String[] items;
        Context context;

        public BankFavorableAdapter(String[] details,Context context) {
            this.context = context;
            showPreview(details);
        }

        /**
         * Shows every line and notifies the inner list.
         */
        public void showAll(String[] details){
            this.items = details;
            notifyDataSetChanged();
        }

        /**
         * Keeps the array as it is when it has at most LIST_ITEM_NUM lines. Otherwise it copies
         * the first LIST_ITEM_NUM lines into a new array, so 5 lines become the first 2.
         */
        public void showPreview(String[] details) {
            if(details.length <= LIST_ITEM_NUM){
                this.items = details;
            }else{
                items = new String[LIST_ITEM_NUM];
                for(int i = 0; i < LIST_ITEM_NUM; i++){
                    items[i] = details[i];
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated for each line, and convertView is not reused.
            TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.shop_detail_bank_favorable_list_item, parent, false);
            textView.setText(items[position]);
            return textView;
        }

        /**
         * The same value sets the preview cut-off, decides whether the divider is shown, and
         * drives the click handler's state test.
         */
        public static final int LIST_ITEM_NUM = 2;
    }
}
