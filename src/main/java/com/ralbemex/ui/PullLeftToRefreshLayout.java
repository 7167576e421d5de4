/*
 * A FrameLayout wrapping one content view that can be dragged left past its right edge to trigger
 * a refresh. Once the content cannot scroll further right, a leftward swipe is intercepted.
 * onTouchEvent then slides the content left on a decelerating curve, widens an AnimView strip on
 * the right, and moves a hint view whose text switches to a release prompt past a set distance. On
 * release, a ValueAnimator slides everything back, and if the release prompt was showing, the
 * refresh listener runs when that animation ends. The helper views and animators are built in a
 * Runnable posted from the constructor, so they exist only after the first message-loop turn.
 */
package com.ralbemex.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;

public class PullLeftToRefreshLayout extends FrameLayout {

	/**
	 * Told true when a horizontal pull starts and false when it ends, and only when the state
	 * actually changes.
	 */
	BoolCallback scrollListener;
	OnRefreshListener refreshListener;

	private static final Interpolator linearInterpolator = new LinearInterpolator();

	private float density;
	private View contentView;
	private AnimView animView;
	private View loadMoreView;
	private TextView loadMoreTextView;

	private float downX;
	private float lastX;
	
	private float triggerDistance;
	private float maxDistance;
	/**
	 * These three fields are static, so every instance shares the values last written by any
	 * constructor.
	 */
	private static float textSwitchDistance;
	private static String loadMoreText;
	private static String releaseLoadMoreText;

	private RotateAnimation showArrowAnimation;
	private RotateAnimation hideArrowAnimation;

	private ValueAnimator resetAnimator;

	private boolean refreshing = false;
	private boolean scrollState = false;

	/**
	 * With a factor of 10 the curve is 1-(1-x)^20, which nears 1 quickly, so the eased offset
	 * stays close to the raw offset.
	 */
	private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(
			10);

	/**
	 * Stored negated, so the hint view starts pushed past the right edge by the margin dimension.
	 */
	private int rightMargin;
	private int bgColor;

	public PullLeftToRefreshLayout(Context context) {
		this(context, null, 0);
	}

	public PullLeftToRefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullLeftToRefreshLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		// Distances converted from dp to pixels: 100 caps the slide, 30 is compared with half the
		// slide to switch the hint text, and 20 is the minimum slide that plays the AnimView
		// bounce.
		maxDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				100, context.getResources().getDisplayMetrics());
		textSwitchDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				30, context.getResources().getDisplayMetrics());
		triggerDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				20, context.getResources().getDisplayMetrics());
		rightMargin = -getResources().getDimensionPixelSize(R.dimen.pull_left_margin);
		loadMoreText = getResources().getString(R.string.scan_more);
		releaseLoadMoreText = getResources().getString(R.string.release_scan_more);
		
		TypedArray a = context.obtainStyledAttributes(attrs, com.ralbemex.credit.AttrIds.StyleableAttrs.PullLeftToRefreshLayout);
		bgColor = a.getColor(0, Color.rgb(243, 242, 242));
		a.recycle();
		
		// Deferred because children inflated from XML are not attached yet when the constructor
		// runs. Afterwards getChildAt(0) is the content view, and the helper views are added after
		// it so they draw on top.
		post(new Runnable() {

			@Override
			public void run() {
				contentView = getChildAt(0);
				initAnimView();
				initLoadMoreView();
				initResetAnimator();
				initArrowAnimations();
			}
		});
	}

	private void initAnimView() {
		density = getContext().getResources().getDisplayMetrics().density;
		// The strip's width starts at 0 and is later set from the slide distance. Right gravity
		// makes it grow from the right edge.
		FrameLayout.LayoutParams animViewParams = new FrameLayout.LayoutParams(
				0, (int) (getResources().getDimension(
						R.dimen.main_welfar_height) + 0.5f));
		animViewParams.gravity = Gravity.RIGHT;
		animView = new AnimView(getContext());
		animView.setLayoutParams(animViewParams);
		animView.setBgColor(bgColor);
		animView.setBezierBackDur(350);
		addInternalView(animView);
	}

	private void initLoadMoreView() {
		FrameLayout.LayoutParams loadViewParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) (getResources()
						.getDimension(R.dimen.main_welfar_height) + 0.5f));
		loadViewParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		loadViewParams.setMargins(0, 0, rightMargin, 0);
		loadMoreView = LayoutInflater.from(getContext()).inflate(
				R.layout.item_load_more, this, false);
		loadMoreView.setLayoutParams(loadViewParams);
		loadMoreTextView = (TextView) loadMoreView.findViewById(R.id.tvMoreText);
		addInternalView(loadMoreView);
	}

	private void initArrowAnimations() {
		showArrowAnimation = new RotateAnimation(0, 180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		showArrowAnimation.setInterpolator(linearInterpolator);
		showArrowAnimation.setDuration(200);
		showArrowAnimation.setFillAfter(true);
		hideArrowAnimation = new RotateAnimation(180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		hideArrowAnimation.setInterpolator(linearInterpolator);
		hideArrowAnimation.setDuration(200);
		hideArrowAnimation.setFillAfter(true);
	}

	@TargetApi(11)
	private void initResetAnimator() {
		// Built only when a content view exists. The start and end values are replaced through
		// setFloatValues before each start.
		if (contentView != null) {
			resetAnimator = ValueAnimator.ofFloat(maxDistance, 0f);
			resetAnimator.addListener(new ResetAnimatorListener());
			resetAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float value = (Float) animation.getAnimatedValue();
							// Above triggerDistance the strip width is left alone. At or below it,
							// the value is scaled by the eased fraction: with a 20 px trigger, a
							// value of 10 maps to about 10, and a value of 1 maps to
							// 1*(1-0.95^20), about 0.64.
							if (value <= triggerDistance) {
								value = value
										* decelerateInterpolator
												.getInterpolation(value
														/ triggerDistance);
								animView.getLayoutParams().width = (int) value;
								animView.requestLayout();
							}
							if (contentView != null) {
								contentView.setTranslationX(-value);
							}
							updateLoadMore(value, true);
						}
					});
			resetAnimator.setDuration(500);
		}
	}

	/**
	 * Goes straight to the FrameLayout method, bypassing the single-child check, so the helper
	 * views can join the layout.
	 */
	private void addInternalView(View child) {
		super.addView(child);
	}

	@Override
	public void addView(View child) {
		// Rejects a second child added through this method and records the first one as the
		// content view.
		if (getChildCount() >= 1) {
			throw new RuntimeException("you can only attach one child");
		}
		contentView = child;
		super.addView(child);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// During a refresh every touch is intercepted, so the content ignores input until the
		// reset animation ends.
		if (refreshing) {
			return true;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			lastX = downX;
			setScrollState(false);
			break;
		case MotionEvent.ACTION_MOVE:
			float curX = ev.getX();
			// Needs more than 10 px of leftward travel since DOWN and content that cannot scroll
			// further right. The gesture is then taken from the child.
			if (curX - downX < -10 && !canChildScrollRight()) {
				setScrollState(true);
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@TargetApi(11)
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float curX = ev.getX();
			lastX = curX;
			// The drag is clamped to 0..2*maxDistance, halved, then eased. For example, with
			// maxDistance 300 px, a 200 px drag gives an offset of 100 and a fraction of 1/3, so
			// the translation is -100*(1-(2/3)^20), about -100. The strip width equals the slide.
			float distance = downX - curX;
			distance = Math.max(0, Math.min(maxDistance * 2, distance));
			if (contentView != null && distance > 0) {
				float offset = distance / 2;
				float currentX = -offset
						* decelerateInterpolator
								.getInterpolation(offset / maxDistance);
				contentView.setTranslationX(currentX);
				animView.getLayoutParams().width = (int) -currentX;
				animView.requestLayout();
				updateLoadMore(-currentX, false);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (contentView != null) {
				// Whatever the distance, the content animates back from its current offset. Only a
				// release at or past triggerDistance also plays the AnimView bounce, and it marks
				// a refresh only if the release prompt is showing.
				float originalTranslationX = Math.abs(contentView.getTranslationX());
				if (originalTranslationX >= triggerDistance) {
					resetAnimator.setFloatValues(originalTranslationX, 0);
					resetAnimator.start();
					animView.startBezierBack();
					if (isReleaseReady()) {
						refreshing = true;
					}
				} else {
					resetAnimator.setFloatValues(originalTranslationX, 0);
					resetAnimator.start();
				}
				setScrollState(false);
			}
			break;
		default:
			return super.onTouchEvent(ev);
		}
		return true;
	}

	private boolean canChildScrollRight() {
		if (contentView == null) {
			return false;
		}
		// Direction 1 asks whether the content can still scroll to reveal more on its right.
		return android.support.v4.view.ViewCompat.canScrollHorizontally(contentView, 1);
	}

	@TargetApi(11)
	private void updateLoadMore(float currentDistance, boolean isInTransToLeft) {
		// The hint moves at half the slide and stops moving past textSwitchDistance, where the
		// release prompt appears. While the content animates back the text is not reset, so the
		// prompt stays until the animation ends.
		currentDistance /= 2;
		if (currentDistance <= textSwitchDistance) {
			loadMoreView.setTranslationX(-currentDistance);
			if (!isInTransToLeft) {
				updateLoadMoreText(loadMoreText);
			}
		} else {
			updateLoadMoreText(releaseLoadMoreText);
		}
	}

	private boolean updateLoadMoreText(String text) {
		String originText = loadMoreTextView.getText().toString();
		boolean changed = false;
		if (!text.equals(originText)) {
			loadMoreTextView.setText(text);
			changed = true;
		}
		return changed;
	}

	/**
	 * Readiness to refresh is read from the hint's current text rather than from a separate flag.
	 */
	private boolean isReleaseReady() {
		String releaseText = releaseLoadMoreText;
		String currentText = loadMoreTextView.getText().toString();
		if (releaseText.equals(currentText)) {
			return true;
		}
		return false;
	}

	/**
	 * Fires the listener only on real changes, so repeated MOVE events report just once.
	 */
	private void setScrollState(boolean state) {
		if (scrollState != state) {
			scrollState = state;
			if (scrollListener != null) {
				scrollListener.onResult(state);
			}
		}
	}

	public void setOnScrollListener(BoolCallback listener) {
		this.scrollListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	@TargetApi(11)
	private class ResetAnimatorListener implements
			Animator.AnimatorListener {

		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			if (refreshListener != null && refreshing) {
				refreshListener.onRefresh();
			}
			loadMoreTextView.setText(loadMoreText);
			refreshing = false;
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}
	}

}
