/*
 * Lists articles with a thumbnail, a title coloured by read state and a short content excerpt, and
 * opens the article in WebActivity on tap. Read states are loaded once from ArticleHistoryColumns
 * into an in-memory map in the constructor. A tap on an unread row writes the mark to the store
 * and to that map, so later binds show it as read without reloading. Keyword highlighting is
 * switched by setHighlight and applied during each bind.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.WebActivity;
import com.ralbemex.data.PublishInfo;
import com.ralbemex.database.ArticleHistoryColumns;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArticleListAdapter extends BaseAdapter {

    Context context;
    ArticleHistoryColumns readRecordStore;
    /**
     * Maps article id to read flag; it is replaced by the store's map in the constructor, and ids
     * missing from it count as unread.
     */
    private HashMap<String, Boolean> readStates = new HashMap<>();
    List<PublishInfo> items;
    private String highlightKeyword = "";
    private boolean highlightEnabled;
    private DisplayImageOptions imageOptions;

    public ArticleListAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        readRecordStore = ArticleHistoryColumns.getInstance(this.context);
        readStates = readRecordStore.getReadStates(1);

        // All three placeholder cases use the same drawable. Images are cached in memory and on
        // disk, decoded as RGB_565, and drawn with corners rounded by 4 dp converted to pixels.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_default_square_mid) //设置图片在下载期间显示的图片
                .showImageOnFail(R.drawable.loading_default_square_mid)  //设置图片加载/解码过程中错误时候显示的图片
                .showImageForEmptyUri(R.drawable.loading_default_square_mid)  //设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(Utility.dpToPx(context, 4.0F)))
                .build();//构建完成
    }

    public void replaceItems(List<PublishInfo> list) {
        // A null list is ignored and leaves the current items shown.
        if (list != null) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void setHighlight(boolean enabled, String highlightKeyword) {
        // Does not refresh the list; the new setting takes effect for rows bound after this call.
        this.highlightEnabled = enabled;
        this.highlightKeyword = highlightKeyword;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int location) {
        return items.get(location);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int location, View convertView, ViewGroup parent) {
        ArticleViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gongluelist, parent, false);
            holder = new ArticleViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.image);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.contentView = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ArticleViewHolder) convertView.getTag();
        }
        final PublishInfo info = items.get(location);
        final String title = info.getTitle();
        final String id = info.getId();
        final Boolean readState = readStates.get(id);
        // Boolean.TRUE.equals treats a missing (null) state as unread.
        if (Boolean.TRUE.equals(readState)) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.read_color));
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.unread_color));
        }
        holder.titleView.setText(title);
        String content = info.getContent();
        // Keeps only the first 34 characters; for example, a 50-character content becomes
        // characters 0 to 33.
        if (!TextUtils.isEmpty(content) && content.length() > 34) {
            content = content.substring(0, 34);
        }
        holder.contentView.setText(Html.fromHtml(content));

        // Runs after setText, and since every bind sets the text afresh, turning highlighting off
        // leaves no old highlight on recycled rows.
        if (highlightEnabled) {
            Utility.highlightAllMatches(holder.titleView, highlightKeyword);
            Utility.highlightAllMatches(holder.contentView, highlightKeyword);
        }


        String imgUrl = info.getPicUrl();
        Utility.displayImageChecked(context, holder.thumbnail, imgUrl, R.drawable.loading_default_square_mid, imageOptions);
        final String destUrl = info.getDestUrl();
        // A final copy so the click listener can recolour the title it was bound with.
        final TextView titleView = holder.titleView;
        convertView.setBackgroundResource(R.drawable.common_btn_selector);
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // readState was captured when the row was bound, so this branch runs for rows that
                // were unread at bind time.
                if (readState == null || Boolean.FALSE.equals(readState)) {
                    readRecordStore.markRead(id, 1);
                    titleView.setTextColor(context.getResources().getColor(R.color.read_color));
                    readStates.put(id, true);
                }
                Intent intent = new Intent();
                intent.setClass(context, WebActivity.class);
                intent.putExtra("WEBPAGE_TITLE", title);
                intent.putExtra("WEBPAGE_URL", destUrl);
                intent.putExtra("SHARE_LOG_URL", info.getPicUrl());
                intent.putExtra("SHARE_CONTENT", info.getContent());
                intent.putExtra(Utility.SHARE_TYPE_KEY, Utility.SHARE_TYPE_FOURTH);
                context.startActivity(intent);
                AVAnalytics.onEvent(context, "卡神攻略文章查看");
            }
        });
        return convertView;
    }

    public void appendItems(List<PublishInfo> list) {
        // Unlike replaceItems, this neither checks for null nor notifies observers; a null list
        // makes addAll throw.
        items.addAll(list);
    }

    class ArticleViewHolder {
        ImageView thumbnail;
        TextView titleView;
        TextView contentView;
    }

}
