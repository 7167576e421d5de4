/*
 * Builds the whole view tree in code in the constructor: a rounded white panel with the title, one
 * CheckBox per label in order, and a row of two equal buttons. The boxes and keys lists are paired
 * by position, so label i answers for key i. showDialog clears the ticks and shows the dialog. The
 * right button runs submit, which either keeps the dialog open with a toast or closes it and
 * passes the product id and a fresh map to the listener. The left button and a touch outside only
 * close it.
 */
package com.ralbemex.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Vote dialog for a product: one check box per label, any number may be ticked. Submitting
 * reports, for the product set with setProductId, each key with "1" when its label was ticked
 * and "0" otherwise; at least one tick is needed. Each showDialog starts with no ticks.
 */
public class VoteDialog extends Dialog {

    public interface VoteListener {
        void onVoteSubmit(String pid, HashMap<String, String> selections);
    }

    /**
     * Matched to boxes by index, not by label text; if two keys are equal, the later box's value
     * overwrites the earlier one in the map.
     */
    private final List<String> keys;
    private final List<CheckBox> boxes = new ArrayList<CheckBox>();
    private final TextView titleView;
    private final VoteListener listener;
    /**
     * Null until setProductId is called, and passed to the listener as it is.
     */
    private String productId;

    public VoteDialog(Context context, String title, List<String> labels, List<String> keys, VoteListener listener) {
        super(context, R.style.dialog);
        this.keys = keys;
        this.listener = listener;
        int pad = Utility.dpToPx(context, 16.0F);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setMinimumWidth(Utility.dpToPx(context, 280.0F));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(Utility.dpToPx(context, 6.0F));
        Utility.setBackgroundCompat(root, bg);

        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        for (String label : labels) {
            CheckBox box = new CheckBox(context);
            box.setText(label);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            box.setTextColor(Color.parseColor("#666666"));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Half the 16dp padding, so each box sits 8dp below the view above it.
            params.topMargin = pad / 2;
            root.addView(box, params);
            boxes.add(box);
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utility.dpToPx(context, 40.0F));
        buttonsParams.topMargin = pad;
        // Only closes the dialog; the listener is not called, so a vote is reported only through
        // submit.
        TextView cancel = createButton(context, "取消", Color.parseColor("#999999"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Width 0 with weight 1 on both buttons splits the row into two equal halves.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        TextView submit = createButton(context, "提交", Color.parseColor("#4C93E5"));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        buttons.addView(submit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        root.addView(buttons, buttonsParams);

        setContentView(root);
        // A touch outside closes the dialog like the left button, with no callback.
        setCanceledOnTouchOutside(true);
    }

    private TextView createButton(Context context, String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(color);
        return button;
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /** Shows the dialog with every box unticked. */
    public void showDialog() {
        // Only the ticks are reset; the title and product id set earlier stay for the next
        // showing.
        for (CheckBox box : boxes) {
            box.setChecked(false);
        }
        show();
    }

    private void submit() {
        HashMap<String, String> selections = new HashMap<String, String>();
        boolean any = false;
        // Stops at the shorter of the two lists. With 3 labels and 2 keys, the third box is never
        // read, and if it is the only tick the toast appears.
        for (int i = 0; i < boxes.size() && i < keys.size(); i++) {
            boolean checked = boxes.get(i).isChecked();
            any |= checked;
            selections.put(keys.get(i), checked ? "1" : "0");
        }
        // With nothing ticked the dialog stays open and the listener is not called.
        if (!any) {
            Toast.makeText(getContext(), "请至少选择一项", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is closed before the listener runs; the map is built anew on each submit.
        dismiss();
        if (listener != null) {
            listener.onVoteSubmit(productId, selections);
        }
    }
}
