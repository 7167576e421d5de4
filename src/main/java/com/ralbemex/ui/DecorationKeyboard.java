/*
 * Inflates a numeric keypad with a remark field and value display into itself and turns key clicks
 * into a KeyType and string value for one registered listener. The whole view slides vertically by
 * animating translationY between 0 (shown) and its measured height (hidden), while expand and
 * collapse separately animate the keypad's height. The animating flag, set by the slide
 * animation's callbacks, turns overlapping slide requests into no-ops.
 */
package com.ralbemex.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;

public class DecorationKeyboard extends LinearLayout implements View.OnClickListener {

	private LinearLayout container, keyboardPad;
	private int screenWidth;
	private TextView okKeyView;
	private EditText remarkEdit;
	private TextView valueEdit;
	private boolean visible;
	private KeyClickListener keyClickListener;
	private KeyType keyType;
	private String keyValue;
	private int keyboardWidth, keyboardHeight;
	@SuppressWarnings("unused")
	private final int keyRows = 4;
	private boolean animating = false;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public DecorationKeyboard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		visible = true;
		initViews();
	}

	public DecorationKeyboard(Context context) {
		this(context, null);
	}

	public DecorationKeyboard(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initViews() {
		WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		screenWidth = display.getWidth();
		// With attachToRoot true, inflate returns this view, so container is the keyboard itself
		// and the slide moves the whole view.
		container = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.decoration_keyboard, this, true);
		okKeyView = (TextView) container.findViewById(R.id.key_ok);
		keyboardPad = (LinearLayout) container.findViewById(R.id.keyboard);
		remarkEdit = (EditText) container.findViewById(R.id.remark_edit);
		valueEdit = (TextView) container.findViewById(R.id.value_edit);
		// The keypad's layout-param size is saved before any collapse so expand has a height to
		// return to.
		keyboardWidth = keyboardPad.getLayoutParams().width;
		keyboardHeight = keyboardPad.getLayoutParams().height;
		bindKeys();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void toggle() {
		float y = getTranslationY();
		// Animates to the opposite end: from 0 it goes to the measured height and hides; from the
		// measured height it goes back to 0.
		animateTo(y, this.getMeasuredHeight() - y);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void hide() {
		animateTo(0, this.getMeasuredHeight());
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void animateTo(float from, float to) {
		// A request made while a slide is running is dropped, not queued.
		if (!animating) {
			ValueAnimator animator = ValueAnimator.ofFloat(from, to);
			animator.setTarget(this);
			animator.setInterpolator(new AccelerateInterpolator());
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					container.setTranslationY((Float) animation.getAnimatedValue());
				}
			});
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					animating = false;
				}

				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					animating = true;
				}
			});
			animator.setDuration(300).start();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean isKeyboardVisible() {
		// Only the two rest positions are decided here; mid-slide it falls back to the visible
		// field, which the constructor sets to true.
		if(getTranslationY() == 0){
			return true;
		}else if(getTranslationY() == this.getMeasuredHeight()){
			return false;
		} 
		return visible;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void expand() {
		final LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) keyboardPad.getLayoutParams();
		// Grows from the current height to the height recorded in initViews, applying the layout
		// params each frame so the layout reflows.
		ValueAnimator animator = ValueAnimator.ofInt(params.height, keyboardHeight);
		animator.setTarget(keyboardPad);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				params.height = (Integer) animation.getAnimatedValue();
				keyboardPad.setLayoutParams(params);
			}
		});
		animator.setDuration(300).start();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void collapse() {
		final LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) keyboardPad.getLayoutParams();
		final int animateDimen = params.width;
		// Shrinks the keypad to zero height over 100 ms; the width is left as it is.
		ValueAnimator animator = ValueAnimator.ofInt(params.height, 0);
		animator.setTarget(keyboardPad);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				params.height = (Integer) animation.getAnimatedValue();
				keyboardPad.setLayoutParams(params);
			}
		});
		animator.setDuration(100).start();
	}

	public void clearInput() {
		remarkEdit.setText("");
		valueEdit.setText("");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children still receive the event, but every touch is reported as handled, so touches on
		// the keyboard don't pass to views behind it.
		super.dispatchTouchEvent(ev);
		return true;
	}

	public void setOnKeyClickListener(KeyClickListener listener) {
		keyClickListener = listener;
	}

	public interface KeyClickListener {
		public void onKeyClick(KeyType type, String value);
	}

	public enum KeyType {
		num, ok, del, operator, clear;
	}

	private void bindKeys() {
		// Each listed key routes to onClick, which tells them apart by view id.
		findViewById(R.id.key_0).setOnClickListener(this);
		findViewById(R.id.key_1).setOnClickListener(this);
		findViewById(R.id.key_2).setOnClickListener(this);
		findViewById(R.id.key_3).setOnClickListener(this);
		findViewById(R.id.key_4).setOnClickListener(this);
		findViewById(R.id.key_5).setOnClickListener(this);
		findViewById(R.id.key_6).setOnClickListener(this);
		findViewById(R.id.key_7).setOnClickListener(this);
		findViewById(R.id.key_8).setOnClickListener(this);
		findViewById(R.id.key_9).setOnClickListener(this);
		findViewById(R.id.key_point).setOnClickListener(this);
		findViewById(R.id.key_del).setOnClickListener(this);
		findViewById(R.id.key_clear).setOnClickListener(this);
		findViewById(R.id.key_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Defaults to num so digit and point keys only need to set keyValue; an id not listed
		// keeps num and leaves the previous keyValue.
		keyType = KeyType.num;
		switch (v.getId()) {
		case R.id.key_0:
			keyValue = "0";
			break;
		case R.id.key_1:
			keyValue = "1";
			break;
		case R.id.key_2:
			keyValue = "2";
			break;
		case R.id.key_3:
			keyValue = "3";
			break;
		case R.id.key_4:
			keyValue = "4";
			break;
		case R.id.key_5:
			keyValue = "5";
			break;
		case R.id.key_6:
			keyValue = "6";
			break;
		case R.id.key_7:
			keyValue = "7";
			break;
		case R.id.key_8:
			keyValue = "8";
			break;
		case R.id.key_9:
			keyValue = "9";
			break;
		case R.id.key_point:
			keyValue = ".";
			break;
		case R.id.key_del:
			keyValue = "del";
			keyType = KeyType.del;
			break;
		case R.id.key_clear:
			keyValue = "clear";
			keyType = KeyType.clear;
			break;
		case R.id.key_ok:
			// The ok key sends its current label text as the value.
			keyValue = okKeyView.getText().toString();
			keyType = KeyType.ok;
			break;
		}
		// With no listener set, clicks only update keyType and keyValue.
		if (keyClickListener != null) {
			keyClickListener.onKeyClick(keyType, keyValue);
		}
	}
}
