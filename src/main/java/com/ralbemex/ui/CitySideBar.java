/*
 * Draws a vertical index bar with one row per LETTERS entry and turns touches into row indices.
 * dispatchTouchEvent maps the finger's y position to an index and reports changes to the listener.
 * It also updates selectedIndex and the touching flag, which onDraw reads to highlight the
 * selected row and to tint the background while the bar is pressed.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralbemex.chazhengxin.R;

public class CitySideBar extends View {
    //右侧边栏字母
    public static String[] LETTERS = {"定", "热", "A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * -1 means no row is selected; it is reset to -1 on ACTION_UP.
     */
    int selectedIndex = -1;//选定的
    //画笔
    private Paint paint = new Paint();
    //手指按下时边栏的背景
    private boolean touching;
    //选中字母的回调
    OnTouchingLetterChangedListener listener;

    public CitySideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CitySideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touching) {//按下时的背景
            canvas.drawColor(getResources().getColor(R.color.city_side_active_color));
        }
        float viewHeight = getHeight();
        float viewWidth = getWidth();
        // Splits the height evenly across the 28 entries; a height of 560 gives rows of 20 pixels.
        float singleHeight = (viewHeight / LETTERS.length);
        float x, y;
        for (int i = 0; i < LETTERS.length; ++i) {
            paint.setColor(getResources().getColor(R.color.city_grid_title_color));
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.city_side_text_size));
            if (i == selectedIndex) {//选中时候的颜色
                paint.setColor(getResources().getColor(R.color.city_side_letter_active_color));
                paint.setFakeBoldText(true);
            }
            //字母的坐标
            x = viewWidth / 2 - paint.measureText(LETTERS[i]) / 2;
            // y is the text baseline at the bottom of row i, so with 20-pixel rows row 0 draws at
            // 20 and row 2 at 60.
            y = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], x, y, paint);
            // Resetting clears the bold flag and colour of the selected row; the next iteration
            // sets colour and size again before it draws.
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // Maps y to a row below. With height 560, y 250 gives 12.5, which truncates to 12, the
        // entry "K". The cast truncates toward zero, so a y slightly above the top still gives 0.
        final float y = event.getY();
        final int oldSelectedIndex = selectedIndex;
        //计算选中字母的index
        final int index = (int) ((y / getHeight()) * LETTERS.length);
        final OnTouchingLetterChangedListener listener = this.listener;
        switch (action) {
            case MotionEvent.ACTION_DOWN://按下时 touching == true 背景变色
                touching = true;
                // The selection moves and the bar redraws only when the index changed, a listener
                // is set and the index lies within LETTERS. Without a listener the highlight never
                // moves.
                if (oldSelectedIndex != index) {
                    if (listener != null) {
                        if (index >= 0 && index < LETTERS.length) {
                            listener.onTouchingLetterChanged(index);//回调
                            selectedIndex = index;
                            invalidate();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP://抬起的时候，完事
                touching = false;
                selectedIndex = -1;//选中的字母重置为-1
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE://move的时候，字母变化时回调
                if (oldSelectedIndex != index) {
                    if (listener != null) {
                        if (index >= 0 && index < LETTERS.length) {
                            listener.onTouchingLetterChanged(index);
                            selectedIndex = index;
                            invalidate();
                        }
                    }

                }
                break;
        }
        // Returning true consumes every event, so the bar keeps receiving MOVE and UP for the
        // whole gesture.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        /*index表示的是position*/
        void onTouchingLetterChanged(int index);
    }
}
