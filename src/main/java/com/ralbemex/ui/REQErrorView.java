/*
 * A RelativeLayout that inflates one centered error layout and lets callers switch it between a
 * network-error look and a no-data look, each made of an image and a hint. A null or empty hint
 * falls back to a default string resource.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;

public class REQErrorView  extends RelativeLayout {
	private ImageView errorImage;
	private TextView errorHint;
 
	/**
	 * There is no single-argument constructor, so the view is created with an attribute set, such
	 * as from XML.
	 */
	public REQErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
	
	public REQErrorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// Inflated without a parent, so its layout params are built here: full width, content
		// height, centered in this view.
		View errorView = LayoutInflater.from(context).inflate(R.layout.reqerror_layout, null);
		errorImage = (ImageView) errorView.findViewById(R.id.reqerror_pic);
		errorHint = (TextView) errorView.findViewById(R.id.reqerror_hint);
		LayoutParams reqErrorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		reqErrorParams.addRule(CENTER_IN_PARENT);
		errorView.setLayoutParams(reqErrorParams);
		addView(errorView);
	}
	
	public void setNetError(String hint) {
		errorImage.setImageResource(R.drawable.net_error);
		if (!TextUtils.isEmpty(hint)) {
			errorHint.setText(hint);
		} else {
			errorHint.setText(R.string.net_error);
		}
	}
	
	public void setNoData(String hint) {
		errorImage.setImageResource(R.drawable.no_data);
		if (!TextUtils.isEmpty(hint)) {
			errorHint.setText(hint);
		} else {
			errorHint.setText(R.string.no_data);
		}
	}
	
	/**
	 * Uses the same image and the same default text as setNoData.
	 */
	public void setExcetionReq(String hint) {
		errorImage.setImageResource(R.drawable.no_data);
		if (!TextUtils.isEmpty(hint)) {
			errorHint.setText(hint);
		} else {
			errorHint.setText(R.string.no_data);
		}
	}

}
