/*
 * Provides a full-screen popup with two linked wheels: a main wheel of year entries and a sub
 * wheel of rate entries whose adapter is told both selected positions. Selection callbacks store
 * each wheel's index and name, and the OK button hands all four to ConfirmListener without closing
 * the popup. A tap on a sub-wheel item goes straight to SubItemListener with the current main
 * index. The popup closes through the cancel button, through an outside touch, or when a touch is
 * released above the content block.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralbemex.adapter.TaxRateAdapter;
import com.ralbemex.adapter.YearAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.WheelData;
import com.ralbemex.ui.widget.SaleWheelView;

import java.util.ArrayList;

public class TaxRatePopup extends PopupWindow {
    private final SaleWheelView mainWheel, subWheel;
    private View contentView;
    private TextView okButton;
    /**
     * Indices start at 0, and the names stay null until a wheel reports a selection, so a confirm
     * before any selection sends nulls.
     */
    private int mainIndex, subIndex;
    private final TaxRateAdapter subAdapter;
    private String mainName, subName;

    public TaxRatePopup(Context context, final ConfirmListener confirmListener, final SubItemListener listener) {
        contentView = LayoutInflater.from(context).inflate(R.layout.tax_lilv, null);
        okButton = (TextView) contentView.findViewById(R.id.ok);

        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Separate style objects are needed because the sub wheel's selected color is changed
        // later while the main wheel keeps its own.
        final SaleWheelView.WheelStyle style = new SaleWheelView.WheelStyle();
        final SaleWheelView.WheelStyle subStyle = new SaleWheelView.WheelStyle();
        mainWheel = (SaleWheelView) contentView.findViewById(R.id.main_wheelview);
        mainWheel.setWheelAdapter(new YearAdapter(context));
        mainWheel.setSkin(SaleWheelView.WheelSkin.Holo);
        style.selectedTextColor =Color.parseColor("#333333");
        style.textColor = Color.parseColor("#999999");
        style.selectedTextSize = 16;
        style.textSize = 14;
        subStyle.selectedTextColor =Color.parseColor("#333333");
        subStyle.textColor = Color.parseColor("#999999");
        subStyle.selectedTextSize = 16;
        subStyle.textSize = 14;
        mainWheel.setStyle(style);
        subAdapter  = new TaxRateAdapter(context);
        subWheel = (SaleWheelView) contentView.findViewById(R.id.sub_wheelview);
        subWheel.setWheelClickable(true);
        subWheel.setSkin(SaleWheelView.WheelSkin.Holo);
        subWheel.setWheelClickable(true);
        subWheel.setWheelAdapter(subAdapter);
        subWheel.setStyle(subStyle);

        // When the main wheel changes, the sub adapter gets both the new main position and the
        // current sub index and is redrawn, so the rate rows can depend on the chosen year.
        mainWheel.setOnWheelItemSelectedListener(new SaleWheelView.OnWheelItemSelectedListener<WheelData>() {
            @Override
            public void onWheelItemSelected(int position, WheelData item) {
                Log.e("position",position+"");
                mainIndex = position;
                mainName = item.getName();
                subAdapter.setJiShuSelectPosition(position);
                subAdapter.setZheKouSelectPosition(subIndex);
                subAdapter.notifyDataSetChanged();
            }
        });

        // Clicks are enabled only on the sub wheel, so only it reports taps; the main wheel
        // reports only selection changes.
        subWheel.setOnWheelItemClickListener(new SaleWheelView.OnWheelItemClickListener() {
            @Override
            public void onWheelItemClick(int position, Object item) {
                listener.onSubItemClick(position, mainIndex);
            }
        });
        // Position 0 of the sub wheel is drawn with the gray used for unselected text and any
        // other position with the dark color; the style is changed in place and set again to take
        // effect.
        subWheel.setOnWheelItemSelectedListener(new SaleWheelView.OnWheelItemSelectedListener<WheelData>() {
            @Override
            public void onWheelItemSelected(int position, WheelData item) {
                subIndex = position;
                subName = item.getName();
                if (position==0){
                    subStyle.selectedTextColor =Color.parseColor("#999999");
                    subWheel.setStyle(subStyle);
                    subAdapter.notifyDataSetChanged();
                }else {
                    subStyle.selectedTextColor =Color.parseColor("#333333");
                    subWheel.setStyle(subStyle);
                    subAdapter.notifyDataSetChanged();
                }
                // After the color change the adapter gets the main index and this position, in the
                // same order as the main-wheel callback, so both keep it consistent.
                subAdapter.setJiShuSelectPosition(mainIndex);
                subAdapter.setZheKouSelectPosition(position);
                subAdapter.notifyDataSetChanged();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming does not dismiss the popup; closing it is left to the listener or to
                // the touch and cancel handlers.
                confirmListener.onConfirm(mainIndex, mainName, subIndex, subName);
            }
        });
        this.setOutsideTouchable(true);
        /** 点击内容区域上方时关闭弹出窗体 */
        this.contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The top of the content block is measured at each touch, so a release with y
                // above it dismisses; e.g. with the block at 600 px, a release at y 400 closes the
                // popup and one at 700 does not. Returning true consumes every touch that reaches
                // this view.
                int height = TaxRatePopup.this.contentView.findViewById(R.id.ll_out).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        TaxRatePopup.this.dismiss();
                    }
                }
                return true;
            }
        });
        // Width and height are MATCH_PARENT so the touch handler also gets the empty area above
        // the content block.
        this.setContentView(contentView);
        /** 设置弹出窗体的高 */
        this.setHeight(LayoutParams.MATCH_PARENT);
        /** 设置弹出窗体的宽 */
        this.setWidth(LayoutParams.MATCH_PARENT);
        /** 设置弹出窗体可点击 */
        this.setFocusable(true);
        /** 设置弹出窗体的背景 */
        this.setBackgroundDrawable(new ColorDrawable(0xfff));
        /** 设置弹出窗体动画效果 */
        this.setAnimationStyle(R.style.dialog_animation);
    }


    /**
     * Replaces the main wheel's items; the stored index and name change only when the wheel next
     * reports a selection.
     */
    public void setMainData(ArrayList<WheelData> wheelDatas) {
        mainWheel.setWheelData(wheelDatas);
    }

    /**
     * Replaces the sub wheel's items; the stored sub index and name are likewise changed only by a
     * later selection.
     */
    public void setSubData(ArrayList<WheelData> wheelDatas) {
        subWheel.setWheelData(wheelDatas);
    }

    public interface ConfirmListener{
        void onConfirm(int mainIndex, String mainName, int subIndex, String subName);
    }
    public interface SubItemListener{
        public void onSubItemClick(int position, int jishuIndex);
    }

}
