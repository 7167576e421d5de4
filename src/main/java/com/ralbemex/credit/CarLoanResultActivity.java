/*
 * Shows car loan results as six rows for each of two repayment methods, equal monthly installments
 * and equal principal. Both row lists are computed once in onCreate from the HouseLoanData parcel
 * and each is wrapped in a SimpleAdapter. The tab bar only swaps which adapter the list shows. The
 * payment math uses only the commercial amount, rate and stage count; the down payment and loan
 * amount rows also use the prepay and fund amounts.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.HouseLoanData;
import com.ralbemex.ui.CaiyiSwitchTitle;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 计算器-车贷 计算结果页
 * @ClassName CarLoanResultActivity
 *
 */
public class CarLoanResultActivity extends BaseActivity implements
		OnClickListener {
	private CaiyiSwitchTitle switchTitle;
	private ListView resultListView;
	private SimpleAdapter equalPaymentAdapter, equalPrincipalAdapter;
	private HouseLoanData loanData;
	private int selectedTab = 0;
	/**
	 * Two decimals with at least one integer digit, so 0.5 is shown as 0.50.
	 */
	private DecimalFormat mFormat = new DecimalFormat("#0.00");
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_carloanresult);
		// Both list builders read this parcel, so the extra must be present before they run.
		loanData = getIntent().getParcelableExtra("CARLOAN_DATA");
		// 等额本息
		equalPaymentAdapter = new SimpleAdapter(this, buildEqualPaymentList(),
				R.layout.carloan_result_item, new String[] { "ITEM_NAME", "MONTH_PAY" },
				new int[] { R.id.carloan_result_item_title, R.id.carloan_result_item_current });
		// 等额本金
		equalPrincipalAdapter = new SimpleAdapter(this, buildEqualPrincipalList(),
				R.layout.carloan_result_item, new String[] { "ITEM_NAME", "MONTH_PAY" },
				new int[] { R.id.carloan_result_item_title, R.id.carloan_result_item_current });

		initViews();
	}

	private void initViews() {
		findViewById(R.id.header_back).setOnClickListener(this);
		((TextView) findViewById(R.id.header_title)).setText("计算结果");
		switchTitle = (CaiyiSwitchTitle) findViewById(R.id.carloanresult_tab);
		String[] titles = { "等额本息", "等额本金" };
		// Tabs 0 and 1 swap in adapters that are already built, so switching does no
		// recomputation.
		switchTitle.bindTitles(Arrays.asList(titles), new CaiyiSwitchTitle.OnTabSelectListener() {
			@Override
			public void onTabSelected(int position) {
				selectedTab = position;
				switch (selectedTab) {
				case 0:
					resultListView.setAdapter(equalPaymentAdapter);
					break;
				case 1:
					resultListView.setAdapter(equalPrincipalAdapter);
					break;
				default:
					break;
				}
			}
		});
		
		resultListView = (ListView) findViewById(R.id.carloanresult_result);
		// Equal installment is the list shown first.
		resultListView.setAdapter(equalPaymentAdapter);
	}
	
	private List<Map<String, Object>> buildEqualPaymentList() {
		String[] itemName = { "首付", "月供", "总利息", "本息合计", "贷款金额", "贷款期限" };
		String[] itemValue = { "", "", "", "", "", "" };
		double yuegong = 0, zongli = 0, benxi = 0;
		// A principal or rate of zero or less skips the math and leaves all three figures at 0; a
		// zero rate would make the denominator (1+r)^n−1 zero. Example: principal 100000, rate
		// 0.005, 12 stages gives (1.005)^12 ≈ 1.0617, a payment ≈ 8606.64, interest ≈ 3279.68 and
		// a total ≈ 103279.68.
		if (loanData.getSDVlaue() > 0 && loanData.getSDLilv() > 0) {
			// 月供＝[贷款本金×月利率×(1＋月利率)^还款月数]÷[(1＋月利率)^还款月数－1]
			yuegong = loanData.getSDVlaue()
					* loanData.getSDLilv()
					* Math.pow(1 + loanData.getSDLilv(), loanData.getStage())
					/ (Math.pow(1 + loanData.getSDLilv(),
							loanData.getStage()) - 1);
			// 总利息＝还款月数×每月月供额－贷款本金
			zongli = loanData.getStage() * yuegong
					- loanData.getSDVlaue();
			// 本息合计＝贷款本金+总利息
			benxi = loanData.getSDVlaue() + zongli;
		}
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		int i = 0;
		for (String item : itemName) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ITEM_NAME", item);
			map.put("LAST_RESULT", itemValue[i]);
			// i++ yields the current index, so case k fills row k of itemName; only ITEM_NAME and
			// MONTH_PAY are bound to the row views.
			switch (i++) {
			case 0: // 首付
				// Amounts are shown in units of ten thousand, so a prepay of 150000 becomes
				// 15.00万.
				map.put("MONTH_PAY", mFormat.format(loanData.getPrePay() / 10000.0) + "万");
				break;
			case 1: // 月供
				map.put("MONTH_PAY", mFormat.format(yuegong) + "元");
				break;
			case 2: // 总利息
				map.put("MONTH_PAY", mFormat.format(zongli) + "元");
				break;
			case 3: // 本息合计(贷款金额+总利息)
				map.put("MONTH_PAY", mFormat.format(benxi) + "元");
				break;
			case 4: // 贷款金额(商贷+公积金)
				// The loan amount is the fund amount plus the commercial amount.
				map.put("MONTH_PAY", mFormat.format((loanData.getGJJValue() + loanData.getSDVlaue()) / 10000.0) + "万");
				break;
			case 5: // 贷款期限
				map.put("MONTH_PAY", loanData.getStage() + "期");
				break;
			default:
				break;
			}
			data.add(map);
		}
		return data;
	}

	private List<Map<String, Object>> buildEqualPrincipalList() {
		String[] itemName = { "首付", "月供", "总利息", "本息合计", "贷款金额", "贷款期限" };
		String[] itemValue = { "", "", "", "", "", "" };
		double yuegong = 0, zongli = 0, benxi = 0;
		double yuejian = 0;
		// Example: principal 120000, rate 0.005, 12 stages gives a first month of 10000 + 600 =
		// 10600 and a monthly drop of 10000 × 0.005 = 50. The total is 12 × (600 − 275 + 10000) =
		// 123900, so the interest is 3900.
		if (loanData.getSDVlaue() > 0 && loanData.getSDLilv() > 0) {
			// 首月还款额＝(贷款本金  / 还款月数)＋贷款本金×月利率
			// 包含利息
			yuegong = loanData.getSDVlaue()
					/ loanData.getStage()
					+ loanData.getSDVlaue() * loanData.getSDLilv();

			// 本息合计＝还款月数×(首月利息－平均递减利息＋每月本金)
			benxi = loanData.getStage()
					* (loanData.getSDVlaue() * loanData.getSDLilv() - loanData.getSDLilv()
							* (loanData.getSDVlaue() / loanData.getStage())
							* (loanData.getStage() - 1) / 2
							+ loanData.getSDVlaue() / loanData.getStage());
			zongli = benxi - loanData.getSDVlaue();

			// 每月递减的固定金额
			yuejian = (loanData.getSDVlaue() / loanData.getStage())
					* loanData.getSDLilv();
		}
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		int i = 0;
		for (String item : itemName) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ITEM_NAME", item);
			map.put("LAST_RESULT", itemValue[i]);
			switch (i++) {
			case 0: // 首付
				map.put("MONTH_PAY", mFormat.format(loanData.getPrePay() / 10000.0) + "万");
				break;
			case 1: // 月供
				// This row also shows the fixed monthly decrease, such as 10600.00元, 每月递减50.00元.
				map.put("MONTH_PAY",
						mFormat.format(yuegong) + "元, 每月递减" + mFormat.format(yuejian) + "元");
				break;
			case 2: // 总利息
				map.put("MONTH_PAY", mFormat.format(zongli) + "元");
				break;
			case 3: // 本息合计
				map.put("MONTH_PAY", mFormat.format(benxi) + "元");
				break;
			case 4: // 贷款金额
				map.put("MONTH_PAY", mFormat.format((loanData.getGJJValue() + loanData.getSDVlaue()) / 10000.0) + "万");
				break;
			case 5: // 贷款期限
				map.put("MONTH_PAY", loanData.getStage() + "期");
				break;
			default:
				break;
			}
			data.add(map);
		}
		return data;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		}

	}
}
