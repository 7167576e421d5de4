/*
 * Draws a credit-score dial: a thin outer arc spanning sweepRange degrees from startAngle,
 * graduated ticks with score and level labels inside it, a progress arc tipped by a marker bitmap,
 * and centred comment text. The score labels also serve as segment boundaries.
 * parseScoreThresholds turns them into ints, scoreToSweep maps a score to an angle with each
 * segment given an equal share of the arc, and sweepToScore maps an angle back to a score.
 * setScore animates the shared sweepAngle from its current value to the target, redrawing each
 * frame and reporting the score under the marker to an optional listener. onMeasure fixes
 * dialRect, and drawArcTrack derives innerRect from it for the later draw steps, so the draw order
 * must stay.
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
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LimitCreditScoresView extends View {
    //数值
    private int score;
    /**
     * Sweep on screen when the latest setScore call arrived. The animation interpolates from here,
     * so a new score given mid-animation continues from where the marker is.
     */
    private float previousSweep;
	/**
	 * Score last reported to the listener. During animation it is only updated while a listener is
	 * set.
	 */
	private int displayedScore;
    /**
     * Angle that scoreToSweep computed for the latest score; the animation ends here.
     */
    private float targetSweep;

    //颜色资源
    private int outerArcColor;
    private int innerArcColor;
    private int graduationMainColor;
    private int graduationSubColor;
    private int textColor;

    //绘制元素
    private Paint arcPaint;
    private Paint progressPaint;
    private Paint tickPaint;
    private Paint textPaint;
    private Paint commentPaint;
    private Paint indicatorPaint;
    private PathEffect dashEffect;
    /**
     * Square bounds of the outer arc and of the marker's circular path, set in onMeasure.
     */
    private RectF dialRect;
    /**
     * dialRect inset by padding on each side. It is recomputed every frame in drawArcTrack and
     * supplies the centre and radius for ticks, labels and comment text.
     */
    private RectF innerRect;
    private RectF indicatorRect;
    /**
     * Drawn at its native pixel size, centred on the end of the progress arc.
     */
    private Bitmap indicatorBitmap;
    private Rect bitmapRect;
    private int subLabelTextSize;
    private int labelTextSize;
    private int labelGap;
    private Rect textBounds;
    private Paint.FontMetricsInt fontMetrics;

    //渐变动画
    private float sweepAngle;
    /**
     * Only one animation runs at a time; startScoreAnimation detaches and cancels the previous
     * one.
     */
    private com.nineoldandroids.animation.ValueAnimator animator;
    private OnScoreChangeListener listener;

    //属性
    private int padding;
    private int thinStrokeWidth;
    private int strokeWidth;
    private int startAngle;
    private int sweepRange;
    private int commentTextSize;
    private int dateTextSize;
    private int smallTextSize;

    //刻度等级划分
    private int tickSubdivisions = 5;
    /**
     * Segment boundary labels drawn at the main ticks. There is one more entry than there are
     * segments.
     */
    private List<String> scoreLabels;
    /**
     * One name per segment, drawn at the middle minor tick. It needs at least scoreLabels.size() -
     * 1 entries.
     */
    private List<String> levelLabels;
    /**
     * Integer form of scoreLabels, index for index.
     */
    private int[] scoreThresholds;

    private String updateDate = "";
    private String comment = "";

    /**
     * The six default boundaries give five segments, each getting 220 / 5 = 44 degrees under the
     * default sweep. The five default level names fill those segments in order.
     */
    private String[] defaultScores = new String[]{"350","550",
            "600", "650", "700", "950"};
    private String[] defaultLevels = new String[]{"较差",
            "中等", "良好", "优秀", "较好"};



    public LimitCreditScoresView(Context context) {
        this(context, null);
    }

    public LimitCreditScoresView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public LimitCreditScoresView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs){
        // Colors, angles and the comment and small text sizes are set only here; with null attrs
        // the array holds no values, so every default below applies.
        TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.StyleableAttrs.CreditScoresDashboard);
        // Indices are positions in the styleable array: 0 to 4 are colors, 5 and 6 are angles in
        // degrees, and 7 to 9 are text sizes.
        outerArcColor = a.getColor(0,
		            getResources().getColor(R.color.credit_scores_dashboard_outer_arc_color));
        innerArcColor = a.getColor(1,
		            getResources().getColor(R.color.credit_scores_dashboard_inner_arc_color));
        graduationMainColor = a.getColor(2,
		            getResources().getColor(R.color.credit_scores_dashboard_graduation_main_color));
        graduationSubColor = a.getColor(3,
		            getResources().getColor(R.color.credit_scores_dashboard_graduation_sub_color));
        textColor = a.getColor(4,
		            getResources().getColor(R.color.credit_scores_dashboard_text_color));
        // Angles follow Canvas.drawArc, where 0 degrees points to 3 o'clock and positive sweeps
        // run clockwise. So 160 + 220 ends at 380, which is 20 degrees below 3 o'clock, leaving
        // the gap at the bottom.
        startAngle = a.getInteger(5, 160);//起始角度
        sweepRange = a.getInteger(6, 220);//总扫射角度
        commentTextSize = a.getDimensionPixelSize(7, Utility.dpToPx(getContext(), 35));
        dateTextSize = a.getDimensionPixelSize(8, Utility.dpToPx(getContext(), 15));
        smallTextSize = a.getDimensionPixelSize(9, Utility.dpToPx(getContext(), 10));
        a.recycle();

        // Stroke widths, padding and label sizes are fixed in dp and cannot be styled.
        thinStrokeWidth = Utility.dpToPx(getContext(), 2);
        strokeWidth = Utility.dpToPx(getContext(), 4);
        padding = Utility.dpToPx(getContext(), 8);
        subLabelTextSize = Utility.dpToPx(getContext(), 6);
        labelTextSize = Utility.dpToPx(getContext(), 8);
        labelGap = Utility.dpToPx(getContext(), 4);//标签到刻度线的距离
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 抗锯齿笔刷
        arcPaint.setDither(true); // 抗抖动
        arcPaint.setStyle(Paint.Style.STROKE);// 空心
        arcPaint.setDither(true);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);//圆角笔刷
        dashEffect = new DashPathEffect(new float[] { thinStrokeWidth, thinStrokeWidth * 3 }, 1);
        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 抗锯齿笔刷
        tickPaint.setStyle(Paint.Style.STROKE);// 空心

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 抗锯齿笔刷
        textPaint.setStyle(Paint.Style.FILL);// 实心
        textPaint.setColor(textColor);
        fontMetrics = textPaint.getFontMetricsInt();

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 抗锯齿笔刷
        progressPaint.setStyle(Paint.Style.STROKE);// 空心
        progressPaint.setStrokeWidth(thinStrokeWidth);// 笔刷宽度
        progressPaint.setColor(getResources().getColor(R.color.limit_scores_dashboard_outer_current_color));
        progressPaint.setStrokeCap(Paint.Cap.ROUND);//圆角笔刷

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setStyle(Paint.Style.FILL);// 实心
        indicatorPaint.setColor(getResources().getColor(R.color.white));
        indicatorPaint.setFilterBitmap(true);
        indicatorPaint.setDither(true);

        commentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        commentPaint.setStyle(Paint.Style.FILL);// 实心
        commentPaint.setColor(textColor);

        // The drawable must be a BitmapDrawable or the cast throws. Its full size becomes the
        // source rect for drawBitmap.
        indicatorBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.im_shine_all)).getBitmap();
        bitmapRect = new Rect(0, 0, indicatorBitmap.getWidth(), indicatorBitmap.getHeight());
        indicatorRect = new RectF();

        dialRect = new RectF();// 统一的绘制矩形
        innerRect = new RectF();
        textBounds = new Rect();
        scoreLabels = new ArrayList<>();
        levelLabels = new ArrayList<>();
        // Defaults pass through setLevels so that scoreThresholds exists before any setScore call.
        setLevels(Arrays.asList(defaultScores), Arrays.asList(defaultLevels));
    }

    /**
     * 评分
     */
    public void setScore(int score) {
        this.score = score;
        // Starting from the angle on screen rather than the last target keeps the marker from
        // jumping when an animation is interrupted.
        previousSweep = sweepAngle;
        targetSweep = scoreToSweep(score);
        // Equal angles skip the animation and the listener. For example, any two scores below the
        // first threshold both map to 0, and any two above the last both map to sweepRange.
        if(targetSweep!= sweepAngle) {
            startScoreAnimation();
        }
    }

    /**
     * 评分等级评语
     */
    public void setComment(String comment) {
        // An empty comment becomes the placeholder that drawComment checks when choosing the
        // second text line.
        if(TextUtils.isEmpty(comment)){
            this.comment = "暂无体验";
        }else{
            this.comment = comment;
        }
        invalidate();
    }

    public int getScore() {
        return score;
    }

    /**
     * 设置信用评估时间
     */
    public void setUpdateDate(String updateDate) {
        // Nothing is invalidated here. drawComment also overwrites updateDate with a fixed string
        // on every draw.
        if (TextUtils.isEmpty(updateDate)){
            this.updateDate = "";
        }else{
            this.updateDate = "评估时间:"+updateDate;
        }
    }

    /**
     * 评分转为扫射角度
     */
    private float scoreToSweep(int score) {
        // Walks the segments, adding a full segment angle for each boundary the score passes, then
        // the linear fraction of the segment it lands in. With the defaults, 625 passes 550 and
        // 600 (88 degrees) and adds (625 - 600) / 50 * 44 = 22, giving 110. The walk assumes
        // ascending thresholds.
        float sweep = 0;
        // Below the first boundary the arc is empty; above the last, the loop falls through with
        // the whole sweepRange.
        if (score < scoreThresholds[0]) {
            return sweep;
        }
        final float average = 1f / (scoreThresholds.length - 1);
        final float averageSweep = sweepRange * average;
        for (int i = 1; i < scoreThresholds.length; i++) {
            if (score <= scoreThresholds[i]) {
                return sweep + (score - scoreThresholds[i - 1])
                        / (float) (scoreThresholds[i] - scoreThresholds[i - 1])
                        * averageSweep;
            } else {
                sweep += averageSweep;
            }
        }
        return sweep;
    }

    /**
     * Inverse of scoreToSweep, applied to the current sweepAngle. It finds the first segment whose
     * end angle is not passed, interpolates between its boundaries and truncates to int. For
     * example, 110 degrees lies in segment 3 (88 to 132), giving 600 + 22 / 44 * 50 = 625.
     */
    private int sweepToScore() {
        if (sweepAngle <= 0)
            return 0;

        final float average = 1f / (scoreThresholds.length - 1);
        final float averageSweep = sweepRange * average;
        for (int i = 1; i < scoreThresholds.length; i++) {
            if (sweepAngle <= averageSweep * i) {
                return (int) (scoreThresholds[i - 1] + (sweepAngle - averageSweep
                        * (i - 1))
                        / averageSweep
                        * (scoreThresholds[i] - scoreThresholds[i - 1]));
            }
        }
        // Reached only when sweepAngle lies past the last segment's end angle.
        return 0;
    }
    /**
     * Copies both lists into the view's own lists and reparses thresholds. It neither recomputes
     * the current sweep nor invalidates, so the new labels appear on the next draw.
     */
    public void setLevels(List<String> scoreLabels,
                          List<String> levelLabels) {
        this.scoreLabels.clear();
        this.scoreLabels.addAll(scoreLabels);
        this.levelLabels.clear();
        this.levelLabels.addAll(levelLabels);
        parseScoreThresholds();
    }
    private void startScoreAnimation() {
        // The delta is fixed at start, and each frame adds fraction × delta to previousSweep. A
        // lower score gives a negative delta, so the arc shrinks.
        final float sweep = targetSweep - previousSweep;
        // Listeners are removed before cancel because cancel fires onAnimationEnd, which would
        // otherwise report the old score.
        if (animator != null) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
        animator = com.nineoldandroids.animation.ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation) {
                sweepAngle = previousSweep +(Float) animation.getAnimatedValue() * sweep;
                postInvalidate();
                // displayedScore is back-computed from the marker angle, so frame values can
                // differ from the target by the truncation in sweepToScore.
                if (listener != null) {
                    displayedScore = sweepToScore();
                    listener.onScoreChanged(displayedScore);
                }
            }
        });
        animator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                // The end reports the exact requested score, not the back-computed one. A score
                // above the last threshold is reported as is while the marker stops at the arc
                // end.
                displayedScore = score;
                if (listener != null) {
                    listener.onScoreChanged(displayedScore);
                }
                postInvalidate();
            }
        });
        animator.setDuration(1500L).start();
    }

    /**
     * 刻度
     */
    private void parseScoreThresholds() {
        // A label that is not an integer stops parsing there. That entry and those after it keep
        // 0, and only a stack trace is printed.
        scoreThresholds = new int[scoreLabels.size()];
        try {
            for (int i = 0; i < scoreLabels.size(); i++) {
                scoreThresholds[i] = Integer.parseInt(scoreLabels.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // width and height hold the view's centre coordinates. They are halved in integer
        // arithmetic, so a 601-pixel width gives 300.
        float width = getMeasuredWidth()/ 2;
        float height = getMeasuredHeight()/2;
        int drawableSize = Math.min(getMeasuredHeight(), getMeasuredWidth());
        // The dial is a square of the smaller side, with its centre pushed down by a sixth of that
        // side because the arc is open at the bottom. For a 600 x 400 view: side 400, centre (300,
        // 200 + 66 = 266), and dialRect (100, 66, 500, 466).
        float top = height+drawableSize/6;
        dialRect.set(width - drawableSize / 2, top- drawableSize / 2, width + drawableSize / 2, top + drawableSize / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Order matters: drawArcTrack sets innerRect for the tick, label and comment steps, and
        // each later step paints over the earlier ones.
        drawArcTrack(canvas);
        drawTicksAndLabels(canvas);
        drawIndicator(canvas);
        drawComment(canvas);
    }

    // 绘制示数
    private void drawIndicator(Canvas canvas) {
        // A negative sweep skips both the progress arc and the marker.
        if (sweepAngle < 0) // 防止刻度线小于起始角度
            return;

        // Clamping writes back to sweepAngle, so sweepToScore also sees the capped value.
        if (sweepAngle > (float) sweepRange) {
            sweepAngle = (float) sweepRange;
        }
        if (sweepAngle > 0) {
            canvas.drawArc(dialRect, startAngle, sweepAngle,
                    false, progressPaint);
        }
        // Places the marker centre on dialRect's circle at startAngle + sweepAngle. Since y grows
        // downward, cos and sin here match drawArc's clockwise direction; at 270 degrees the
        // marker sits at the top centre.
        float x = dialRect.centerX() + (float) (dialRect.width() / 2F* Math.cos(Math.toRadians(startAngle +sweepAngle)));
        float y = dialRect.centerY() + (float) (dialRect.width() / 2F * Math.sin(Math.toRadians(startAngle +sweepAngle)));

        canvas.drawCircle(x, y, thinStrokeWidth, indicatorPaint);//圆形底板
        // The bitmap is drawn over the small white dot, centred on the same point.
        indicatorRect.set(x - bitmapRect.width() / 2,
                y - bitmapRect.height() / 2, x + bitmapRect.width() / 2, y + bitmapRect.height() / 2);
        canvas.drawBitmap(indicatorBitmap, bitmapRect, indicatorRect, indicatorPaint);
    }

    private void drawArcTrack(Canvas canvas){
        canvas.save();
        // Only the outer track is drawn here, at the thin width.
        arcPaint.setStrokeWidth(thinStrokeWidth);
        arcPaint.setColor(outerArcColor);
        canvas.drawArc(dialRect, startAngle, sweepRange, false, arcPaint);

        // innerRect is set here from dialRect on every frame. drawTicksAndLabels and drawComment
        // read it, so this step must run before them.
        innerRect.set(dialRect.left + padding, dialRect.top + padding,
                dialRect.right - padding, dialRect.bottom - padding);

        // Leaves arcPaint with the inner width, the inner color and no path effect.
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(innerArcColor);
        arcPaint.setPathEffect(null);
        canvas.restore();
    }

    private void drawTicksAndLabels(Canvas canvas){
        canvas.save();
        // There is one main tick per boundary and tickSubdivisions minor ticks between each pair.
        // The defaults give 5 × 6 = 30 steps and 31 ticks, spaced 220 / 30 ≈ 7.33 degrees apart.
        final int tickCount = (scoreLabels.size() - 1) * (tickSubdivisions + 1);
        // Each tick is drawn pointing straight up from the centre, the 270-degree direction. The
        // canvas is therefore turned by startAngle - 270 to put tick 0 at startAngle, then by
        // angle after each tick.
        canvas.rotate(startAngle - 270, innerRect.centerX(), innerRect.centerY());
        final float angle = sweepRange / (float) (tickCount);
        // Tick outer ends sit half a stroke width outside innerRect. Main ticks reach 6dp inward
        // and minor ticks 4dp.
        final float radius = (innerRect.width() + strokeWidth) / 2;
        for (int i = 0; i < tickCount+1; i++) {
            // Every (tickSubdivisions + 1)-th tick is a main tick at a score boundary.
            if (i % (tickSubdivisions + 1) == 0) {
                tickPaint.setStrokeWidth(2);
                tickPaint.setColor(graduationMainColor);
                canvas.drawLine(
                        innerRect.centerX(),
                        innerRect.centerY() - radius,
                        innerRect.centerX(),
                        innerRect.centerY() - radius
                                + Utility.dpToPx(getContext(), 6), tickPaint);
            }else{
                tickPaint.setStrokeWidth(1);
                tickPaint.setColor(graduationSubColor);
                canvas.drawLine(
                        innerRect.centerX(),
                        innerRect.centerY() - radius,
                        innerRect.centerX(),
                        innerRect.centerY() - radius
                                + Utility.dpToPx(getContext(), 4),
                        tickPaint);
            }

            canvas.rotate(angle, innerRect.centerX(), innerRect.centerY());
        }
        // Labels are drawn in unrotated coordinates so the text stays upright. Their positions
        // come from cos and sin of the same tick angles.
        canvas.restore();

        for (int i = 0; i < tickCount+1; i++) {
            if (i % (tickSubdivisions + 1) == 0) {
                // i / 6 maps main ticks 0, 6, …, 30 to labels 0 to 5.
                String label = scoreLabels.get(i/(tickSubdivisions+1));
                textPaint.setTextSize(labelTextSize);
                textPaint.getTextBounds(label, 0, label.length(), textBounds);
                int textWidth = textBounds.width();
                int textHeight = textBounds.height();
                // The label centre sits inside the ticks by the stroke width, labelGap and half
                // its own width; offsetX then shifts from the centre to the left edge.
                float tempRadius = radius - strokeWidth - labelGap - (textWidth / 2);
                float offsetX = -(textWidth / 2);
                // Half the text height is scaled by 1 - sin of the angle from tick 0. The offset
                // is full at the first tick and zero where a tick lies 90 degrees past it.
                float offsetY = (float) (textHeight / 2 * (1.0 - Math.sin(Math.toRadians(i * angle))));
                // With 5 subdivisions the limit is 5 / 2 + 1 = 3. Labels of segment index 4 and 5
                // (700, 950 and the fifth level name) rise by a further textHeight / 2.5.
                if (i/(tickSubdivisions+1) > tickSubdivisions/2 + 1) {
                    offsetY -= (textHeight / 2.5f);
                }
                tickPaint.setStrokeWidth(4);
                tickPaint.setColor(graduationMainColor);


                float dx = (float) (tempRadius * Math.cos(Math.toRadians( startAngle + i*angle))) ;
                float dy = (float) (tempRadius * Math.sin(Math.toRadians( startAngle + i*angle))) ;
                canvas.drawText(label, dx + innerRect.centerX()+ offsetX,dy + innerRect.centerY()+ offsetY, textPaint);
            } else if(isLabelTick(i)) {
                String label = levelLabels.get(i/(tickSubdivisions+1));
                textPaint.setTextSize(subLabelTextSize);
                textPaint.getTextBounds(label, 0, label.length(), textBounds);
                int textWidth = textBounds.width();
                int textHeight = textBounds.height();
                float tempRadius = radius - strokeWidth - labelGap - (textWidth / 2);
                float offsetX = -(textWidth / 2);
                float offsetY = (float) (textHeight / 2 * (1.0 - Math.sin(Math.toRadians(i * angle))));
                if (i/(tickSubdivisions+1) > tickSubdivisions/2 + 1) {
                    offsetY -= (textHeight / 2.5f);
                }

                float dx = (float) (tempRadius * Math.cos(Math.toRadians( startAngle + i*angle))) ;
                float dy = (float) (tempRadius * Math.sin(Math.toRadians( startAngle + i*angle))) ;
                canvas.drawText(label, dx + innerRect.centerX()+ offsetX,dy + innerRect.centerY()+ offsetY, textPaint);
            }

        }
    }

    /**
     * Picks the position within a segment for the level name. With 5 subdivisions, positions 1 to
     * 5 are minor and the odd branch picks 5 / 2 + 1 = 3; with 4 it would pick 2 of 1 to 4.
     */
    private boolean isLabelTick(int i){
        if (tickSubdivisions % 2 == 0){//偶数
            return i % (tickSubdivisions + 1) == tickSubdivisions /2;
        } else {
            return i % (tickSubdivisions + 1) == tickSubdivisions /2 + 1;
        }
    }

    /**
     * 绘制信用分的评语
     * @param canvas
     */
    private void drawComment(Canvas canvas){
        if (TextUtils.isEmpty(comment)) {
            comment = "";
        }
        commentPaint.setTextSize(commentTextSize);
        try {
            commentPaint.getTextBounds(comment ,0, comment.length(), textBounds);
        } catch (Exception e) {
        }
        // The comment is centred using its measured width, with its baseline 14dp above
        // innerRect's centre.
        int Width = textBounds.width();
        int centerY = (int)innerRect.centerY();
        canvas.drawText(comment, innerRect.centerX() - (Width / 2),
                (centerY - Utility.dpToPx(getContext(), 14)), commentPaint); // 评语

        // The second line is always one of two fixed strings chosen from the comment, replacing
        // any value set through setUpdateDate.
        updateDate = "唯有信用在  提额永不休";
        // Matches the placeholder text that setComment substitutes for an empty comment.
        if (TextUtils.isEmpty(comment) || "暂无体验".equals(comment)){
            updateDate = "仅支持网银账单用卡评测";
        }
        commentPaint.setTextSize(smallTextSize);
        commentPaint.getTextBounds(updateDate ,0, updateDate.length(), textBounds);
        int dateWidth = textBounds.width();
        // The baseline is the centre plus half of each text size plus padding, minus the same 14dp
        // shift used for the comment.
        int dateHeight = (int)(innerRect.centerY() + commentTextSize/2 + smallTextSize/2) + padding;
        canvas.drawText(updateDate, innerRect.centerX() - (dateWidth / 2),
                (dateHeight - Utility.dpToPx(getContext(), 14)), commentPaint);
    }

    /**
     * 分数监听回调
     */
    public interface OnScoreChangeListener {
        /**
         * 分数变化
         *
         * @param currentScore
         *            当前分数
         */
        void onScoreChanged(int currentScore);
    }

    /**
     * The listener is called on each animation frame and once at the end. Setting it mid-animation
     * takes effect from the next frame.
     */
    public void setOnScoreChangeListener(OnScoreChangeListener listener) {
        this.listener = listener;
    }

}
