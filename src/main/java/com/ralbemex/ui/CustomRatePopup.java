/*
 * A full-screen popup for entering a custom rate in a filtered edit field; it passes the accepted
 * text to a RateConfirmListener. The constructor wires the views and the key, text, click and
 * touch listeners. Each edit stores rateText and a parsed rate, then binds the resize listener on
 * the KeyBoardLayout. After that, a keyboard close can confirm and dismiss just as the OK button
 * does. Both paths check that the rate is at most 100 and not 0. showKeyboard and hideKeyboard act
 * later, on their own Timer threads, and update a static visibility flag shared by every instance.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.ui.widget.TextEditTextView;
import com.ralbemex.util.NumberRangeFilter;

import java.util.Timer;
import java.util.TimerTask;

public class CustomRatePopup extends PopupWindow {
	private View contentView;
	private TextEditTextView editText;
	private TextView okView;
	private KeyBoardLayout keyBoard;
	/**
	 * Static, so all popups share it; written from timer threads and from resize callbacks.
	 */
	private static boolean keyboardVisible =false;
	/**
	 * Stays 0 until bindKeyboardResize sees the first shrink; this class never resets it.
	 */
	private int baseHeight;
	private RateConfirmListener listener;
	/**
	 * Raw text from the latest edit; when empty or null, OK shows a prompt instead of confirming.
	 */
	private String rateText;
	/**
	 * Assigned only for non-empty text, so it keeps its last value when the field is cleared; the
	 * empty rateText check runs first on both confirm paths.
	 */
	private Double rate;

	public CustomRatePopup(final Context context, RateConfirmListener listener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.new_tax_item, null);
		
		this.listener = listener;
		okView = (TextView) contentView.findViewById(R.id.ok);
		editText = (TextEditTextView) contentView.findViewById(R.id.edit);
		keyBoard = (KeyBoardLayout) contentView.findViewById(R.id.key_board);

		editText.setFilters(new InputFilter[] {
				new NumberRangeFilter(true, 2, context)
		});

		// Requests the soft keyboard 150 ms later, once the popup's views exist.
		showKeyboard(editText);

		editText.setOnBackKeyListener(new TextEditTextView.OnBackKeyListener() {
			@Override
			public void onBackKey(int keyCode, KeyEvent event) {
				// Acts only on the key release, so one back press dismisses once.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					showKeyboard(editText);
					hideKeyboard(editText);
					dismiss();
				}

			}
		});

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				rateText = s.toString();
				// Parses only non-empty text; for example "3.5" gives rate 3.5.
				if (null != s && !TextUtils.isEmpty(s)) {
					rate = Double.valueOf(s.toString());
				}
				// Binds the resize listener again on every edit, so keyboard-close detection
				// starts with the first change.
				bindKeyboardResize(contentView);
			}
		});

		contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showKeyboard(editText);
				hideKeyboard(editText);
				dismiss();
			}
		});
		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Checks run in order: empty text, then above 100, then exactly 0. For example
				// "150" shows the range toast, "0" shows the zero toast, and "3.5" dismisses and
				// confirms; a null rate does nothing.
				if (TextUtils.isEmpty(rateText)) {
					Toast.makeText(context, "请输入自定义利率", Toast.LENGTH_SHORT).show();

				} else {
					if (null != rate) {
						if (rate > 100) {
							Toast.makeText(context, "超出最大范围100", Toast.LENGTH_SHORT).show();
							
						} else if ((double) rate == 0) {
							Toast.makeText(context, "利率不能为0", Toast.LENGTH_SHORT).show();

						} else {
							dismiss();
							hideKeyboard(editText);
							// Passes the field's text as typed, not the parsed Double.
							CustomRatePopup.this.listener.onConfirm(editText.getText().toString());
						}
					}
				}

			}
		});
		
		this.setOutsideTouchable(true); // 设置PopupWindow可触摸

		contentView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// A release above the top of rl_lay counts as a tap outside the panel; returning
				// true consumes every touch on the content.
				int height = contentView.findViewById(R.id.rl_lay).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
						hideKeyboard(editText);
					}
				}
				return true;
			}

		});
		this.setContentView(contentView);
		// Fills the screen in both directions; being focusable lets the edit field receive
		// keyboard input.
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0x00000fff));
		this.setAnimationStyle(R.style.dialog_animation);
		
		// Dismissals from any path, including outside touches, also hide the keyboard.
		this.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// 在Dismiss的时候隐藏软键盘
			@Override
			public void onDismiss() {
				hideKeyboard(editText);
			}
		});
		// When the input method finishes composing, the resize listener is bound again, as it is
		// after text changes.
		editText.setOnFinishComposingListener(new TextEditTextView.OnFinishComposingListener() {

			@Override
			public void onFinishComposing() {

				bindKeyboardResize(contentView);
			}
		});

	}

	public void showKeyboard(final EditText editText) {

		// A new Timer is made for each call, and the task cancels it after running so its thread
		// ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				if (null != imm) {

					imm.showSoftInput(editText, 0);
					keyboardVisible = true;
				}
				timer.cancel();

			}
		}, 150);

	}

	/**
	 * 强制隐藏软件盘
	 */
	public void hideKeyboard(final EditText editText) {
		
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				// Runs 50 ms after the call, while showKeyboard waits 150 ms.
				inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				keyboardVisible = false;
				timer.cancel();

			}
		}, 50);
	}

	/**
	 * baseHeight is captured the first time the layout shrinks, which is taken as the keyboard
	 * opening. Growing above it afterwards counts as the keyboard closing. Example: old height
	 * 1800 and new 1000 give baseHeight 1000. Then 1800 > 1000 confirms the current text if it
	 * is empty or passes the OK range checks, and dismisses.
	 */
	private void bindKeyboardResize(View contentView) {

		KeyBoardLayout keyboardLayout = ((KeyBoardLayout) contentView.findViewById(R.id.key_board));
		keyboardLayout.setOnResizeRelativeListener(new KeyBoardLayout.OnResizeListener() {
			@Override
			public void onResize(int w, int h, int ow, int oh) {

				// Records the first shrink seen with a known old height as the height with the
				// keyboard open.
				if (h < oh && oh > 0 && baseHeight == 0) {
					baseHeight = h;

				}
				if (h < oh) {

					keyboardVisible = true;

				} else if (h > baseHeight || baseHeight == 0) {
					// The flag has just been set to false, so the next check depends only on
					// whether the popup is still showing.
					keyboardVisible = false;
					if (isShowing() && !keyboardVisible) {
						// Uses the same limits as OK, but empty text also confirms, passing an
						// empty string.
						if (TextUtils.isEmpty(rateText) || (null != rate && rate <= 100 && (double) rate != 0)) {
							listener.onConfirm(editText.getText().toString());
						}
						showKeyboard(editText);
						hideKeyboard(editText);
						dismiss();
					}

				} else {

					// A height between the earlier one and baseHeight is still treated as keyboard
					// open.
					keyboardVisible = true;
				}
			}
		});
	}

	public interface RateConfirmListener {
		public void onConfirm(String rateText);
	}
}
