/*
 * Drives an on-screen KeyboardView that types into one EditText and sits in a panel that slides up
 * and down. The constructor loads two key layouts and attaches the key listener. onKey edits the
 * field's Editable at its cursor, flips letter case on the letter layout, or calls hide. show and
 * hide animate the panel's Y translation between its measured height and zero, and the shared
 * animating flag drops requests while a slide runs; the KeyboardCallback hears when a hide slide
 * ends.
 */
package com.ralbemex.util;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralbemex.chazhengxin.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class KeyboardHelper {
	public boolean locked = false;
	/**
	 * True while letter keys on the letter layout show capitals; toggleCase flips it together with
	 * the labels and codes, so the two stay in step.
	 */
	public boolean shifted = false;
	private KeyboardView keyboardView;
	private Keyboard letterKeyboard;
	private Keyboard idCardKeyboard;
	private EditText inputField;
	private Context context;
	private Activity activity;
	/**
	 * Told through onHidden when a hide slide finishes; may be null.
	 */
	private KeyboardCallback hideListener;
	private View panel;
	
	private final int animDuration=300;
	/**
	 * Set when an animation starts and cleared when it ends; while true, animatePanel ignores new
	 * calls, so a show during a hide is dropped rather than queued.
	 */
	private boolean animating=false;
	
	/**
	 * The letter layout is shown first, with key previews off. onKey writes into inputField until
	 * setEditText replaces it.
	 */
	public KeyboardHelper(Activity activity, Context context, EditText inputField, KeyboardView keyboardView, View panel) {
		this.activity=activity;
		this.context=context;
		this.inputField=inputField;
		this.panel=panel;
		letterKeyboard=new Keyboard(context, R.xml.keboard_cardnum);
		idCardKeyboard=new Keyboard(context, R.xml.keboard_idcard);
		this.keyboardView=keyboardView;
		this.keyboardView.setKeyboard(letterKeyboard);
		this.keyboardView.setEnabled(true);
		this.keyboardView.setPreviewEnabled(false);
		this.keyboardView.setOnKeyboardActionListener(keyListener);
	}
	
	/**
	 * 1 selects the letter layout and 2 the ID card layout; any other number leaves the current
	 * layout in place.
	 */
	public void switchKeyboard(int keyboard) {
		switch(keyboard) {
		case 1:
			this.keyboardView.setKeyboard(letterKeyboard);
			break;
		case 2:
			this.keyboardView.setKeyboard(idCardKeyboard);
			break;
		}
	}
	
	private KeyboardView.OnKeyboardActionListener keyListener=new KeyboardView.OnKeyboardActionListener() {
		@Override
		public void onPress(int primaryCode) {
			
		}

		@Override
		public void onRelease(int primaryCode) {
			
		}
		
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {

			// Each key reads the live Editable and selection start, so input follows wherever the
			// cursor is.
			Editable editable=inputField.getText();
			int start=inputField.getSelectionStart();
			//完成按钮
			if (primaryCode == Keyboard.KEYCODE_CANCEL) {
				hide();
			} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
				// Removes the one character before the cursor; at position 0 nothing happens.
				if (editable!=null && editable.length()>0) {
					if (start>0) {
						editable.delete(start - 1, start);
					}
				}
			} else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
				// Case is changed in place on the letter layout's keys, then that layout is set
				// again so the view redraws the new labels; this also swaps the ID card layout out
				// if it was showing.
				toggleCase();
				// 切换Keyboard 大小写
				keyboardView.setKeyboard(letterKeyboard);
			}  else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
				// 切换键不做处理
			} else if (primaryCode==57419) {
				// 光标左移
				if (start>0) {
					// Stops at 0; the right move below stops at the text length.
					inputField.setSelection(start-1);
				}
			} else if (primaryCode==57421) {
				// 光标右移
				if (start<inputField.length()) {
					inputField.setSelection(start+1);
				}
			} else {
				// 输入普通字符
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}
		
		@Override
		public void onText(CharSequence text) {
			
		}
		
		@Override
		public void swipeUp() {
			
		}
		
		@Override
		public void swipeRight() {
			
		}
		
		@Override
		public void swipeLeft() {
			
		}
		
		@Override
		public void swipeDown() {
			
		}
	};

	/**
	 * Letter keys, as isLetter judges them, change label case and have their first code moved by
	 * 32, the ASCII gap between cases, so 'a' (97) becomes 'A' (65) and back. Keys with null or
	 * non-letter labels are left alone.
	 */
	private void toggleCase() {
		List<Keyboard.Key> keylist = letterKeyboard.getKeys();
		if(shifted) {
			shifted = false;
			for(Keyboard.Key k: keylist) {
				if (k.label!=null && isLetter(k.label.toString())) {
					k.label = k.label.toString().toLowerCase();
					k.codes[0] = k.codes[0] + 32;
				}
			}
		} else {
			shifted = true;
			for(Keyboard.Key k: keylist) {
				if (k.label!=null && isLetter(k.label.toString())) {
					k.label = k.label.toString().toUpperCase();
					k.codes[0] = k.codes[0] - 32;
				}
			}
		}
	}
	
	/**
	 * Made visible first, then slid from its measured height up to 0; does nothing if already
	 * fully shown.
	 */
	public void show() {
		if (!isShown()) {
			panel.setVisibility(View.VISIBLE);
			animatePanel(panel.getMeasuredHeight(), 0);
		}
	}
	
	/**
	 * Only the translation changes, so isHidden relies on the translation check.
	 */
	public void hide() {
		if (!isHidden()) {
			animatePanel(0, panel.getMeasuredHeight());
		}
	}
	
	/**
	 * A panel mid-slide counts as neither hidden nor shown.
	 */
	public boolean isHidden() {
		return panel.getVisibility()==View.INVISIBLE || ViewHelper.getTranslationY(panel)==panel.getMeasuredHeight();
	}

	public boolean isShown() {
		return panel.getVisibility()==View.VISIBLE && ViewHelper.getTranslationY(panel)==0;
	}
	
	/**
	 * from<to means a downward slide, which is how hide calls it, and only that case fires the
	 * callback at the end.
	 */
	private void animatePanel(final float from, final float to) {
		if (animating) {
			return;
		}
		ValueAnimator anm=ValueAnimator.ofFloat(from, to);
		anm.setTarget(panel);
		anm.setInterpolator(new AccelerateInterpolator());
		anm.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				ViewHelper.setTranslationY(panel, (Float)animation.getAnimatedValue());
				panel.invalidate();
			}
			
		});
		anm.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				animating=false;
				if (from<to && hideListener!=null) {
					hideListener.onHidden();
				}
			}

			@Override
			public void onAnimationStart(Animator animation) {
				animating=true;
			}
			
			
		});
		anm.setDuration(animDuration).start();
	}
	
	private boolean isLetter(String letter) {
		String alphabets="abcdefghijklmnopqrstuvwxyz";
		if (alphabets.indexOf(letter.toLowerCase())>-1) {
			return true;
		}
		return false;
	}
	
	//调用系统软键盘，无效
	public void disableSystemKeyboard(EditText editText) {
		int version = android.os.Build.VERSION.SDK_INT;
		
		String methodName=null;
		if (version >= 16) {
			// 4.1
			methodName = "setShowSoftInputOnFocus";
		} else if (version >= 14) {
			// 4.0
			methodName = "setSoftInputShownOnFocus";
		}

		if (methodName == null) {
			editText.setInputType(InputType.TYPE_NULL);
		} else {
			Class<EditText> cls = EditText.class;
			Method setShowSoftInputOnFocus;
			try {
				setShowSoftInputOnFocus = cls.getMethod(methodName,
						boolean.class);
				setShowSoftInputOnFocus.setAccessible(false);
				setShowSoftInputOnFocus.invoke(editText, false);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Shows the system keyboard for the view with SHOW_FORCED.
	 */
	public static void showSoftInput3(Context context, View editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}
	
	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	
	
	/**
	 * Makes editText the field the keys write into, and keeps the system soft keyboard from
	 * opening on it.
	 */
	public void setEditText(EditText editText) {
		inputField = editText;
		disableSystemKeyboard(editText);
	}

	/**
	 * Replaces any earlier callback; null stops notifications.
	 */
	public void setHideListener(KeyboardCallback callback) {
		hideListener=callback;
	}
	
	public interface KeyboardCallback {
		void onHidden();
	}
}
