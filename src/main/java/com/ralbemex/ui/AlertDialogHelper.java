/*
 * Builds a rounded white confirm dialog entirely in code: the constructor stacks a title, a
 * message, a 1px divider and a row of two equal-width buttons, with the title and both buttons
 * hidden at first. Builder only stores settings; create() makes a new dialog and pushes title,
 * message, each button and cancelable into it. setButton decides each button's visibility and
 * recomputes the divider between them. After create(), only setButtonColor on the Builder still
 * reaches that dialog.
 */
package com.ralbemex.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.util.Utility;

/**
 * Plain confirm dialog: an optional title, a message and one or two buttons. Build it through
 * Builder; a button without a listener just closes the dialog.
 */
public class AlertDialogHelper extends Dialog {

    private TextView titleView;
    private TextView messageView;
    /**
     * Both buttons start GONE in createButton and become visible only when setButton gets a
     * non-null text.
     */
    private TextView positiveButton;
    private TextView negativeButton;
    /**
     * Vertical 1px divider between the two buttons; setButton recomputes its visibility on every
     * call.
     */
    private View buttonSplit;

    public AlertDialogHelper(Context context) {
        super(context, R.style.dialog);
        // The content is set in the constructor, so every view field exists before setTitle,
        // setMessage or setButton can use it.
        setContentView(buildContent(context));
    }

    private View buildContent(Context context) {
        // 20dp padding: the title gets it on the left, top and right, the message on all sides, so
        // the gap between them is the message's top padding alone.
        int pad = Utility.dpToPx(context, 20.0F);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(Utility.dpToPx(context, 6.0F));
        Utility.setBackgroundCompat(root, bg);
        // With a 280dp minimum width, a short message does not shrink the dialog.
        root.setMinimumWidth(Utility.dpToPx(context, 280.0F));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(pad, pad, pad, 0);
        titleView.setVisibility(View.GONE);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setTextColor(Color.parseColor("#666666"));
        messageView.setGravity(Gravity.CENTER);
        messageView.setLineSpacing(0, 1.2F);
        messageView.setPadding(pad, pad, pad, pad);
        root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        int buttonHeight = Utility.dpToPx(context, 46.0F);
        negativeButton = createButton(context, Color.parseColor("#999999"));
        // Width 0 with weight 1 splits the row equally; a GONE button takes no space, so a single
        // visible button fills the whole row.
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, buttonHeight, 1));
        buttonSplit = new View(context);
        buttonSplit.setBackgroundColor(Color.parseColor("#E5E5E5"));
        buttons.addView(buttonSplit, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        // The negative button sits on the left and the positive on the right, in the app's
        // common_blue.
        positiveButton = createButton(context, context.getResources().getColor(R.color.common_blue));
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, buttonHeight, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private TextView createButton(Context context, int color) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(color);
        button.setVisibility(View.GONE);
        return button;
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // A null or empty title hides the row, so the message starts at the top edge with its own
        // padding.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    /**
     * Shows the button with the text and hands clicks to the listener with the given
     * DialogInterface button id. With no listener a click dismisses the dialog.
     */
    private void setButton(TextView button, CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
        button.setText(text);
        // Only a null text hides the button; unlike setTitle, an empty text still shows it.
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        // the split line shows only between two buttons
        buttonSplit.setVisibility(positiveButton.getVisibility() == View.VISIBLE
                && negativeButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        // This replaces any earlier click listener. When a listener is given, the dialog is not
        // dismissed for it; the listener has to dismiss it.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(AlertDialogHelper.this, which);
                } else {
                    dismiss();
                }
            }
        });
    }

    /** Colours both buttons' text. */
    public void setButtonColor(int color) {
        // This overrides the defaults set in buildContent: #999999 for the negative button and
        // common_blue for the positive one.
        positiveButton.setTextColor(color);
        negativeButton.setTextColor(color);
    }

    /**
     * Collects title, message, buttons and cancelable, and applies them in create(). Only
     * setButtonColor also reaches a dialog already created.
     */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * True by default, so the dialog can be cancelled unless setCancelable(false) is called.
         */
        private boolean cancelable = true;
        /**
         * Null keeps each button's default colour; only a colour set here is applied in create().
         */
        private Integer buttonColor;
        /**
         * The dialog last returned by create(), kept so that setButtonColor can reach it
         * afterwards.
         */
        private AlertDialogHelper dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setButtonColor(int color) {
            this.buttonColor = color;
            // The colour is also stored, so a later create() applies it to its new dialog as well.
            if (dialog != null) {
                dialog.setButtonColor(color);
            }
            return this;
        }

        public AlertDialogHelper create() {
            // Each call builds a fresh dialog; an earlier one keeps its state, but the Builder no
            // longer refers to it.
            dialog = new AlertDialogHelper(context);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setButton(dialog.positiveButton, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            // The divider is right after this second call: positive visible and negative visible
            // shows it, and one null text hides it.
            dialog.setButton(dialog.negativeButton, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setCancelable(cancelable);
            // Applied last, so it overrides both buttons' default colours.
            if (buttonColor != null) {
                dialog.setButtonColor(buttonColor);
            }
            return dialog;
        }
    }
}
