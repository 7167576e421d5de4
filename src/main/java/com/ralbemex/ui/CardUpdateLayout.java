/*
 * Inflates the card_update layout and keeps references to its ring image, its progress images and
 * two text views. Only the title and tip texts are exposed, through setters.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;

public class CardUpdateLayout extends FrameLayout {

    private ImageView circle;                         //圈圈
    private ImageView progress, progressBg;           //进度
    private TextView tip, title;               //下面的提示文字


    /**
     * This class has no single-argument constructor, so it is built from layout XML or with an
     * AttributeSet, with defStyleAttr 0.
     */
    public CardUpdateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardUpdateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The IDs below must exist in card_update, otherwise findViewById returns null and the
        // setters would throw.
        LayoutInflater.from(getContext()).inflate(R.layout.card_update, this);
        circle = (ImageView) findViewById(R.id.update_circle);
        tip = (TextView) findViewById(R.id.update_tip);
        progress = (ImageView) findViewById(R.id.card_update_progress);
        progressBg = (ImageView) findViewById(R.id.card_update_progress_bg);
        title = (TextView) findViewById(R.id.update_title);
    }

    public void setTip(String str) {
        tip.setText(str);
    }

    public void setTitle(String str) {
        title.setText(str);
    }
}
