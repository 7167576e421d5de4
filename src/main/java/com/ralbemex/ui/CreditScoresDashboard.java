/*
 * Draws a credit-score gauge: a dashed outer arc carrying a progress arc and a glowing knob, a
 * solid inner arc ringed with main and sub ticks labelled by score thresholds and level names, and
 * in the centre the score, its level name and an assessment date. Thresholds and names come from
 * FragmentCIXyb.levelConfig through loadLevels, which runs before any score is mapped. setScore
 * turns a score into an angle with scoreToAngle and animates currentValue toward it. On each frame
 * angleToScore turns the angle back into displayScore, the view redraws and the listener is told.
 * onMeasure fixes outerRect and drawTrack derives innerRect from it; the tick and text passes read
 * innerRect, so onDraw keeps that order.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.AttrIds;
import com.ralbemex.credit.FragmentCIXyb;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CreditScoresDashboard extends View{
    //表盘的圆弧颜色和画笔粗细
    private RectF outerRect;
    private int outerArcColor;

    private int innerArcColor;

    private RectF innerRect;

    /**
     * Destination rectangle of the shine bitmap, recentred on the knob on each draw.
     */
    private RectF shineRect;

    private Paint dashPaint;
    /**
     * Dash pattern for the outer arc only; both arcs share dashPaint, so drawTrack clears the
     * effect before drawing the inner arc.
     */
    private PathEffect dashEffect;
    private Paint knobPaint;

    private Paint tickPaint;
    //表盘刻度主、次线条的颜色
    private int graduationMainColor;
    private int graduationSubColor;
    private Paint textPaint;
//刻度值的大小和颜色
    private int textColor;

    private Paint.FontMetricsInt fontMetrics;

    /**
     * Progress in degrees measured from startAngle, not a score; drawKnob clamps it to at most
     * sweepAngle.
     */
    private float currentValue;//显示值
    private int score;//目标值
    private int displayScore;//显示值

    private int pendingScore;//暂存值，最后多次触发设置后的取值
    //每两个主刻度之间的次刻度数
    private int divisions=5;
    /**
     * Ascending score bounds parsed from levels; n bounds split the sweep into n-1 equal angular
     * segments, whatever each segment's score width.
     */
    private int[] thresholds;

    private Paint outerCurrentPaint;

    private Bitmap shineBitmap;
    /**
     * Whole source area of the bitmap, so the shine is drawn at its own pixel size.
     */
    private Rect shineBounds;

    private OnScoreChangeListener scoreListener;
    private com.nineoldandroids.animation.ValueAnimator animator;
    private float startValue;
    private float targetValue;
    /**
     * Set once an animation starts and cleared in its end callback; while set, setScore only
     * records pendingScore.
     */
    private boolean animating;
    private int startAngle;
    private int sweepAngle;
    /**
     * Threshold strings shown at the main ticks; levelNames holds one name per segment, shown
     * midway along that segment.
     */
    private List<String> levels;
    private List<String>levelNames;
    private int scoreTextSize;
    private int levelTextSize;
    private int dateTextSize;
    /**
     * Empty means the next drawScoreText fills in today's date and keeps it.
     */
    private String updateDateText="";
    private Paint scorePaint;
    private Rect textBounds;
    private int strokeWidth;
    //内弧的线条粗细
    private int innerStrokeWidth;
    //这里的padding设置为内弧距离外弧的间距
    private int arcPadding;
    //刻度值和刻度名称的文字大小
    private int labelTextSize;
    private int labelPadding;
    /**
     * Gap between the inner end of a tick and its label.
     */
    private int tickGap;
    public CreditScoresDashboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }
    public CreditScoresDashboard(Context context) {
        this(context, null);
    }

    public CreditScoresDashboard(Context context, AttributeSet attrs) {
        this(context, attrs , 0);
    }
    /**
     * Styleable indices 0 to 9 must follow the order of
     * AttrIds.StyleableAttrs.CreditScoresDashboard. Android angles run clockwise from 3 o'clock,
     * so the default 160° start and 220° sweep leave a 140° opening centred on the bottom. Stroke
     * widths, paddings and label size are fixed in dp and cannot be set from attributes.
     */
    private void readAttributes(AttributeSet attrs)
    {
        // With attrs null (built in code) the array holds no values, so every default below applies.
        TypedArray arr=getContext().obtainStyledAttributes(attrs, AttrIds.StyleableAttrs.CreditScoresDashboard);
        outerArcColor=arr.getColor(0,getResources().getColor(R.color.credit_scores_dashboard_outer_arc_color));
        innerArcColor=arr.getColor(1,getResources().getColor(R.color.credit_scores_dashboard_inner_arc_color));
        graduationMainColor=arr.getColor(2,getResources().getColor(R.color.credit_scores_dashboard_graduation_main_color));
        graduationSubColor=arr.getColor(3,getResources().getColor(R.color.credit_scores_dashboard_graduation_sub_color));
        textColor=arr.getColor(4,getResources().getColor(R.color.credit_scores_dashboard_text_color));
        startAngle=arr.getInteger(5,160);
        sweepAngle=arr.getInteger(6,220);
        scoreTextSize=arr.getDimensionPixelSize(7, Utility.dpToPx(getContext(),35));
        levelTextSize=arr.getDimensionPixelSize(8,Utility.dpToPx(getContext(),15));
        dateTextSize=arr.getDimensionPixelSize(9,Utility.dpToPx(getContext(),10));
        arr.recycle();
        strokeWidth= Utility.dpToPx(getContext(),1);
        innerStrokeWidth=Utility.dpToPx(getContext(),4);
        arcPadding=Utility.dpToPx(getContext(),8);
        labelTextSize=Utility.dpToPx(getContext(),6);
        labelPadding=Utility.dpToPx(getContext(),8);
        tickGap=Utility.dpToPx(getContext(),4);
        dashPaint =new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setDither(true);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setDither(true);
        // One stroke width on, three off; with the 1 dp stroke that is 1 dp of dash followed by a
        // 3 dp gap.
        dashEffect =new DashPathEffect(new float[]{strokeWidth,strokeWidth*3},1);
        tickPaint =new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setStyle(Paint.Style.STROKE);
        textPaint =new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        fontMetrics =textPaint.getFontMetricsInt();
        outerCurrentPaint =new Paint(Paint.ANTI_ALIAS_FLAG);
        outerCurrentPaint.setStyle(Paint.Style.STROKE);
        outerCurrentPaint.setStrokeWidth(strokeWidth);
        outerCurrentPaint.setColor(getResources().getColor(R.color.credit_scores_dashboard_outer_current_color));
        knobPaint =new Paint(Paint.ANTI_ALIAS_FLAG);
        knobPaint.setStyle(Paint.Style.FILL);
        knobPaint.setColor(getResources().getColor(R.color.white));
        knobPaint.setFilterBitmap(true);
        knobPaint.setDither(true);
        scorePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        scorePaint.setStyle(Paint.Style.FILL);
        scorePaint.setColor(textColor);
        // The cast needs this resource to resolve to a BitmapDrawable.
        shineBitmap=((BitmapDrawable) getResources().getDrawable(R.drawable.im_shine_all)).getBitmap();
        shineBounds=new Rect(0, 0, shineBitmap.getWidth(), shineBitmap.getHeight());
        shineRect=new RectF();
        outerRect =new RectF();
        innerRect =new RectF();
        textBounds=new Rect();
        levels=new ArrayList<String>();
        levelNames=new ArrayList<String>();
        // Runs last so thresholds exist before any setScore or draw.
        loadLevels();
    }

    /**
     * 设置分值
     * @param score 分值
     */
    public void setScore(int score)
    {
        // Recorded on every call, so the last value asked for during an animation is the one
        // applied when it ends.
        this.pendingScore=score;
        //如果正在动画中，暂存值并退出执行
        if(animator!=null&&animating)
            return;
        this.score=score;
        //动画起始值为当前值
        this.startValue= currentValue;
        targetValue = scoreToAngle(this.score);
        //目标角度未变化则不启动动画
        if(targetValue==currentValue)
        {
            return;
        }
        // When the target equals the current angle no animation runs, animating stays false and
        // displayScore keeps its old value.
        animateToScore();
        animating=true;
    }
    public int getScore()
    {
        return score;
    }
    /**
     * Null or empty clears the text, so drawScoreText falls back to today's date.
     */
    public void setUpdateDate(String date)
    {
        if(TextUtils.isEmpty(date))
        {
            updateDateText="";
        }else
            updateDateText="评估时间:"+date;
    }


    /**
     * Piecewise linear mapping. With thresholds 350,550,600,650,700,950 and a 220° sweep, each
     * segment gets 44°. A score of 575 passes the first segment (44°) and lies halfway through
     * 550..600, giving 44 + 22 = 66°. Scores below the first bound give 0, and scores above the
     * last give the full sweep.
     */
    private float scoreToAngle(int score)
    {
        float total=0f;
        //如果小于最小值，0度
        if(score<thresholds[0]) return total;
        //区间判断
        float perSegment=1f/(thresholds.length-1);
        float anglePart=sweepAngle*perSegment;
        for (int i = 1; i <thresholds.length ; i++)
        {
            if(score<=thresholds[i])
            {
                float tmp=score-thresholds[i-1];
                float per=tmp/(thresholds[i]-thresholds[i-1]);
                total+=per*anglePart;
                return total;
            }
            total+=anglePart;
        }
        return total;
    }
    /**
     * Inverse of scoreToAngle, applied to currentValue: it finds the first segment whose end angle
     * is at least the angle and interpolates inside it. With the thresholds above, 66° falls in
     * 44°..88°, giving 550 + 50·(22/44) = 575; the int cast truncates. An angle of 0 or less gives
     * 0, not the first threshold.
     */
    private int angleToScore()
    {
        if(currentValue<=0) return 0;
        float perSegment=1f/(thresholds.length-1);
        float anglePart=sweepAngle*perSegment;
        for (int i = 1; i <thresholds.length ; i++)
        {
            if(currentValue<=i*anglePart)
            {
                float base= thresholds[i-1];
                return (int) (base+(thresholds[i]-thresholds[i-1])*((currentValue-(i-1)*anglePart)/anglePart));
            }
        }
        return 0;
    }
    /**
     * Rebuilds levels, names and thresholds from comma-separated config strings. It neither
     * invalidates nor moves the current angle, so a change shows on the next draw or setScore.
     */
    public void loadLevels()
    {
        levels.clear();
        levels.addAll(Arrays.asList(FragmentCIXyb.levelConfig.getLevel().split(",")));
        levelNames.clear();
        levelNames.addAll(Arrays.asList(FragmentCIXyb.levelConfig.getLevelName().split(",")));
        parseThresholds();
    }

    /**
     * Runs a 0..1 fraction linearly over 1500 ms and scales it by delta, so a longer angular
     * distance sweeps faster. startValue and targetValue must already be set by setScore.
     */
    private void animateToScore() {
        // 最终显示的值与起始值之间的差值
        final float delta = targetValue - startValue;
        animator = com.nineoldandroids.animation.ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation) {
                // 当前要显示的值
                currentValue = startValue + delta * (Float) animation.getAnimatedValue();
                displayScore = angleToScore();
                postInvalidate();
                if (scoreListener != null) {
                    // displayScore is refreshed every frame; the listener is told each new value.
                    scoreListener.onScoreChanged(displayScore);
                }
            }
        });
        animator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                // Snaps displayScore to the exact target, because the per-frame value from
                // angleToScore is truncated and can stop one short.
                display(score);
                postInvalidate();
                animating=false;
                // Chains to the latest value asked for during the animation; any values set
                // between it and the previous one are never shown.
                if(pendingScore !=score)
                    setScore(pendingScore);
            }
        });
        animator.setDuration(1500L);
        animator.start();
    }

    private void display(int score)
    {
        displayScore=score;
        if(scoreListener!=null)
            scoreListener.onScoreChanged(score);
    }
    /**
     * Does nothing before the first animation or after one has finished, since isRunning is then
     * false.
     */
    public void cancelAnimation()
    {
        if (animator!=null&& animator.isRunning())
        {
            animator.cancel();
            animator.end();
        }
    }
    /**
     * The array length matches levels. A non-numeric entry stops parsing and prints the stack
     * trace; that slot and all later ones stay 0.
     */
    private void parseThresholds()
    {
        thresholds=new int[levels.size()];
        try {
            for (int i = 0; i <levels.size() ; i++)
            {
                thresholds[i] = Integer.parseInt(levels.get(i));
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Keeps super's measured size and fits a square outerRect with side min(width, height),
     * centred horizontally, with its centre moved down by a sixth of the side. For a 600×400 view
     * the side is 400, the centre is (300, 266) and the rect runs from 100,66 to 500,466. The
     * lowest drawn points, at 160° and 20°, sit about 0.34·200 = 68 px below the centre, at 334,
     * inside the view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int offsetX=getMeasuredWidth()/2;
        int offsetY=getMeasuredHeight()/2;
        //按照小的边作为圆弧的外径
        int size=Math.min(getMeasuredHeight(),getMeasuredWidth());
        //取框二等分高度线向下1/6直径作为外弧的中心坐标
        offsetY=offsetY+(int)(size*(1.0f/6.0f));
        outerRect.set(offsetX-size/2, offsetY-size/2, offsetX+size/2, offsetY+size/2);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTrack(canvas);
        drawTicks(canvas);
        // Drawn after the ticks so the progress arc and the knob sit on top of them.
        drawKnob(canvas);
        drawScoreText(canvas);
    }

    /**
     * 绘制当前进度弧线及其末端的圆点和反光图
     * @param canvas
     */
    private void drawKnob(Canvas canvas)
    {
        // A negative angle draws nothing. Above the sweep the field itself is clamped, so later
        // frames also see the clamped value.
        if(currentValue<0) return;
        if(currentValue>sweepAngle)
        {
            currentValue=sweepAngle;
        }
        // A zero-length arc is skipped, but the knob still shows at the start of the scale.
        if(currentValue>0){
            canvas.drawArc(outerRect,startAngle, currentValue,false, outerCurrentPaint);
        }
        // The knob centre lies on the outer arc at angle startAngle + currentValue, radius half
        // the rect width; at zero progress with a 160° start, x = centerX + r·cos160° ≈ centerX −
        // 0.94r.
        float tmpX=outerRect.centerX()+(float) (outerRect.width()/2f*Math.cos(Math.toRadians(startAngle+ currentValue)));
        float tmpY=outerRect.centerY()+(float) (outerRect.width()/2f*Math.sin(Math.toRadians(startAngle+ currentValue)));
        canvas.drawCircle(tmpX,tmpY,strokeWidth,knobPaint);
        shineRect.set(tmpX-shineBounds.width()/2,tmpY-shineBounds.height()/2,tmpX+shineBounds.width()/2,tmpY+shineBounds.height()/2);
        canvas.drawBitmap(shineBitmap,shineBounds,shineRect,knobPaint);

    }

    private void drawTrack(Canvas canvas)
    {
        canvas.save();
        dashPaint.setStrokeWidth(strokeWidth);
        dashPaint.setColor(outerArcColor);
        dashPaint.setPathEffect(dashEffect);
        canvas.drawArc(outerRect,startAngle, sweepAngle, false, dashPaint);
        // Inset by arcPadding on every side, so the inner radius is arcPadding smaller than the
        // outer one.
        innerRect.set(outerRect.left+arcPadding,outerRect.top+arcPadding,outerRect.right-arcPadding,outerRect.bottom-arcPadding);
        dashPaint.setStrokeWidth(innerStrokeWidth);
        dashPaint.setColor(innerArcColor);
        // Makes the inner arc solid; the dash is set again at the start of every call.
        dashPaint.setPathEffect(null);
        canvas.drawArc(innerRect,startAngle, sweepAngle, false, dashPaint);
        canvas.restore();
    }
    private void drawTicks(Canvas canvas)
    {
        canvas.save();
        // One main tick per threshold, with divisions sub ticks between each pair. Six levels with
        // divisions 5 give 30 intervals and 31 ticks, each 220/30 ≈ 7.33° apart.
        int markCount = (levels.size()-1)*(divisions+1);
        //先旋转画布，按照最初的起始角度减去270度作为计数的起始点，这里也即旋转到刻度0位置
        canvas.rotate(startAngle-270,innerRect.centerX(),innerRect.centerY());
        //刻度所在的半径
        float offsetY=(innerRect.width()+innerStrokeWidth)/2;
        float subAngle=sweepAngle/(float)markCount;
        RectF bounds=new RectF();
        for (int i = 0; i <markCount+1 ; i++)
        {
            if(i%(divisions+1)==0)
            {
                tickPaint.setStrokeWidth(4);
                tickPaint.setColor(graduationMainColor);
                bounds.set(innerRect.centerX(), innerRect.centerY()-offsetY, innerRect.centerX(), innerRect.centerY()-offsetY);
            } else {
                tickPaint.setStrokeWidth(2);
                tickPaint.setColor(graduationSubColor);
                bounds.set(innerRect.centerX(), innerRect.centerY() - offsetY, innerRect.centerX(), innerRect.centerY() - offsetY);
            }
            // Each tick runs from the outer edge of the inner arc's stroke inward by
            // innerStrokeWidth, so it spans the stroke. Main and sub ticks differ only in width (4
            // vs 2 px) and colour.
            canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom+innerStrokeWidth, tickPaint);
            canvas.rotate(subAngle,innerRect.centerX(),innerRect.centerY());
        }
        canvas.restore();
        // Labels are placed on the restored, unrotated canvas so the text stays upright. Their
        // positions come from cos and sin of startAngle + subAngle·i around innerRect's centre.
        for (int i = 0; i <markCount+1 ; i++)
        {
            if(i%(divisions+1)==0)
            {
                // Main tick i shows threshold number i/(divisions+1).
                String laberText=levels.get(i/(divisions+1));
                textPaint.setTextSize(labelTextSize);
                textPaint.getTextBounds(laberText, 0, laberText.length(), textBounds);
                int laberW=textBounds.width();
                int laberH=textBounds.height();
                // The label radius sits inside the ticks by tickGap plus half the text width, so
                // wider labels are pulled further inward.
                float labelOffsetY=offsetY-innerStrokeWidth-tickGap-laberW/2;
                float laberOffsetX=-laberW/2;
                // Vertical nudge of up to half the text height, shrinking as sin(subAngle·i)
                // grows.
                float laberOffsetY=(float) (laberH/2*(1-Math.sin(Math.toRadians((subAngle*i)))));
                // Thresholds past index divisions/2+1 (3 with divisions 5, so the last two of six)
                // are lifted by a further height/2.5.
                if(i/(divisions+1)>divisions/2+1)
                {
                    laberOffsetY=laberOffsetY-laberH/2.5f;
                }
                tickPaint.setStrokeWidth(4);
                tickPaint.setColor(graduationMainColor);
                float tmpX=(float) (labelOffsetY*Math.cos(Math.toRadians((startAngle+subAngle*i))));
                float tmpY=(float) (labelOffsetY*Math.sin(Math.toRadians((startAngle+subAngle*i))));
                bounds.set(innerRect.centerX()+tmpX, innerRect.centerY()+tmpY, innerRect.centerX()+tmpX, innerRect.centerY()+tmpY);
                canvas.drawText(laberText,bounds.right+laberOffsetX,bounds.bottom+laberOffsetY,textPaint);
            }
            else if(isLabelTick(i)){
                String laberText=levelNames.get(i/(divisions+1));
                textPaint.setTextSize(labelTextSize);
                textPaint.getTextBounds(laberText, 0, laberText.length(), textBounds);
                int laberW=textBounds.width();
                int laberH=textBounds.height();
                float laberOffsetX=-laberW/2;
                float labelOffsetY=offsetY-innerStrokeWidth-tickGap-laberW/2;
                float laberOffsetY=(float) (laberH/2*(1-Math.sin(Math.toRadians((subAngle*i)))));
                if(i/(divisions+1)>divisions/2+1)
                {
                    laberOffsetY=laberOffsetY-laberH/2.5f;
                }
                float tmpX=(float) (labelOffsetY*Math.cos(Math.toRadians((startAngle+subAngle*i))));
                float tmpY=(float) (labelOffsetY*Math.sin(Math.toRadians((startAngle+subAngle*i))));
                bounds.set(innerRect.centerX()+tmpX, innerRect.centerY()+tmpY, innerRect.centerX()+tmpX, innerRect.centerY()+tmpY);
                canvas.drawText(laberText,bounds.right+laberOffsetX,bounds.bottom+laberOffsetY,textPaint);
            }
        }
    }
    /**
     * Chooses the middle sub tick of a segment. With divisions 5 the sub ticks are positions 1..5
     * and position 3 is chosen; with 4 they are 1..4 and position 2 is chosen.
     */
    private boolean isLabelTick(int index) {
        if(divisions%2==0)
        {
            return index%(divisions+1)==divisions/2;
        }else {
            return index%(divisions+1)==divisions/2+1;
        }
    }
    /**
     * The score's baseline is at innerRect's centre, the level name goes above it and the date
     * below; each is centred horizontally by its measured width.
     */
    private void drawScoreText(Canvas canvas)
    {
        String labelText=String.valueOf(displayScore);
        scorePaint.setTextSize(scoreTextSize);
        scorePaint.getTextBounds(labelText, 0, labelText.length(), textBounds);
        int width=textBounds.width();
        int baseY=(int) (innerRect.centerY());
        canvas.drawText(labelText,innerRect.centerX()-width/2,baseY,scorePaint);
        // The level name is looked up through FragmentCIXyb from the displayed score text, so it
        // follows the animation frame by frame.
        labelText= FragmentCIXyb.getLevelName2(FragmentCIXyb.getLevelPosition(labelText));
        scorePaint.setTextSize(levelTextSize);
        scorePaint.getTextBounds(labelText, 0, labelText.length(), textBounds);
        width=textBounds.width();
        baseY=(int) (innerRect.centerY()-scoreTextSize/2-levelTextSize/2-2*arcPadding);
        canvas.drawText(labelText,innerRect.centerX()-width/2,baseY,scorePaint);
        if(TextUtils.isEmpty(updateDateText))
        {
            // Stored in the field, so the date from the first draw stays until setUpdateDate is
            // called.
            updateDateText="评估时间:" + AppConfig.dateFormat.format(new Date(System.currentTimeMillis()));
        }
        scorePaint.setTextSize(dateTextSize);
        scorePaint.getTextBounds(updateDateText, 0, updateDateText.length(), textBounds);
        width=textBounds.width();
        baseY=(int) (innerRect.centerY()+scoreTextSize/2+dateTextSize/2)+arcPadding;
        canvas.drawText(updateDateText,innerRect.centerX()-width/2,baseY,scorePaint);
    }

    /**
     * Holds one listener at a time; it hears every animation frame and then the exact final score.
     */
    public void setOnScoreChangeListener(OnScoreChangeListener listener)
    {
        this.scoreListener=listener;
    }
    public interface OnScoreChangeListener
    {
        void onScoreChanged(int score);
    }
}
