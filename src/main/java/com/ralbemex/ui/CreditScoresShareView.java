/*
 * Draws a static score card for sharing. It stretches a background bitmap over the whole view,
 * then draws a gauge of two arcs with fixed five-segment ticks, the score and level label, a title
 * flanked by rules, and a slogan set in two vertical columns. onMeasure forces the width to
 * height/aspectRatio and calls computeSizes, which scales every text size and gap by the height
 * relative to a designHeight dp layout; outerRect is then fitted. drawArcTrack derives innerRect,
 * which drawTicks and drawTexts read, so onDraw keeps that order. setScoreInfo and setBgResourceId
 * change what is drawn and request a redraw.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.AttrIds;
import com.ralbemex.util.Utility;

public class CreditScoresShareView extends View {
    private RectF outerRect;
    private Paint arcPaint;
    private int outerArcColor;
    private int strokeWidth;
    private int innerArcColor;
    private RectF innerRect;
    private Paint linePaint;
    private Paint tickPaint;
    //表盘刻度主、次线条的颜色
    private int graduationMainColor;
    private int graduationSubColor;
    private Paint textPaint;

    private Paint.FontMetricsInt fontMetrics;

    private int score=0;//目标值

    //每两个主刻度之间的次刻度数
    private int divisions=5;
    private Paint bgPaint;
    private Bitmap bgBitmap;
    private Rect bgBounds;
    private RectF bgRect;

    /**
     * Fixed 160° start and 220° sweep, matching the dashboard gauge's defaults.
     */
    private int startAngle=160;
    private int sweepAngle=220;

    private String levelLabel="暂无数据";
    private String titleText ="我的信用宣言";
    /**
     * The two halves on either side of '|' become the two vertical columns.
     */
    private String sloganText="床前明月光|分低心好慌";
    private int scoreTextSize;
    private int levelTextSize;
    private int titleTextSize;
    private int sloganTextSize;
    private Rect textBounds;
    /**
     * Inner arc thickness, which is also the length of every tick.
     */
    private int strokeWidth1;
    private int arcPadding;
    /**
     * Height divided by width; onMeasure derives the width from it.
     */
    private float aspectRatio=1.7807486f;
    /**
     * Height in dp at which the dp text sizes in computeSizes apply unscaled.
     */
    private float designHeight=333;
    /**
     * Scaled in computeSizes; it shrinks the gauge diameter and sets the gap between the score and
     * the title rule.
     */
    private int topMargin;
    public CreditScoresShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }
    public CreditScoresShareView(Context context) {
        this(context, null);
    }

    public CreditScoresShareView(Context context, AttributeSet attrs) {
        this(context, attrs , 0);
    }
    /**
     * Only colour indices 0 to 3 are read. The default background is drawable skin1, which must
     * resolve to a BitmapDrawable for the cast.
     */
    private void readAttributes(AttributeSet attrs)
    {
        TypedArray arr=getContext().obtainStyledAttributes(attrs, AttrIds.StyleableAttrs.CreditScoresShareView);
        outerArcColor=arr.getColor(0,getResources().getColor(R.color.credit_scores_dashboard_outer_arc_color));
        innerArcColor=arr.getColor(1,getResources().getColor(R.color.credit_scores_dashboard_inner_arc_color));
        graduationMainColor=arr.getColor(2,getResources().getColor(R.color.credit_scores_dashboard_graduation_main_color));
        graduationSubColor=arr.getColor(3,getResources().getColor(R.color.credit_scores_dashboard_graduation_sub_color));
        arr.recycle();
        Drawable bgDraw=getResources().getDrawable(R.drawable.skin1);
        bgBitmap=((BitmapDrawable)bgDraw).getBitmap();
        bgBounds=new Rect(0,0,bgBitmap.getWidth(),bgBitmap.getHeight());
        bgRect=new RectF();
        bgPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(getResources().getColor(R.color.white));
        strokeWidth= Utility.dpToPx(getContext(),1);
        strokeWidth1=Utility.dpToPx(getContext(),3);
        arcPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setDither(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setDither(true);

        outerRect=new RectF();
        innerRect =new RectF();
        tickPaint =new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setStyle(Paint.Style.STROKE);
        textPaint =new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(getResources().getColor(R.color.white));
        linePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setColor(outerArcColor);
        textBounds=new Rect();
    }
    /**
     * A null or empty levelText or slogan keeps the current one; the score is always replaced.
     */
    public void setScoreInfo(int score,String levelText,String slogan)
    {
        this.score=score;
        if(!TextUtils.isEmpty(levelText))
            levelLabel=levelText;
        if(!TextUtils.isEmpty(slogan))
            sloganText =slogan;
        invalidate();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height comes from super and width becomes height/aspectRatio; a 666 px high view becomes
        // 374 px wide.
        widthMeasureSpec=MeasureSpec.makeMeasureSpec((int) (getMeasuredHeight()/aspectRatio),MeasureSpec.EXACTLY);
        heightMeasureSpec=MeasureSpec.makeMeasureSpec(getMeasuredHeight(),MeasureSpec.EXACTLY);
        setMeasuredDimension(widthMeasureSpec,heightMeasureSpec);
        // Runs after the new size is set, because scale reads the measured height and the size
        // below reads topMargin.
        computeSizes();
        //按照小的边减去上下边距作为圆弧的外径
        int size=Math.min(getMeasuredHeight(),getMeasuredWidth())-topMargin*2;
        int offsetX=getMeasuredWidth()/2;
        //取外径一半再向下1/6外径作为外弧的中心坐标
        int offsetY=size/2+(int)(size*(1.0f/6.0f));
        outerRect.set(offsetX-size/2, offsetY-size/2, offsetX+size/2, offsetY+size/2);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is stretched to fill the view regardless of the bitmap's own proportions.
        bgRect.set(0,0,getMeasuredWidth(),getMeasuredHeight());
        canvas.drawBitmap(bgBitmap,bgBounds,bgRect,bgPaint);
        drawArcTrack(canvas);
        drawTicks(canvas);
        drawTexts(canvas);
    }
    /**
     * scale = measured height / px(designHeight dp). At density 2 a 999 px view gives 999/666 =
     * 1.5, so scoreTextSize = 44·1.5 = 66 px.
     */
    private void computeSizes()
    {
        float scale=(float)getMeasuredHeight()/Utility.dpToPx(getContext(),designHeight);
        scoreTextSize=(int) (Utility.dpToPx(getContext(),22)*scale);
        levelTextSize=(int) (Utility.dpToPx(getContext(),11)*scale);
        titleTextSize=(int) (Utility.dpToPx(getContext(),8)*scale);
        sloganTextSize=(int) (Utility.dpToPx(getContext(),12)*scale);
        arcPadding=(int) (Utility.dpToPx(getContext(),8)*scale);
        topMargin=(int)(Utility.dpToPx(getContext(),24)*scale);
    }
    /**
     * Keeps the old background if the drawable yields no bitmap; the cast needs a BitmapDrawable.
     */
    public void setBgResourceId(int resId)
    {
        Drawable bgDraw=getResources().getDrawable(resId);
        Bitmap bitmap=((BitmapDrawable)bgDraw).getBitmap();
        if(bitmap!=null)
        {
            bgBitmap=bitmap;
            bgBounds.set(0,0,bitmap.getWidth(),bitmap.getHeight());
            invalidate();
        }

    }
    private void drawArcTrack(Canvas canvas)
    {
        canvas.save();
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(outerArcColor);
        canvas.drawArc(outerRect,startAngle, sweepAngle, false, arcPaint);
        innerRect.set(outerRect.left+arcPadding,outerRect.top+arcPadding,outerRect.right-arcPadding,outerRect.bottom-arcPadding);
        arcPaint.setStrokeWidth(strokeWidth1);
        arcPaint.setColor(innerArcColor);
        arcPaint.setPathEffect(null);
        canvas.drawArc(innerRect,startAngle, sweepAngle, false, arcPaint);
        canvas.restore();
    }
    private void drawTicks(Canvas canvas)
    {
        canvas.save();
        // Always 5 segments of divisions+1 intervals: 31 ticks 220/30 ≈ 7.33° apart, independent
        // of any level data.
        int makCount = (divisions+1)*5;
        //先旋转画布，按照最初的起始角度减去270度作为计数的起始点，这里也即旋转到刻度0位置
        canvas.rotate(startAngle-270,innerRect.centerX(),innerRect.centerY());
        //刻度所在的半径
        float offsetY=(innerRect.width()+strokeWidth1)/2;
        float subAngle=sweepAngle/(float)makCount;
        RectF bounds=new RectF();
        for (int i = 0; i <makCount+1 ; i++)
        {
            if(i%(divisions+1)==0)
            {
                tickPaint.setStrokeWidth(3);
                tickPaint.setColor(graduationMainColor);
                bounds.set(innerRect.centerX(), innerRect.centerY()-offsetY, innerRect.centerX(), innerRect.centerY()-offsetY);
            } else {
                tickPaint.setStrokeWidth(1);
                tickPaint.setColor(graduationSubColor);
                bounds.set(innerRect.centerX(), innerRect.centerY() - offsetY, innerRect.centerX(), innerRect.centerY() - offsetY);
            }
            // Each tick runs inward by strokeWidth1 from the outer edge of the inner arc's stroke;
            // the widths 3 and 1 are raw pixels.
            canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom+strokeWidth1, tickPaint);
            canvas.rotate(subAngle,innerRect.centerX(),innerRect.centerY());
        }
        canvas.restore();
    }
    private void drawTexts(Canvas canvas)
    {
        // Moves the score and level text down by an eighth of the inner diameter.
        int scoreLevelDelta=(int)(innerRect.width()/8f);
        String numberText=String.valueOf(score);
        textPaint.setTextSize(scoreTextSize);
        textPaint.getTextBounds(numberText, 0, numberText.length(), textBounds);
        int width=textBounds.width();
        int scoreBaseY=(int) (innerRect.centerY())+scoreLevelDelta;
        canvas.drawText(numberText,innerRect.centerX()-width/2,scoreBaseY,textPaint);


        String labelText=levelLabel;
        textPaint.setTextSize(levelTextSize);
        textPaint.getTextBounds(labelText, 0, labelText.length(), textBounds);
        width=textBounds.width();
        int baseY=(int) (innerRect.centerY()-scoreTextSize/2-levelTextSize/2-2*arcPadding)+scoreLevelDelta;
        canvas.drawText(labelText,innerRect.centerX()-width/2,baseY,textPaint);

        labelText= titleText;
        textPaint.setTextSize(titleTextSize);
        textPaint.getTextBounds(labelText, 0, labelText.length(), textBounds);
        width=textBounds.width();
        fontMetrics =textPaint.getFontMetricsInt();
        //标题所在的横线位置，位于分数下方
        int lineY=scoreBaseY+topMargin;
        // Centres the title vertically on lineY. With top −10 and bottom 3, the baseline is
        // lineY+4 and the text box spans lineY−6 to lineY+7.
        baseY=lineY-(fontMetrics.bottom-fontMetrics.top)/2-fontMetrics.top;
        canvas.drawText(labelText,innerRect.centerX()-width/2,baseY,textPaint);
        //绘制左侧横线
        canvas.drawLine(outerRect.centerX()-width/2-arcPadding,lineY,outerRect.left,lineY,linePaint);
        //绘制右侧横线
        canvas.drawLine(outerRect.centerX()+width/2+arcPadding,lineY,outerRect.right,lineY,linePaint);
        textPaint.setTextSize(sloganTextSize);
        if(!TextUtils.isEmpty(sloganText))
        {
            // '|' is escaped because split takes a regular expression; the slogan is drawn only
            // when it yields exactly two parts.
            String[] slogans=sloganText.split("\\|");
            if(slogans.length==2)
            {
                // Measures the first character so drawVerticalChars can use its height as the row
                // step.
                textPaint.getTextBounds(slogans[0].toCharArray(), 0, 1, textBounds);
                // The left column starts 1.5 text sizes left of centre and the right one 0.5 to
                // the right, leaving about one text size between them; both start 4·arcPadding
                // below the title baseline.
                drawVerticalChars(canvas,slogans[0].toCharArray(),(int) (innerRect.centerX()-sloganTextSize*3/2f),baseY+4*arcPadding);
                drawVerticalChars(canvas,slogans[1].toCharArray(),(int) (innerRect.centerX()+sloganTextSize/2f),baseY+4*arcPadding);

            }
        }
    }
    /**
     * Draws one char per row, each row 1.5 times the height held in textBounds below the previous;
     * the caller measures textBounds first.
     */
    private void drawVerticalChars(Canvas canvas,char[] chars,int startX,int startY)
    {
        if(chars==null||chars.length<1) return;
        int h=textBounds.height();
        for (int i = 0; i < chars.length; i++) {
            canvas.drawText(chars,i,1,startX,startY+h*1.5f*i,textPaint);
        }
    }
}
