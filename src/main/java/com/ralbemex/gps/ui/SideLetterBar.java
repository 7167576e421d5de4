/*
 * Vertical index bar that draws 28 labels, two header labels followed by A to Z, in equal slices
 * of its height. dispatchTouchEvent maps the touch's Y position to a slice and reports a newly
 * entered label to the LetterChangedListener. It then highlights that label and shows it in the
 * optional overlay TextView. Lifting the finger clears the highlight and hides the overlay.
 */
package com.ralbemex.gps.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;

/**
 * 侧边字母索引栏
 */
public class SideLetterBar extends View {

	private final static String[] LETTERS = {"定位", "热门", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z"};

	/**
	 * -1 means nothing is highlighted; a label is reported only when the touched slice differs
	 * from this index.
	 */
	private int selectedIndex = -1;
	private Paint paint = new Paint();
	private TextView overlay;
	private boolean touching = false;
	private LetterChangedListener listener;

	public SideLetterBar(Context context) {
		super(context);
	}

	public SideLetterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideLetterBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOverlay(TextView overlay) {
		this.overlay = overlay;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (touching) {
			canvas.drawColor(Color.TRANSPARENT); //设置为透明
		}

		int height = getHeight();
		int width = getWidth();
		// Integer division: e.g. a 570 px bar gives 20 px slots, and the 10 px left over below the
		// last label stay blank.
		int singleHeight = height / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			// The paint is reset after each label, so size, color and anti-aliasing are applied
			// again each time and the highlight color does not carry over.
			paint.setTextSize(getResources().getDimension(R.dimen.side_letter_bar_letter_size));
			paint.setColor(getResources().getColor(R.color.gray));
			paint.setAntiAlias(true);
			if (i == selectedIndex) {
				paint.setColor(getResources().getColor(R.color.gray_deep));
			}
			float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
			// Baseline at the bottom of slot i; with 20 px slots, label 0 sits on y = 20 and label
			// 2 on y = 60.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldSelectedIndex = selectedIndex;
		final LetterChangedListener listener = this.listener;
		// E.g. height 560 and y 95 gives 95 / 560 × 28 = 4.75, truncated to 4, which is "C". y at
		// or past the height gives 28 and is rejected below; y slightly above the top truncates to
		// 0.
		final int currentSelectedIndex = (int) (y / getHeight() * LETTERS.length);// 计算当前MotionEvent的坐标位于哪个字母

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// With no listener set, the label is neither highlighted nor shown in the overlay.
				touching = true;
				// 位置发生变化且没有越界时才进行刷新
				if (oldSelectedIndex != currentSelectedIndex
						&& listener != null && currentSelectedIndex >= 0 && currentSelectedIndex < LETTERS.length) {
					// The listener is told before the highlight is redrawn.
					listener.onLetterChanged(LETTERS[currentSelectedIndex]);
					selectedIndex = currentSelectedIndex;
					invalidate();
					if (overlay != null) {
						overlay.setVisibility(View.VISIBLE);
						overlay.setText(LETTERS[currentSelectedIndex]);
					}
				}
				break;

			case MotionEvent.ACTION_UP:
				touching = false;
				// Clearing the index lets the next touch on the same label be reported again.
				selectedIndex = -1;
				invalidate();
				if (overlay != null) {
					overlay.setVisibility(View.GONE);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (oldSelectedIndex != currentSelectedIndex
						&& listener != null && currentSelectedIndex >= 0 && currentSelectedIndex < LETTERS.length) {
					listener.onLetterChanged(LETTERS[currentSelectedIndex]);
					selectedIndex = currentSelectedIndex;
					invalidate();
					if (overlay != null) {
						overlay.setVisibility(View.VISIBLE);
						overlay.setText(LETTERS[currentSelectedIndex]);
					}
				}
				break;
		}
		// Every event is consumed here, and super.dispatchTouchEvent is never called, so
		// onTouchEvent is not reached through this path.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	// 委托模式
	public void setOnLetterChangedListener(LetterChangedListener listener) {
		this.listener = listener;
	}

	public interface LetterChangedListener {
		public void onLetterChanged(String letter);
	}
}
