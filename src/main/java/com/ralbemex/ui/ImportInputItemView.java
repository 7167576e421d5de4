/*
 * Builds one input row: a single-line EditText that takes the width left over, and a help icon
 * that starts hidden. The hint comes from the XML attribute or from setHint. setHint and
 * setExplains both rerun updateExplainButton, which stores the matching explanation in
 * matchedExplain. The icon's click handler reads that field to open WebActivity, passing the
 * keyword as the page title and the explanation's URL.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.AttrIds;
import com.ralbemex.credit.WebActivity;
import com.ralbemex.data.KeywordExpainData;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * One input row of the import forms: a text field with a hint, and a question-mark button that
 * shows when the hint names a keyword that has an explanation. The button opens the
 * explanation page.
 */
public class ImportInputItemView extends LinearLayout {

    private final EditText editText;
    private final ImageView explainButton;
    /**
     * The view owns this list: setExplains replaces its contents, so later changes to the caller's
     * list do not reach it.
     */
    private final List<KeywordExpainData> explains = new ArrayList<KeywordExpainData>();
    /**
     * Null means the icon is hidden and a tap on it does nothing.
     */
    private KeywordExpainData matchedExplain;

    public ImportInputItemView(Context context) {
        this(context, null);
    }

    public ImportInputItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Used for the row's side padding and, halved, for the icon's padding.
        int pad = Utility.dpToPx(context, 12.0F);
        setPadding(pad, 0, pad, 0);
        setMinimumHeight(Utility.dpToPx(context, 48.0F));

        editText = new EditText(context);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setSingleLine(true);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        editText.setTextColor(Color.parseColor("#333333"));
        editText.setHintTextColor(Color.parseColor("#BBBBBB"));
        if (attrs != null) {
            // Only read when the view is inflated from XML. The list of explanations is still
            // empty here, so the icon stays hidden until setExplains is called.
            TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.StyleableAttrs.ImportInputItemView);
            editText.setHint(a.getString(AttrIds.StyleableAttrs.ImportInputItemView_hint));
            a.recycle();
        }
        // Width 0 with weight 1 lets the field fill whatever space the icon leaves.
        addView(editText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        explainButton = new ImageView(context);
        explainButton.setImageResource(R.drawable.wenhao_green);
        explainButton.setPadding(pad / 2, pad / 2, 0, pad / 2);
        explainButton.setVisibility(GONE);
        explainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a tap that arrives while no explanation matches.
                if (matchedExplain != null) {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("WEBPAGE_TITLE", matchedExplain.getKeyword());
                    intent.putExtra("WEBPAGE_URL", matchedExplain.getUrl());
                    getContext().startActivity(intent);
                }
            }
        });
        addView(explainButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return editText;
    }

    /** The field is always text; type is a text variation such as TYPE_TEXT_VARIATION_PASSWORD. */
    public void setInputType(int type) {
        // ORs in TYPE_CLASS_TEXT, so TYPE_TEXT_VARIATION_PASSWORD gives a text password field and
        // 0 gives plain text.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | type);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
        updateExplainButton();
    }

    public void setExplains(List<KeywordExpainData> explains) {
        this.explains.clear();
        // explains must not be null, because addAll is called on it directly.
        this.explains.addAll(explains);
        updateExplainButton();
    }

    /** The first explanation whose keyword occurs in the hint is offered. */
    private void updateExplainButton() {
        // Cleared first so that a new hint that no longer matches any keyword hides the icon.
        matchedExplain = null;
        CharSequence hint = editText.getHint();
        if (hint != null) {
            for (KeywordExpainData explain : explains) {
                // Plain substring test in list order. For example, the hint "Enter service
                // password" matches the keyword "password", and if several keywords match, the
                // earlier one in the list wins.
                if (explain.getKeyword() != null && hint.toString().contains(explain.getKeyword())) {
                    matchedExplain = explain;
                    break;
                }
            }
        }
        explainButton.setVisibility(matchedExplain != null ? VISIBLE : GONE);
    }
}
