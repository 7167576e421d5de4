/*
 * Lists walking-route steps as rows, each with a title, instruction text and an indicator icon.
 * The first row is forced to read as the start and the last as the end. The icon comes from the
 * step's action text and is either a direction drawable or a drawn circle with a centred label.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.route.WalkStep;
import com.ralbemex.chazhengxin.R;

import java.util.List;

public class WalkStepAdapter extends BaseListAdapter<WalkStep> {

    public WalkStepAdapter(Context context, List<WalkStep> items) {
        super(context, items);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        WalkStep step = items.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lbs_walk, null);
        }
        TextView title = (TextView) ViewHolderUtil.findView(convertView, R.id.walk_title);
        TextView content = (TextView) ViewHolderUtil.findView(convertView, R.id.walk_content);
        // Setting the action to 起点 on the step object itself is what makes createIndicatorBitmap
        // draw the green start circle for row 0.
        if (position == 0) {
            step.setAction("起点");
            title.setText("起点（我的位置）");
            content.setText("从起点" + step.getInstruction());
        } else if (position == items.size() - 1) {
            title.setText("达到终点");
            content.setText(step.getInstruction());
        } else {
            // Distance is truncated to whole metres, e.g. 85.7 gives "85米后" followed by the
            // action.
            title.setText(((int) step.getDistance() + "米后" + step.getAction()));
            content.setText(step.getInstruction());
        }

        ImageView indicate = (ImageView) ViewHolderUtil.findView(convertView, R.id.walk_indicate);
        indicate.setImageBitmap(createIndicatorBitmap(items.get(position)));
        return convertView;
    }

    /**
     * Checks run in order: right, left, forward, start, empty. An action matching none returns
     * null, which clears the indicator image, and a null action would throw at the first contains
     * call.
     */
    private Bitmap createIndicatorBitmap(WalkStep step) {
        Bitmap bitmap = null;
        String action = step.getAction();
        if (action.contains("右")) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.walk_right);
        } else if (action.contains("左")) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.walk_left);
        } else if (action.contains("前")) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.walk_go);
        } else if (action.equals("起点")) {
            bitmap = createCircleBitmap(60, "#ffffff", "#50a300", "起");
        } else if (TextUtils.isEmpty(action)) {
            bitmap = createCircleBitmap(60, "#ffffff", "#ff0000", "终");
        }
        return bitmap;
    }

    /**
     * Fills a size-by-size circle with the textColor argument and draws the label in the color
     * argument, so the start icon is white text on #50a300; with size 60, the circle has radius
     * 30, centred at (30, 30).
     */
    private Bitmap createCircleBitmap(int size, String color, String textColor, String text) {

        int width = size;
        int height = size;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);

        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.parseColor(textColor));
        circlePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(width / 2, height / 2, width / 2, circlePaint);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor(color));// 文本颜色
        paint.setTextSize(35);
        paint.setAntiAlias(true);// 抗锯齿效果
        drawCenteredText(text, true, 0, 0, width, height, paint, canvas);
        return bitmap;
    }

    private void drawCenteredText(String text, boolean isSingleLine, int left, int top, int right, int bottom, Paint paint, Canvas canvas) {
        Rect rect = new Rect(left, top, right, bottom);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centres the glyph box vertically. With a 0 to 60 rect, top -40 and bottom 10, (60 - 10 -
        // 40) / 2 = 5, and subtracting top gives a baseline of 45, so the text spans 5 to 55.
        int baseLine = rect.top + (rect.bottom - rect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        if (isSingleLine) { // 水平居中
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, rect.centerX(), baseLine, paint);
        } else {
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(text, rect.left, baseLine, paint);
        }
    }

}
