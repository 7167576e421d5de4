/*
 * Shows the outcome of an in-person card appointment. The status from the "info" extra selects a
 * success or failure title and icon, and a description TextView is added to the info container.
 * The activity joins group A, so both the other-card button and the back button close the whole
 * group.
 */
package com.ralbemex.credit;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;

/**
 * 银行线下办卡预约结果
 */
public class UnlineBankResultActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Key of the status extra. Only a value equal to STATUS_SUCCESS shows success; any other
	 * value, including null, shows failure.
	 */
	public static String EXTRA_INFO = "info";
	public static String STATUS_SUCCESS = "success";
	public static String STATUS_FAIL = "fail";

	private String status;
	private String description;
	private TextView resultTitle;
	private LinearLayout infoContainer;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_unline_result);
		addToGroupA(this);
		description = getIntent().getStringExtra("desc");
		status = getIntent().getStringExtra(EXTRA_INFO);
		initViews();
		showResult();
	}

	@SuppressWarnings("deprecation")
	private void showResult() {
		TextView tv = new TextView(this);
		if (STATUS_SUCCESS.equals(status)) {
			// On success, fixed text replaces the "desc" extra. On failure the extra is shown as
			// it arrived, including null.
			description="银行业务员将在48小时内与您联系,提供登门办卡服务,请保持手机畅通。";
			resultTitle.setText("预约成功!");
			Drawable drawable=getResources().getDrawable(R.drawable.shenqingchengg);
			resultTitle.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		} else {
			resultTitle.setText("预约失败!");
			Drawable drawable=getResources().getDrawable(R.drawable.shibaifankui);
			resultTitle.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		}
		tv.setText(description);
		tv.setTextColor(getResources().getColor(R.color.input_color));
		// Pixels, matching getDimension, which already returns pixels, so the size is not scaled
		// twice.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
				R.dimen.supplement_input_size));
		// A new TextView is added on each call; showResult is called once, from onCreate.
		infoContainer.addView(tv);
		findViewById(R.id.bt_other_card).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_other_card:
		case R. id.header_back:
			finishGroupAActivities();
			break;
		default:
			break;
		}
	}

	private void initViews() {
		findViewById(R.id.header_back).setOnClickListener(this);
		((TextView) findViewById(R.id.header_title)).setText("登门办卡");
		resultTitle = (TextView) findViewById(R.id.tv_info);
		infoContainer = (LinearLayout) findViewById(R.id.info_context);
	}
}
