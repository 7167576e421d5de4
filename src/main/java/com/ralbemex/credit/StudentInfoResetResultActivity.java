/*
 * Shows the outcome of a password reset from the integer "resetresult" extra: 1 shows the success
 * layout and any other value shows the failure layout. The relogin buttons open
 * DegreeMainActivity, and the retry button opens StudentInfoForgetPwdActivity. The back key always
 * goes to DegreeMainActivity and finishes this screen.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;

public class StudentInfoResetResultActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView successImage;
	private ImageView failImage;
	private TextView reloginSuccessView;
	private TextView reloginFailView;
	private TextView getBackCodeView;
	private TextView resultTextView;

	/**
	 * A missing extra gives 2, which takes the default branch and looks the same as 0.
	 */
	private int resetResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_info_resetpwd_result);
		resetResult = getIntent().getIntExtra("resetresult", 2);
		initViews();
	}

	private void initViews() {
		((TextView) findViewById(R.id.header_title)).setText("重设密码");
		// The header back arrow is hidden, so only the buttons or the back key leave this screen.
		findViewById(R.id.header_back).setVisibility(View.GONE);
		resultTextView = (TextView) findViewById(R.id.tv_student_reset_result);
		successImage = (ImageView) findViewById(R.id.img_reset_success);
		failImage = (ImageView) findViewById(R.id.img_reset_fail);
		reloginSuccessView = (TextView) findViewById(R.id.studentinfo_relogin_success);
		reloginFailView = (TextView) findViewById(R.id.studentinfo_relogin_fail);
		getBackCodeView = (TextView) findViewById(R.id.student_getbackcode);

		reloginSuccessView.setOnClickListener(this);
		reloginFailView.setOnClickListener(this);
		getBackCodeView.setOnClickListener(this);

		updateResultView(resetResult);
	}

	/**
	 * Switches between the two layouts by toggling visibility. Each branch sets all six views, so
	 * no state from an earlier call survives.
	 */
	private void updateResultView(int result) {
		switch (result) {
		case 0:// 0失败
			reloginSuccessView.setVisibility(View.GONE);
			successImage.setVisibility(View.GONE);
			failImage.setVisibility(View.VISIBLE);
			resultTextView.setText("设置失败");
			reloginFailView.setVisibility(View.VISIBLE);
			getBackCodeView.setVisibility(View.VISIBLE);
			break;
		case 1:// 1成功
			reloginSuccessView.setVisibility(View.VISIBLE);
			successImage.setVisibility(View.VISIBLE);
			failImage.setVisibility(View.GONE);
			resultTextView.setText("设置成功");
			reloginFailView.setVisibility(View.GONE);
			getBackCodeView.setVisibility(View.GONE);
			break;
		// Any value other than 1 shows the failure layout, including the default 2 for a missing
		// extra.
		default:
			reloginSuccessView.setVisibility(View.GONE);
			successImage.setVisibility(View.GONE);
			failImage.setVisibility(View.VISIBLE);
			resultTextView.setText("设置失败");
			reloginFailView.setVisibility(View.VISIBLE);
			getBackCodeView.setVisibility(View.VISIBLE);
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// Both relogin buttons open DegreeMainActivity, and the retry button restarts the flow at
		// its first step. Unlike the back key, these paths leave this activity on the stack.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.studentinfo_relogin_success:
		case R.id.studentinfo_relogin_fail:
			intent.setClass(StudentInfoResetResultActivity.this,
					DegreeMainActivity.class);
			startActivity(intent);
			break;
		case R.id.student_getbackcode:
			intent.setClass(StudentInfoResetResultActivity.this,
					StudentInfoForgetPwdActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and opens DegreeMainActivity instead of returning to the reset form.
		// This activity finishes, so back on that screen does not come here again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(StudentInfoResetResultActivity.this,
					DegreeMainActivity.class);
			startActivity(intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
