/*
 * Fills a grid of quick entry tiles, one per ArticleData, each showing its picture and title.
 * Tapping a tile opens GonglueActivity on the tab given by the article's id. The article list is
 * kept by reference and is never changed here.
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
import com.ralbemex.credit.GonglueActivity;
import com.ralbemex.data.ArticleData;

import java.util.ArrayList;

public class QuickEntryAdapter extends BaseAdapter {
    private final ArrayList<ArticleData> articles;
    private final Context context;

    public QuickEntryAdapter(Context context,ArrayList<ArticleData> articles) {
        this.context = context;
        this.articles = articles;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null){
            // Inflated without a parent, so the layout root's own layout parameters are not
            // applied.
            view = LayoutInflater.from(context).inflate(R.layout.main_quick_item,null);
        }
        ImageView imageView = ViewHolderUtil.findView(view,R.id.main_quick_item_img);
        TextView textView = ViewHolderUtil.findView(view,R.id.main_quick_item_title);
        imageView.setImageDrawable(articles.get(position).getPic());
        textView.setText(articles.get(position).getTitle());
        // Replaced on every getView, so the listener always uses this cell's current position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id must be a decimal integer string; anything else makes parseInt throw
                // NumberFormatException on tap. The parsed value goes into the KEY_GONGLUE_TAB
                // extra.
                int qid = Integer.parseInt(articles.get(position).getId());
                Intent intent=new Intent(context, GonglueActivity.class);
                intent.putExtra("KEY_GONGLUE_TAB",qid);
                context.startActivity(intent);
            }
        });
        return view;
    }
}
