/*
 * Car loan input screen. It takes a bare car price, lets the user pick a down-payment ratio, loan
 * term and discount from fixed tables, and sends a HouseLoanData to CarLoanResultActivity. Each
 * label array is parallel to a value array by index, and each picker listener copies the picked
 * value into a field and its label into a TextView. The term listener also chooses the interest
 * rate band, because there is no separate rate picker. calculateLoan reads these fields, whose
 * starting values are the first entry of each table.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.HouseLoanData;
import com.ralbemex.ui.ListDialog;

import java.text.DecimalFormat;
import java.util.Arrays;

public class FragmentCarloan extends Fragment implements View.OnClickListener {

	/**
	 * Labels and values correspond by index: downPaymentLabels[0] (3成) pairs with a ratio of about
	 * 0.3. Terms pair with months, bands with rates and discounts with factors in the same way.
	 */
	public static String[] downPaymentLabels = { "3成", "4成", "5成", "6成", "7成",
			"8成", "9成" };
	public static double[] downPaymentRatios = { 0.30000001192092896, 0.4000000059604645, 0.5,
			0.6000000238418579, 0.699999988079071, 0.800000011920929, 0.8999999761581421 };
	public static String[] loanTermLabels = { "半年(6期)", "1年(12期)", "1年半(18期)",
			"2年(24期)", "3年(36期)", "4年(48期)", "5年(60期)" };
	public static int[] loanTermMonths = { 6, 12, 18, 24, 36, 48, 60 };
	public static String[] interestLabels = { "6个月及以内", "1年及以内", "3年及以内",
			"5年及以内" };
	/**
	 * Annual rates in percent, one per band in interestLabels. StagePickerListener picks the band
	 * from the term length.
	 */
	public static double[] interestRates = { 5.599999904632568, 6.0, 6.150000095367432, 6.400000095367432 };
	public static String[] discountLabels = { "无折扣", "9.5折", "9.0折", "8.5折",
			"8.0折", "7.5折", "7.0折", "6.5折", "6.0折" };
	public static double[] discountRates = { 1.0, 0.949999988079071, 0.8999999761581421,
			0.8500000238418579, 0.800000011920929, 0.75, 0.699999988079071,
			0.6499999761581421, 0.6000000238418579 };

	/**
	 * Kept across onCreateView calls so the same inflated view is reused.
	 */
	private View rootView;

	private EditText totalInput;
	private TextView prepayText;
	/**
	 * 贷款期限
	 */
	private TextView stageText;
	/**
	 * 利率
	 */
	private TextView interestText;

	/**
	 * 折扣
	 */
	private TextView saleText;

	private ListDialog prepayPicker;
	private ListDialog stagePicker;
	private ListDialog salePicker;

	/**
	 * 首付比例
	 */
	private double prepayRatio = downPaymentRatios[0];

	/**
	 * 贷款期数（月）
	 */
	private int loanMonths = loanTermMonths[0];

	/**
	 * 利率
	 */
	private double interestRate = interestRates[0];

	/**
	 * 折扣
	 */
	private double discountRate = discountRates[0];

	/**
	 * 数字格式
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#0.00");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only once. On later calls it may still be attached to an old
		// parent, and a View can have only one parent, so it is detached first.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_carloan, null);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// Runs on every onCreateView, binding the fields and listeners to the reused view again.
		initViews(rootView);

		//首付比例选择对话框
		prepayPicker = new ListDialog(getActivity(), "首付比例",
				new PrepayPickerListener());
		// The pickers are rebuilt on every onCreateView, each loaded with its label table, so a
		// picked position maps straight into the matching value array.
		prepayPicker.setItems(Arrays.asList(downPaymentLabels));
		//贷款期限选择对话框
		stagePicker = new ListDialog(getActivity(), "贷款期限",
				new StagePickerListener());
		stagePicker.setItems(Arrays.asList(loanTermLabels));
		salePicker = new ListDialog(getActivity(), "折扣",
				new SalePickerListener());
		salePicker.setItems(Arrays.asList(discountLabels));

		return rootView;
	}

	private void initViews(View rootView) {


        rootView.findViewById(R.id.header_back).setVisibility(View.GONE);
		TextView headerTitle = (TextView) rootView
				.findViewById(R.id.header_title);
        headerTitle.setText("车贷计算器");

        rootView.findViewById(R.id.carloan_calculate).setOnClickListener(this);

		totalInput = (EditText) rootView.findViewById(R.id.carloan_total);

		prepayText = (TextView) rootView.findViewById(R.id.carloan_prepay);
		prepayText.setOnClickListener(this);

		stageText = (TextView) rootView.findViewById(R.id.carloan_stage);
		stageText.setOnClickListener(this);

		// The rate view has no click listener and changes only when a term is picked.
		interestText = (TextView) rootView.findViewById(R.id.carloan_lilv);

		saleText = (TextView) rootView.findViewById(R.id.carloan_sale);
		saleText.setOnClickListener(this);

        rootView.findViewById(R.id.rl_comment_bg).setBackgroundColor(
                getResources().getColor(R.color.common_blue));
        headerTitle.setTextColor(getResources().getColor(R.color.white));
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.carloan_prepay:
			prepayPicker.toggleDialog();
			break;
		case R.id.carloan_stage:
			stagePicker.toggleDialog();
			break;
		case R.id.carloan_sale:
			salePicker.toggleDialog();
			break;
		case R.id.carloan_calculate:
			calculateLoan();
			break;

		default:
			break;
		}
	}

	private void calculateLoan() {
		HouseLoanData loanData = new HouseLoanData();
		try {
			// The price is multiplied by 10000, so input 10 means 100000. With ratio 0.3 the down
			// payment is about 30000 and the loan amount about 70000.
			double totalValue = Double.valueOf(totalInput.getEditableText()
					.toString()) * 10000;
			loanData.setPrePay(totalValue * prepayRatio);
			loanData.setSDVlaue(totalValue - totalValue * prepayRatio);
		} catch (Exception e) {
		}
		// Empty or non-numeric input throws inside the try before setPrePay is called. The result
		// screen opens only when getPrePay is positive, so a price of 0 also ends in the toast.
		if (loanData.getPrePay() > 0) {
			// Turns the annual percentage into a monthly fraction after the discount, for example
			// 6.0 × 0.95 / 1200 = 0.00475.
			loanData.setSDLilv(interestRate * discountRate / 1200.0);
			loanData.setStage(loanMonths);
			Intent intent = new Intent(getActivity(), CarLoanResultActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("CARLOAN_DATA", loanData);
			startActivity(intent);
		} else {
			showToast("请输入裸车价格");
		}
	}

	private void showToast(String msg) {
		// Skips the toast when the fragment is not attached, since getActivity can then be null.
		if (isAdded()) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	class PrepayPickerListener implements ListDialog.ItemSelectListener {

		@Override
		public void onItemSelected(int peosition) {
			prepayRatio = downPaymentRatios[peosition];
			prepayText.setText(downPaymentLabels[peosition]);
		}

	}

	class StagePickerListener implements ListDialog.ItemSelectListener {

		@Override
		public void onItemSelected(int peosition) {
			loanMonths = loanTermMonths[peosition];
			stageText.setText(loanTermLabels[peosition]);

			// Band limits: up to 6 months uses index 0, up to 12 uses index 1, up to 36 uses index
			// 2, and anything longer uses 3. For example, 24 months gives 6.15% and 48 months
			// gives 6.40%.
			int grade = 0;
			if (loanMonths <= 6) {
				grade = 0;
			} else if (loanMonths <= 12) {
				grade = 1;
			} else if (loanMonths <= 36) {
				grade = 2;
			} else {
				grade = 3;
			}
			interestRate = interestRates[grade];
			// Shows the band label followed by the rate in decimalFormat, for example "3年及以内6.15%
			// * ".
			interestText.setText(interestLabels[grade]
					+ decimalFormat.format(interestRate) + "% * ");
		}

	}

	class SalePickerListener implements ListDialog.ItemSelectListener {

		@Override
		public void onItemSelected(int peosition) {
			saleText.setText(discountLabels[peosition]);
			// The discount takes effect only when calculateLoan computes the monthly rate. The
			// interest text is not updated here.
			discountRate = discountRates[peosition];
		}

	}
}
