/*
 * Shows encyclopedia articles as rows with a picture, title and subtitle, and opens a tapped
 * article's target in WebActivity. setArticles fills the adapter's own list, and getView inflates
 * or reuses a row and binds the article at that index. Each row's click handler carries that same
 * article into the launched intent.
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

import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.WebActivity;
import com.ralbemex.data.ToolQuickItemData;
import com.ralbemex.util.Utility;

import java.util.ArrayList;

/**
 * 百科文章列表item
 */
public class ArticleAdapter2 extends BaseAdapter {
    private Context context;
    /**
     * Owned by the adapter and created empty, so getCount is 0 until setArticles runs.
     */
    private ArrayList<ToolQuickItemData> articles;

    public ArticleAdapter2(Context context) {
        this.context = context;
        articles = new ArrayList<ToolQuickItemData>();
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index itself rather than the article.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        if (view == null) {
            // A row is inflated only when the list passes no recycled row; a reused row is simply
            // rebound below.
            view = LayoutInflater.from(context).inflate(R.layout.toolarticle_item, null);
        }

        ImageView articleImage = (ImageView) ViewHolderUtil.findView(view, R.id.article_img);
        TextView titleView = (TextView) ViewHolderUtil.findView(view, R.id.article_title);
        TextView subtitleView = (TextView) ViewHolderUtil.findView(view, R.id.article_subtitle);

        final ToolQuickItemData article = articles.get(i);
        Utility.displayImage2(articleImage, article.getPic(), R.drawable.loading_default_square_mid, null);
        titleView.setText(article.getTitle());
        subtitleView.setText(article.getSubTitle());

        // The listener is replaced on every bind, so a recycled row opens the article it currently
        // shows, not the one it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AVAnalytics.onEvent(context,"百科文章点击");
                Intent intent = new Intent();
                intent.setClass(context, WebActivity.class);
                // Needed because the stored context may not be an Activity, and starting an
                // activity from a non-Activity context requires a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("WEBPAGE_TITLE", article.getTitle());
                intent.putExtra("WEBPAGE_URL", article.getTarget());
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Copies the given elements into the existing list instead of keeping the caller's list. It
     * does not call notifyDataSetChanged, so a list already on screen changes only when it is
     * refreshed.
     */
    public void setArticles(ArrayList<ToolQuickItemData> articles) {
        this.articles.clear();
        this.articles.addAll(articles);
    }
}
