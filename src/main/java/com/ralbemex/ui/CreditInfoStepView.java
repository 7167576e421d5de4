/*
 * Draws a horizontal row of step icons. The current step's icon sits large at the centre. Earlier
 * steps shrink to the left with a check mark on their corner, and later steps sit at or beyond the
 * right edge. A line joins the icon centres, and the current step's name sits below the row.
 * setSteps copies the step data, rebuilds the child views and clears the positioned flag, so the
 * next onMeasure runs layoutIcons once to place everything. Icon centres live in each ImageView's
 * pivotX/pivotY and sizes in its layout params, and onLayout turns those into bounds. Each later
 * setCurrentStep flips the current icon, then computeOffsets and animateSteps slide and resize
 * every icon, calling requestLayout on each frame.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CreditInfoStepIconData;

import java.util.ArrayList;
import java.util.List;

public class CreditInfoStepView extends ViewGroup {
    /**
     * Pixel sizes read once from dimension resources: lineHeight is the connecting line's
     * thickness, and the two edges are the square sizes of the centred icon and of the smaller
     * non-current icons.
     */
    private int lineHeight;
    private int currentIconEdge;
    private int doneIconEdge;

    private TextView stepNameView;
    private View lineView;
    /**
     * Negative vertical shift that raises the icon row above the vertical middle, leaving room for
     * the line and the step name below it.
     */
    private int textOffsetY;
    private int textMargin;

    /**
     * Centre of the current icon, recomputed on every measure; the line, the name text and all
     * icon positions are derived from it.
     */
    private Point center;
    private List<CreditInfoStepIconData> steps;
    /**
     * One ImageView per step, in step order, with the same indices as steps and checkIcons.
     */
    private List<ImageView> stepIcons;
    /**
     * Per-icon movement for the next animation, indexed like stepIcons; empty unless the last
     * applyStep moved forward.
     */
    private List<StepOffset> offsets;
    private int currentStep;
    private ImageView currentIcon;
    /**
     * The step that was current before the last applyStep; computeOffsets plans its moves from
     * this index.
     */
    private int previousStep;
    /**
     * Created with the looper of the thread that builds the view, so the delayed animator starts
     * run on that thread.
     */
    private Handler handler = new Handler() {
    };
    private int okIconEdge;
    private Drawable checkDrawable;
    /**
     * Check-mark overlays, one per step icon. A pivotY of -1 marks an overlay that onLayout must
     * skip.
     */
    private List<ImageView> checkIcons;
    private List<ImageView> extraIcons;
    /**
     * True once layoutIcons has placed the icons. It keeps later measures, including those
     * triggered by animation frames, from resetting the animated pivots.
     */
    private boolean positioned;

    public CreditInfoStepView(Context context) {
        this(context, null);
    }

    public CreditInfoStepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreditInfoStepView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * All resources and the two fixed children are set up here. Step icons are only created later,
     * by rebuildViews.
     */
    private void initViews() {
        steps = new ArrayList<CreditInfoStepIconData>();
        stepIcons = new ArrayList<ImageView>();
        extraIcons = new ArrayList<ImageView>();
        checkIcons = new ArrayList<ImageView>();
        offsets = new ArrayList<CreditInfoStepView.StepOffset>();

        lineHeight = (int) getResources().getDimension(
                R.dimen.credit_info_line_height);
        textMargin = (int) getResources().getDimension(
                R.dimen.credit_info_drawble_text_margin);
        currentIconEdge = (int) getResources().getDimension(
                R.dimen.credit_info_current_drawble_edge);
        doneIconEdge = (int) getResources().getDimension(
                R.dimen.credit_info_done_drawble_edge);
        okIconEdge = (int) getResources().getDimension(
                R.dimen.credit_info_ok_drawble_edge);
        checkDrawable = getResources().getDrawable(R.drawable.ic_gouxuan);

        lineView = new View(getContext());
        lineView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, lineHeight));
        lineView.setBackgroundColor(getResources().getColor(
                R.color.white));

        stepNameView = new TextView(getContext());
        stepNameView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        stepNameView.setTextSize(13);
        stepNameView.setTextColor(getResources().getColor(R.color.white));

        setBackgroundDrawable(getResources().getDrawable(R.drawable.im_bg));

        center = new Point();
    }

    /**
     * With steps present, the content height is currentIconEdge plus textMargin plus the text
     * height. The content width fits about half the steps: for 5 steps, 5/2+1 = 3 icons, giving
     * currentIconEdge + 2 * doneIconEdge. Either dimension grows to the size offered by the parent
     * if that is larger.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightSpec);

        int widthSpecSize = MeasureSpec.getSize(w);
        int widthSpecMode = MeasureSpec.getMode(w);
        int heightSpecSize = MeasureSpec.getSize(h);
        int heightSpecMode = MeasureSpec.getSize(h);

        int measuredWidth = 0;
        int measuredHeight = 0;
        if (steps != null && steps.size() > 0) {
            measuredHeight = currentIconEdge + textMargin;
            measuredWidth = 0;
            for (int i = 0; i < steps.size() / 2 + 1; i++) {
                if (i == 0) {
                    measuredWidth += currentIconEdge;
                } else
                    measuredWidth += doneIconEdge;
            }

        }

        // A spec of 0 is UNSPECIFIED mode with size 0, so the text reports its natural size for
        // the current step name.
        stepNameView.measure(0, 0);

        measuredHeight += stepNameView.getMeasuredHeight();

        if (heightSpecSize > measuredHeight)
            measuredHeight = heightSpecSize;

        if (widthSpecSize > measuredWidth)
            measuredWidth = widthSpecSize;
        setMeasuredDimension(
                MeasureSpec.makeMeasureSpec(measuredWidth, widthSpecMode),
                MeasureSpec.makeMeasureSpec(measuredHeight, heightSpecMode));
        // Example: a measured height of 200, a lineHeight of 2 and text 40 high give textOffsetY =
        // -42 and center.y = 100 - 42 = 58.
        textOffsetY = -(lineHeight + stepNameView.getMeasuredHeight());
        center.x = getMeasuredWidth() / 2;
        center.y = getMeasuredHeight() / 2 + textOffsetY;

        // The first measure after setSteps places the icons. Later measures leave the pivots to
        // the running animators.
        if (!positioned) {
            layoutIcons();
        }

    }

    /**
     * Each icon is laid out as a square of its layout-param width and height centred on its pivot.
     * With an odd width, the integer halves make the bounds one pixel narrower.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r,
                            int b) {
        if (stepIcons.size() < 1)
            return;
        for (int i = 0; i < stepIcons.size(); i++) {
            ViewGroup.LayoutParams params = stepIcons.get(i).getLayoutParams();
            ImageView icon = stepIcons.get(i);
            stepIcons
                    .get(i)
                    .layout((int) icon.getPivotX() - params.width / 2,
                            (int) icon.getPivotY() - params.height / 2,
                            (int) icon.getPivotX() + params.width / 2,
                            (int) icon.getPivotY() + params.height / 2);
            ImageView checkIcon = checkIcons.get(i);
            // Overlays marked with the -1 sentinel are not laid out in this pass and keep whatever
            // bounds they had before.
            if (checkIcon.getPivotY() != -1) {
                ViewGroup.LayoutParams checkParams = checkIcons.get(i).getLayoutParams();
                checkIcons.get(i)
                        .layout((int) checkIcon.getPivotX() - checkParams.width / 2,
                                (int) checkIcon.getPivotY() - checkParams.height / 2,
                                (int) checkIcon.getPivotX() + checkParams.width / 2,
                                (int) checkIcon.getPivotY() + checkParams.height / 2);
            }
        }

        // The line spans from the first icon's centre to the last icon's centre, so its ends
        // follow the icons while they animate.
        ViewGroup.LayoutParams lineParams = lineView.getLayoutParams();
        int lineLeftX = (int) stepIcons.get(0).getPivotX();
        int lineRightX = (int) (stepIcons.get(stepIcons.size() - 1)
                .getPivotX());
        lineParams.width = lineRightX - lineLeftX;
        lineView.setLayoutParams(lineParams);
        lineView.layout(lineLeftX, (int) (center.y - lineHeight / 2.0f),
                lineRightX, (int) (center.y + lineHeight / 2.0f));

        int left = getMeasuredWidth() / 2 - stepNameView.getMeasuredWidth() / 2;
        int right = left + stepNameView.getMeasuredWidth();
        // The name is centred horizontally and starts textMargin below the bottom edge of a
        // full-size current icon.
        int top = center.y + currentIconEdge / 2 + textMargin;
        int bottom = top + stepNameView.getMeasuredHeight();
        stepNameView.layout(left, top, right, bottom);
    }

    /**
     * Splits icons into those before currentStep and those after it, and puts the current icon at
     * centre. Requires 0 <= currentStep < stepIcons.size(); otherwise get throws.
     */
    private void layoutIcons() {
        if (stepIcons == null) {
            return;
        }
        int size = stepIcons.size();
        if (size < 1)
            return;

        currentIcon = stepIcons.get(currentStep);
        List<ImageView> doneIcons = new ArrayList<ImageView>();
        List<ImageView> otherIcons = new ArrayList<ImageView>();
        for (int i = 0; i < stepIcons.size(); i++) {
            if (i < currentStep) {
                doneIcons.add(stepIcons.get(i));
            } else if (i > currentStep) {
                otherIcons.add(stepIcons.get(i));
            }
        }

        // x of the current icon's left edge. The done icons are spread over the space to the left
        // of it.
        int maxPaddingToUse = center.x - currentIconEdge / 2;
        int itemPadding = 0;
        final int MORE_ITEM_OFFSET = 3;

        // With two or more done icons the spacing is fixed at a third, so the oldest ones fall off
        // the left. Example: maxPaddingToUse 250 and 4 done icons give a spacing of 83 and centres
        // at -82, 1, 84 and 167. With 1 done icon the spacing is 125 and its centre is at 125.
        if (doneIcons.size() >= 2) {
            itemPadding = (maxPaddingToUse) / MORE_ITEM_OFFSET;
        } else {
            itemPadding = (maxPaddingToUse) / (doneIcons.size() + 1);
        }

        for (int i = 0; i < doneIcons.size(); i++) {
            ImageView icon = stepIcons.get(i);
            icon.setImageDrawable(steps.get(i).getDoneDrawable());
            // Icons are numbered from the oldest, so icon i sits (doneIcons.size() - i) spacings
            // left of the current icon's edge.
            icon.setPivotX(maxPaddingToUse - (doneIcons.size() - i)
                    * itemPadding);

            icon.setPivotY(center.y);
            icon.setLayoutParams(new ViewGroup.LayoutParams(doneIconEdge,
                    doneIconEdge));

            ImageView checkIcon = checkIcons.get(i);
            // Placing the overlay centre at the icon centre plus half the icon edge minus half the
            // overlay edge aligns the check mark with the icon's bottom-right corner.
            checkIcon.setPivotX(icon.getPivotX() + doneIconEdge / 2 - okIconEdge / 2);
            checkIcon.setPivotY(icon.getPivotY() + doneIconEdge / 2 - okIconEdge / 2);
        }

        if (currentIcon != null) {
            currentIcon.setPivotX(center.x);
            currentIcon.setPivotY(center.y);
            // doneIcons.size() equals currentStep here, so this hides the current icon's check
            // mark.
            checkIcons.get(doneIcons.size()).setPivotX(-1);
            checkIcons.get(doneIcons.size()).setPivotY(-1);
        }

        if (otherIcons.size() > 0) {
            // This equals center.x, so the first following icon is centred on the right edge and
            // each later one is a further half width beyond it.
            int paddingOtherItem = getMeasuredWidth() / 2;
            for (int j = 0; j < otherIcons.size(); j++) {
                ViewGroup.LayoutParams params = otherIcons.get(j)
                        .getLayoutParams();
                params.width = doneIconEdge;
                params.height = doneIconEdge;
                Point point = new Point();
                point.x = (center.x + (j + 1) * paddingOtherItem);
                point.y = center.y;

                stepIcons.get(j + 1 + doneIcons.size()).setPivotX(point.x);
                stepIcons.get(j + 1 + doneIcons.size()).setPivotY(point.y);
                checkIcons.get(j + 1 + doneIcons.size()).setPivotX(-1);
                checkIcons.get(j + 1 + doneIcons.size()).setPivotY(-1);
            }
        }

        // The listener fires only from this initial placement, not after animated step changes.
        positioned = true;

        if (listener != null)
            listener.onStepChanged();

    }

    /**
     * Fills offsets with the change in centre X and edge size per icon, in stepIcons order, for
     * moving from previousStep to currentStep. Only forward moves fill the list; others leave it empty.
     */
    private void computeOffsets() {
        offsets.clear();
        if (currentStep <= previousStep)
            return;

        List<ImageView> doneIcons = new ArrayList<ImageView>();
        List<ImageView> otherIcons = new ArrayList<ImageView>();
        for (int i = 0; i < stepIcons.size(); i++) {
            if (i < previousStep) {
                doneIcons.add(stepIcons.get(i));
            } else if (i > previousStep) {
                otherIcons.add(stepIcons.get(i));
            }
        }

        // Each branch aims the done icons and the previous current icon at the slots layoutIcons
        // would give them after one more done icon. With 0 done, the previous icon moves from
        // center.x to maxPaddingToUse / 2, matching layoutIcons' single-done spacing. The targets
        // depend only on previousStep, so every forward move shifts the row by one slot.
        int maxPaddingToUse = center.x - currentIconEdge / 2;
        if (doneIcons.size() < 1) {
            offsets.add(new StepOffset(maxPaddingToUse / 2 - center.x, doneIconEdge
                    - stepIcons.get(0).getLayoutParams().width));
        } else if (doneIcons.size() < 2) {
            // Only one done icon reaches this branch. It moves to a third of the available space,
            // and the previous current icon moves to two thirds.
            int itemPadding = maxPaddingToUse
                    / (doneIcons.size() + 2);
            for (int i = 0; i < doneIcons.size(); i++) {
                offsets.add(new StepOffset((int) ((i + 1) * itemPadding
                        - stepIcons.get(i).getPivotX()),
                        doneIconEdge - stepIcons.get(i).getLayoutParams().width));

            }
            offsets.add(new StepOffset(maxPaddingToUse - itemPadding - center.x,
                    doneIconEdge
                            - stepIcons.get(doneIcons.size()).getLayoutParams().width));
        } else {
            // Two or more done icons already use the fixed one-third spacing, so each simply
            // slides one spacing left, and the previous current icon takes the slot at two
            // spacings.
            int itemPadding = maxPaddingToUse / 3;
            for (int i = 0; i < doneIcons.size(); i++) {
                offsets.add(new StepOffset(0 - itemPadding, doneIconEdge
                        - stepIcons.get(i).getLayoutParams().width));
            }
            offsets.add(new StepOffset(itemPadding * 2 - center.x,
                    doneIconEdge
                            - stepIcons.get(doneIcons.size()).getLayoutParams().width));
        }

        if (otherIcons.size() > 0) {
            int paddingOtherItem = getMeasuredWidth() / 2;
            for (int j = 0; j < otherIcons.size(); j++) {
                // Every following icon slides half the width left. Only the first one, which
                // becomes current, grows to currentIconEdge; the rest keep the done size.
                offsets.add(new StepOffset(0 - paddingOtherItem, j == 0 ? currentIconEdge
                        - otherIcons.get(j).getLayoutParams().width
                        : doneIconEdge
                        - otherIcons.get(j).getLayoutParams().width));
            }
        }
    }

    /**
     * Runs one 0-to-1 animator per planned offset and interpolates each icon's centre and edge
     * linearly from the values read at start. Each animation frame calls requestLayout so onLayout
     * redraws the row.
     */
    private void animateSteps() {
        for (int i = 0; i < offsets.size(); i++) {
            final StepOffset offset = offsets.get(i);
            final ImageView icon = stepIcons.get(i);
            final ViewGroup.LayoutParams params = icon.getLayoutParams();
            final ImageView check = checkIcons.get(i);
            final int startX = (int) icon.getPivotX();
            final int startWidth = params.width;
            final int startHeight = params.height;

            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(500);
            // Done icons keep their size (their size delta is zero), so only the check mark's x
            // needs to follow the icon.
            if (i < previousStep) {
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        icon.setPivotX((int) (startX + (Float) animation
                                .getAnimatedValue() * offset.offsetX));
                        params.width = (int) ((Float) animation
                                .getAnimatedValue() * offset.sizeDelta) + startWidth;
                        params.height = (int) ((Float) animation
                                .getAnimatedValue() * offset.sizeDelta) + startHeight;
                        check.setPivotX(icon.getPivotX() + params.width / 2 - okIconEdge / 2);
                        requestLayout();
                    }

                });

            } else if (i == previousStep) {
                animator.setTarget(icon);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        icon.setPivotX((int) ((Float) animation
                                .getAnimatedValue() * offset.offsetX) + startX);
                        params.width = (int) ((Float) animation
                                .getAnimatedValue() * offset.sizeDelta) + startWidth;
                        params.height = (int) ((Float) animation
                                .getAnimatedValue() * offset.sizeDelta) + startHeight;
                        requestLayout();
                    }

                });
                // When the previous current icon finishes shrinking, its check mark is placed at
                // its corner and it switches to the done drawable.
                final int index = i;
                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        check.setPivotX(icon.getPivotX() + params.width / 2 - okIconEdge / 2);
                        check.setPivotY(icon.getPivotY() + params.height / 2 - okIconEdge / 2);
                        icon.setImageDrawable(steps.get(index)
                                .getDoneDrawable());
                        requestLayout();
                    }
                });
            } else {
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        icon.setPivotX((int) ((Float) animation
                                .getAnimatedValue() * offset.offsetX) + startX);
                        params.width = (int) ((Float) animation
                                .getAnimatedValue() * offset.sizeDelta) + startWidth;
                        params.height = (int) ((Float) animation
                                .getAnimatedValue() * offset.sizeDelta) + startHeight;
                        requestLayout();
                    }

                });
                // Animators start 45 ms apart by index and all last 500 ms, so the last index
                // finishes last. For 5 icons that is 180 + 500 = 680 ms. Only then is currentIcon
                // switched to the new step's icon.
                final int index = i;
                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (index == offsets.size() - 1)
                            currentIcon = stepIcons.get(currentStep);
                    }
                });
            }
            // stagger the start of each icon's animation
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    animator.start();
                }
            }, 45 * i);
        }
    }

    /**
     * Before icons have been placed, currentIcon is null and the step is applied at once.
     * Otherwise the new step is applied only after the flip on the current icon ends.
     */
    private void moveToStep(final int step) {
        if (currentIcon == null) {
            applyStep(step);
        } else {
            float fromDegrees = currentIconEdge / 2.0f;
            float fromDegree = currentIconEdge / 2.0f;
            final FlipAnimation flip = new FlipAnimation(fromDegrees,
                    fromDegree, false);
            flip.setInterpolator(new AccelerateDecelerateInterpolator());
            flip.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    applyStep(step);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            currentIcon.startAnimation(flip);
        }
    }

    /**
     * The step name changes immediately, while the icons move in the animations started here.
     * Calling it with the current step gives previousStep == currentStep and therefore no
     * animation.
     */
    private void applyStep(int step) {
        previousStep = currentStep;
        currentStep = step;
        stepNameView.setText(steps.get(step).getStepName());
        computeOffsets();

        animateSteps();
    }

    /**
     * The line and the name are added first so that the icons draw above them, and each check
     * overlay is added right after its icon so it draws above that icon. Every icon starts at the
     * current-icon size with the step's normal drawable.
     */
    private void rebuildViews() {
        removeAllViews();
        addView(lineView);
        addView(stepNameView);
        stepIcons.clear();
        checkIcons.clear();
        for (CreditInfoStepIconData step : steps) {
            ImageView icon = new ImageView(getContext());
            icon.setLayoutParams(new ViewGroup.LayoutParams(currentIconEdge,
                    currentIconEdge));
            icon.setImageDrawable(step.getDrawable());
            icon.setTag(step.getStepName());
            stepIcons.add(icon);

            ImageView checkIcon = new ImageView(getContext());
            checkIcon.setImageDrawable(checkDrawable);
            checkIcon.setLayoutParams(new LayoutParams(okIconEdge, okIconEdge));
            checkIcons.add(checkIcon);

            addView(icon);
            addView(checkIcon);

        }
    }

    public void setCurrentStep(int step) {
        moveToStep(step);

    }

    /**
     * The given list's elements are copied, so later changes to the caller's list do not affect
     * the view. currentStep is set before setCurrentStep, so the call only sets the name text and
     * leaves placement to the next measure; clearing currentIcon makes that call skip the flip.
     */
    public void setSteps(List<CreditInfoStepIconData> steps, int currentStep) {
        currentIcon = null;
        offsets.clear();
        this.steps.clear();
        this.steps.addAll(steps);
        this.currentStep = currentStep;
        rebuildViews();
        positioned = false;
        setCurrentStep(currentStep);
    }

    private StepChangeListener listener;

    public void setOnChangeStatusListener(StepChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Callback run when layoutIcons finishes placing the icons.
     */
    public interface StepChangeListener {
        public void onStepChanged();
    }

    /**
     * Planned change for one icon: offsetX is the pixel change of its centre x, and sizeDelta is
     * the change of its edge length.
     */
    class StepOffset {
        int offsetX;
        int sizeDelta;

        StepOffset(int offsetX, int sizeDelta) {
            this.offsetX = offsetX;
            this.sizeDelta = sizeDelta;
        }
    }

}
