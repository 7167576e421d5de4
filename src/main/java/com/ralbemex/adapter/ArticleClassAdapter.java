/*
 * Shows encyclopedia categories as rows with an icon and title, and opens ToolArticleActivity for
 * the tapped category. Data enters through setArticles, and getView binds the entry at each
 * position. The click handler reads the same position back from the list to build the intent.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.ToolArticleActivity;
import com.ralbemex.data.ToolQuickItemData;
import com.ralbemex.util.Utility;

import java.util.ArrayList;

/**
 * 百科分类
 */
public class ArticleClassAdapter extends BaseAdapter{
    private Context context;
    /**
     * Created empty in the constructor; setArticles replaces its contents.
     */
    private ArrayList<ToolQuickItemData> articles;

    public ArticleClassAdapter(Context context) {
        this.context = context;
        articles = new ArrayList<ToolQuickItemData>();
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position rather than the category entry.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        if(view == null){
            // Inflated only when no recycled row is passed in; otherwise the old row is rebound
            // with this position's data.
            view = LayoutInflater.from(context).inflate(R.layout.toolfind_article_class_item, null);
        }

        ImageView imageView = (ImageView) ViewHolderUtil.findView(view,R.id.find_articlclass_item_img);
        TextView titleView = (TextView) ViewHolderUtil.findView(view,R.id.find_articlclass_item_title);

        String imageUrl = articles.get(position).getPic();
        Utility.displayImage2(imageView, imageUrl, R.drawable.loading_default_round, null);
        titleView.setText(articles.get(position).getTitle());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 跳转到百科文章列表
                Intent intent = new Intent(context, ToolArticleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The entry's target is sent as the type id, so the launched screen gets both the
                // category title and its id from one list entry.
                intent.putExtra("TITLE_KEY", articles.get(position).getTitle());
                intent.putExtra("TYPEID_KEY", articles.get(position).getTarget());
                context.startActivity(intent);
            }
        });


        return view;
    }

    /**
     * Clears and refills the adapter's own list; no change notification is sent here, so the owner
     * must refresh a visible list.
     */
    public void setArticles(ArrayList<ToolQuickItemData> articles) {
        this.articles.clear();
        this.articles.addAll(articles);
    }
}
