/*
 * Builds a section header by inflating a layout and adding it to this LinearLayout. The layout
 * holds a colored title, an optional "more" label with a trailing icon, and a bottom image between
 * two colored lines. Styling comes from XML attributes read before the views are filled in.
 * Tapping the "more" label starts the Intent given to setMoreIntent.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.AttrIds;

public class MainAreaHeaderView extends LinearLayout implements View.OnClickListener {

    private String title;
    private String moreText;
    private int titleColor;
    private int lineColor;
    private int bottomImageRes;
    private boolean showMore;
    private int moreIconRes;
    private Intent moreIntent;
    private Context context;

    public MainAreaHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView(context);
    }

    /**
     * This constructor skips readAttributes, so the texts are null, colors and resource ids are 0,
     * showMore is false, and the "more" label stays hidden.
     */
    public MainAreaHeaderView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Attribute indices 0 to 6 follow the styleable array. Both colors default to 0xFF626262, the
     * bottom image defaults to card_add_btm, and the more icon defaults to 0, which leaves the
     * label without an icon.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.StyleableAttrs.MainAreaHeaderView);
        title = a.getString(0);
        moreText = a.getString(1);
        titleColor=a.getColor(2,0xFF626262);
        lineColor=a.getColor(3,0xFF626262);
        bottomImageRes=a.getResourceId(4, R.drawable.card_add_btm);
        showMore=a.getBoolean(5,false);
        moreIconRes=a.getResourceId(6,0);
        a.recycle();
    }

    /**
     * Copies the attribute fields into the views a single time. The click listener is attached
     * only when showMore is true, so a hidden label never reacts to clicks.
     */
    private void initView(Context context) {
        this.context=context;
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.main_area_header_view,null);
        TextView tvTitle = (TextView) view.findViewById(R.id.main_area_header_title);
        TextView tvMore = (TextView) view.findViewById(R.id.main_area_header_more);
        ImageView imgBottom=(ImageView) view.findViewById(R.id.main_area_header_btm_img);
        View leftLine=view.findViewById(R.id.main_area_header_btm_leftline);
        View rightLine=view.findViewById(R.id.main_area_header_btm_rightline);
        tvTitle.setText(title);
        tvMore.setText(moreText);
        tvTitle.setTextColor(titleColor);
        if(showMore) {
            tvMore.setVisibility(View.VISIBLE);
            tvMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, moreIconRes, 0);
            tvMore.setOnClickListener(this);
        }else{
            tvMore.setVisibility(View.GONE);
        }
        imgBottom.setImageResource(bottomImageRes);
        leftLine.setBackgroundColor(lineColor);
        rightLine.setBackgroundColor(lineColor);
        this.addView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.main_area_header_more:
                // Clicks made before setMoreIntent, or after it was given null, do nothing.
                if(moreIntent!=null){
                    context.startActivity(moreIntent);
                }
                break;
        }
    }

    public void setMoreIntent(Intent intent){
        moreIntent=intent;
    }
}
