/*
 * Reports two keyboard events through optional listeners that are set by the setters and may be
 * null. onKeyPreIme passes back-key events to one listener. onCreateInputConnection wraps the
 * keyboard's connection so the other listener hears finishComposingText. Neither hook changes the
 * default behaviour: both hand back what the superclass returns.
 */
package com.ralbemex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * EditText that tells its screen about the back key pressed while the soft keyboard is up (that
 * key goes to the keyboard first and never reaches the screen otherwise) and about the keyboard
 * finishing its composing text, e.g. when it closes.
 */
public class TextEditTextView extends EditText {

    public interface OnBackKeyListener {
        void onBackKey(int keyCode, KeyEvent event);
    }

    public interface OnFinishComposingListener {
        void onFinishComposing();
    }

    private OnBackKeyListener backKeyListener;
    private OnFinishComposingListener finishComposingListener;

    public TextEditTextView(Context context) {
        super(context);
    }

    public TextEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackKeyListener(OnBackKeyListener listener) {
        this.backKeyListener = listener;
    }

    public void setOnFinishComposingListener(OnFinishComposingListener listener) {
        this.finishComposingListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only keyCode is checked, so the listener hears both the down and the up event of one
        // press; it can tell them apart by event.getAction().
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyListener != null) {
            backKeyListener.onBackKey(keyCode, event);
        }
        // The superclass result is returned, so the listener cannot consume the key and the
        // default back handling still runs.
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // With no connection from the superclass there is nothing to wrap.
        if (connection == null) {
            return null;
        }
        return new InputConnectionWrapper(connection, true) {
            @Override
            public boolean finishComposingText() {
                // The real finish runs first, so the listener sees composing text already
                // committed; its result is passed back unchanged.
                boolean result = super.finishComposingText();
                // The field is read at call time, so a listener set after the connection was
                // created is still called.
                if (finishComposingListener != null) {
                    finishComposingListener.onFinishComposing();
                }
                return result;
            }
        };
    }
}
