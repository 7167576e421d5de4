/*
 * Builds a car insurance premium estimate screen: from a car price, an import type and a seating
 * class it fills a three-group list of insurance items (compulsory, basic, additional), each with
 * a fee, colour and description, and shows them in a list and a pie chart of their shares.
 * onCreate sets the inputs before loadInsuranceData runs, since most fees are derived from them.
 * Picking a coverage amount in the list goes through updateLinkedFees, which reprices that item
 * and the two items whose fees follow the third-party and vehicle-damage fees. The calculate
 * button rebuilds the chart from the required and checked items, with totalPremium carrying their
 * sum to the chart's centre text.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.ralbemex.adapter.CarInsuranceAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CarInsuranceData;
import com.ralbemex.data.CarInsuranceFeeData;
import com.ralbemex.data.CarTaxChartData;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.InnerListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentCarInsuranceFee extends Fragment implements
		View.OnClickListener {

	/**
	 * Car price as passed in arguments; every price-based rate multiplies it by 10000 first, and
	 * getScratchFee compares it unscaled against 30 and 50.
	 */
	private float totalPrice;
	/**
	 * Compared with R.string.type_guochan to pick the glass-breakage rate; loaded from the
	 * "jinchukou" argument key.
	 */
	private String importType;
	/**
	 * Compared with R.string.seating_less6 to choose between the two price columns for third-party
	 * and theft fees.
	 */
	private String seating;
	private String engineCapacity;
	private PieChart pieChart;
	/**
	 * Sum of the fees currently charted; written by buildChartValues and read afterwards for the
	 * pie's centre text, so it is only current after a chart rebuild.
	 */
	private float totalPremium;
	private InnerListView insuranceFeeList;
	/**
	 * Three groups in display order (compulsory, basic, additional); the adapter is built on this
	 * list and updateLinkedFees changes the fee items in place.
	 */
	private List<CarInsuranceData> insuranceDataList;
	private CarInsuranceAdapter insuranceAdapter;
	private ScrollView scrollView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the defaults are a zero price, the guochan import type and the
		// seating_less6 class; a missing "totalPrice" key also reads as 0.
		Bundle arguments = getArguments();
		if (arguments == null) {
			initDefaults();
		} else {
			totalPrice = arguments.getFloat("totalPrice", 0.0f);
			importType = arguments.getString("jinchukou");
			seating = arguments.getString("seating");
			engineCapacity = arguments.getString("engineCapacity");
		}
		// Must follow the field setup above, because the fees computed here read totalPrice,
		// seating and importType.
		loadInsuranceData();
	}

	/**
	 * Item ids are fixed numbers that other code keys on: updateLinkedFees matches 2, 3, 6, 7 and
	 * 10, and setDependIds refers to ids 2 and 3.
	 */
	private void loadInsuranceData() {
		insuranceDataList = new ArrayList<>();

		// 强制保险(必买)
		CarInsuranceData insuranceData = new CarInsuranceData("强制保险(必买)");
		List<CarInsuranceFeeData> insuranceFeeDataList = new ArrayList<>();

		CarInsuranceFeeData insuranceFeeData = new CarInsuranceFeeData(
				1, "交通事故责任强制险(交强险)", getResources().getColor(R.color.jiaoqiang));
		// Marked as required, so buildChartData charts it whether or not it is checked.
		insuranceFeeData.setIsMust(true);
		insuranceFeeData.setInsuranceFee(950.0f);
		insuranceFeeDataList.add(insuranceFeeData);

		insuranceData.setInsuranceFeeDataList(insuranceFeeDataList);

		// 基本保险(自选)
		CarInsuranceData basicInsuranceData = new CarInsuranceData("基本保险(自选)");
		insuranceFeeDataList = new ArrayList<>();


		CarInsuranceFeeData thirdPartyFeeData = new CarInsuranceFeeData(
				2, "第三者责任险", getResources().getColor(R.color.disan));
		thirdPartyFeeData.setSelectName("赔偿额度");
		// Default coverage tier 5 must be one of the cases handled by getThirdPartyFee, otherwise
		// the fee would start at 0.
		thirdPartyFeeData.setSelectedFee(5);
		thirdPartyFeeData.setInsuranceFee(getThirdPartyFee(5));
		thirdPartyFeeData.setIntro("第三方责任险指被保险人或其允许的驾驶员在使用保险车辆过程中给第三者造成财产损失或者人身伤害，由保险公司对第三者进行赔付的一种保险。");
		insuranceFeeDataList.add(thirdPartyFeeData);

		CarInsuranceFeeData vehicleDamageFeeData = new CarInsuranceFeeData(
				3, "车辆损失险", getResources().getColor(R.color.chesun));
		// Fixed 459 plus 1.088% of the scaled price; for totalPrice 20 this is 459 + 200000 ×
		// 0.01088 = 2635. This fee is never recalculated later.
		vehicleDamageFeeData
				.setInsuranceFee(459 + totalPrice * 10000 * 0.01088f);
		vehicleDamageFeeData.setIntro("车辆损失险是指保险车辆遭受保险责任范围内的自然灾害（不包括地震）或意外事故，造成保险车辆本身损失由保险公司赔付。");
		insuranceFeeDataList.add(vehicleDamageFeeData);

		insuranceFeeData = new CarInsuranceFeeData(
				4, "车上人员责任险", getResources().getColor(R.color.renyuan));
		insuranceFeeData.setInsuranceFee(50);
		insuranceFeeData.setUnit("元/人");
		insuranceFeeData
				.setIntro("车上人员责任险指保险车辆发生意外，致使司机或车辆乘客发生伤亡造成的损失，由保险公司赔付。");
		insuranceFeeDataList.add(insuranceFeeData);

		basicInsuranceData.setInsuranceFeeDataList(insuranceFeeDataList);

		// 附加保险（投保基本保险后方可投保）
		CarInsuranceData additionalInsuranceData = new CarInsuranceData("附加保险(投保基本保险后方可投保)");
		insuranceFeeDataList = new ArrayList<>();

		insuranceFeeData = new CarInsuranceFeeData(
				5, "全车盗抢险", getResources().getColor(R.color.qiangdao));
		// Under seating_less6 a price of 20 gives 120 + 200000 × 0.0049 = 1100; otherwise 140 +
		// 200000 × 0.0044 = 1020.
		if (seating.equals(getResources().getString(R.string.seating_less6))) {
			insuranceFeeData.setInsuranceFee(120 + totalPrice * 10000 * 0.0049f);
		} else {
			insuranceFeeData.setInsuranceFee(140 + totalPrice * 10000 * 0.0044f);
		}
		insuranceFeeData.setDependIds(new int[]{3});
		insuranceFeeData
				.setIntro("全车盗抢险指保险车辆全车被盗窃、被抢劫、被抢夺造成的车辆损失以及在被盗窃、被抢劫、被抢夺期间受到的损失费用由保险公司赔付。");
		insuranceFeeDataList.add(insuranceFeeData);

		insuranceFeeData = new CarInsuranceFeeData(
				6, "不计免赔险", getResources().getColor(R.color.bujimianpei));
		// Twenty percent of vehicle damage plus third party; with the defaults above and
		// seating_less6, (2635 + 710) × 0.2 = 669. updateLinkedFees applies the same formula again
		// when the third-party tier changes.
		insuranceFeeData.setInsuranceFee(
				(vehicleDamageFeeData.getInsuranceFee()
				+ thirdPartyFeeData.getInsuranceFee()) * 0.2f);
		insuranceFeeData.setDependIds(new int[]{2, 3});
		insuranceFeeData
				.setIntro("不计免赔险指车辆损失险及第三者责任险中，由保险人承担的免赔金额，由保险公司赔付。");
		insuranceFeeDataList.add(insuranceFeeData);

		insuranceFeeData = new CarInsuranceFeeData(
				7, "无过责任险", getResources().getColor(R.color.wuguo));
		// Twenty percent of the third-party fee, e.g. 710 × 0.2 = 142; kept in step by
		// updateLinkedFees.
		insuranceFeeData.setInsuranceFee(
				thirdPartyFeeData.getInsuranceFee() * 0.2f);
		insuranceFeeData.setDependIds(new int[]{2});
		insuranceFeeData
				.setIntro("无过责任险指因与非机动车辆、行人发生交通事故，造成对方人员伤亡和财产直接损毁，且保险车辆一方无过失，由保险公司负责给予赔偿。");
		insuranceFeeDataList.add(insuranceFeeData);

		insuranceFeeData = new CarInsuranceFeeData(
				8, "玻璃单独破碎险", getResources().getColor(R.color.boli));
		if (importType.equals(getResources().getString(R.string.type_guochan))) {
			insuranceFeeData.setInsuranceFee(totalPrice * 10000 * 0.0015f);
		} else {
			insuranceFeeData.setInsuranceFee(totalPrice * 10000 * 0.0025f);
		}
		insuranceFeeData.setDependIds(new int[]{3});
		insuranceFeeData
				.setIntro("玻璃单独破碎险指对车辆的风档玻璃和车窗玻璃发生单独破碎，保险公司负责赔偿。");
		insuranceFeeDataList.add(insuranceFeeData);

		insuranceFeeData = new CarInsuranceFeeData(
				9, "自燃损失险", getResources().getColor(R.color.ziran));
		insuranceFeeData.setInsuranceFee(totalPrice * 10000 * 0.0015f);
		insuranceFeeData.setDependIds(new int[]{3});
		insuranceFeeData
				.setIntro("自燃损失险指因本车电器、线路、供油系统发生故障及运载货物自身原因起火造成车辆本身的损失，由保险公司赔付。");
		insuranceFeeDataList.add(insuranceFeeData);

		insuranceFeeData = new CarInsuranceFeeData(
				10, "车身划痕险", getResources().getColor(R.color.huahen));
		insuranceFeeData.setSelectName("赔偿额度");
		insuranceFeeData.setSelectedFee(2000);
		insuranceFeeData.setSelectUnit("元");
		// Reads the tier back from the item so the fee matches the 2000 just set; for a price of
		// 20 this gives 400.
		insuranceFeeData.setInsuranceFee(getScratchFee(insuranceFeeData.getSelectedFee()));
		insuranceFeeData.setDependIds(new int[]{3});
		insuranceFeeData
				.setIntro("车身划痕险指无明显车辆碰撞痕迹的划痕损失，由保险公司赔付。");
		insuranceFeeDataList.add(insuranceFeeData);

		additionalInsuranceData.setInsuranceFeeDataList(insuranceFeeDataList);

		// Group order here is the order the adapter and the pie chart receive the items in.
		insuranceDataList.add(insuranceData);
		insuranceDataList.add(basicInsuranceData);
		insuranceDataList.add(additionalInsuranceData);
	}

	/**
	 * Looks up a fixed premium table by coverage tier and seating class; for seating_less6 tier 10
	 * gives 1026, any other class 928. Tiers not in the table, a non-positive tier, or an empty
	 * seating value give 0.
	 */
	private float getThirdPartyFee(int selectedFee) {
		float insuranceFee = 0;
		if (selectedFee > 0 && !TextUtils.isEmpty(seating)) {
			boolean isLess6 = seating.equals(getResources().getString(R.string.seating_less6));
			switch (selectedFee) {
				case 5:
					insuranceFee = isLess6 ? 710 : 659;
					break;
				case 10:
					insuranceFee = isLess6 ? 1026 : 928;
					break;
				case 15:
					insuranceFee = isLess6 ? 1169 : 1048;
					break;
				case 20:
					insuranceFee = isLess6 ? 1270 : 1131;
					break;
				case 30:
					insuranceFee = isLess6 ? 1434 : 1266;
					break;
				case 50:
					insuranceFee = isLess6 ? 1721 : 1507;
					break;
				case 100:
					insuranceFee = isLess6 ? 2242 : 1963;
					break;
				default:
					break;
			}
		}
		return insuranceFee;
	}

	/**
	 * Three price bands per scratch coverage amount: below 30, 30 to 50 inclusive, above 50. For
	 * amount 5000 a price of 50 gives 900 while 50.1 gives 1100. A non-positive price or an
	 * unlisted amount gives 0.
	 */
	private float getScratchFee(int selectedFee) {
		float insuranceFee = 0;
		if (selectedFee > 0 && !(totalPrice <= 0)) {
			switch (selectedFee) {
				case 2000:
					insuranceFee = totalPrice < 30 ? 400 : (totalPrice <= 50 ? 585 : 850);
					break;
				case 5000:
					insuranceFee = totalPrice < 30 ? 570 : (totalPrice <= 50 ? 900 : 1100);
					break;
				case 10000:
					insuranceFee = totalPrice < 30 ? 760 : (totalPrice <= 50 ? 1170 : 1500);
					break;
				case 20000:
					insuranceFee = totalPrice < 30 ? 1140 : (totalPrice <= 50 ? 1780 : 2250);
					break;
				default:
					break;
			}
		}
		return insuranceFee;
	}

	/**
	 * Flattens all groups into one colour/fee pair per charted item, keeping list order; an item
	 * is skipped only when it is neither required nor checked.
	 */
	private List<CarTaxChartData> buildChartData() {
		List<CarTaxChartData> chartDataList = new ArrayList<>();
		for (CarInsuranceData insuranceData : insuranceDataList) {
			List<CarInsuranceFeeData> list = insuranceData.getInsuranceFeeDataList();
			for (CarInsuranceFeeData insuranceFeeData : list) {
				if (!insuranceFeeData.isMust() && !insuranceFeeData.isChecked()) {
					continue;
				}
				CarTaxChartData chartData = new CarTaxChartData(insuranceFeeData.getInsuranceColor(), insuranceFeeData.getInsuranceFee());
				chartDataList.add(chartData);
			}
		}
		return chartDataList;
	}

	/**
	 * Fallback inputs used when the fragment has no arguments; engineCapacity is set here but no
	 * fee in this class reads it.
	 */
	private void initDefaults() {
		totalPrice = 0;
		importType = getResources().getString(R.string.type_guochan);
		seating = getResources().getString(R.string.seating_less6);
		engineCapacity = getResources().getString(R.string.capacity_1_0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_car_insurance_fee, container, false);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		pieChart = (PieChart) view.findViewById(R.id.pie_result);
		insuranceFeeList = (InnerListView) view.findViewById(R.id.insurance_fee_list);
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		// Keeps the embedded list from taking focus inside the ScrollView.
		insuranceFeeList.setFocusable(false);

		insuranceAdapter = new CarInsuranceAdapter(getActivity(), insuranceDataList);
		insuranceFeeList.setAdapter(insuranceAdapter);
		// After a tier choice the item fees are recomputed first, then the adapter is told to
		// redraw so the new values appear.
		insuranceAdapter.setListener(new CarInsuranceAdapter.InsuranceSelectListener() {
			@Override
			public void onInsuranceValueSelected(int insuranceId, int selectedVal) {
				updateLinkedFees(insuranceId, selectedVal);
				insuranceAdapter.notifyDataSetChanged();
			}
		});
		insuranceAdapter.notifyDataSetChanged();

		view.findViewById(R.id.bt_calculation).setOnClickListener(this);
		// Arguments are evaluated left to right, so totalPremium is read after buildPieData has
		// updated it through buildChartValues.
		setupPieChart(pieChart, buildPieData(buildChartData()), totalPremium);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.bt_calculation:
				setupPieChart(pieChart, buildPieData(buildChartData()), totalPremium);
				// Returns the ScrollView to its top after the chart has been redrawn.
				scrollView.smoothScrollTo(0, 0);
				break;
			default:
				break;
		}
	}

	private void setupPieChart(PieChart chart, PieData data, float totalPremium) {
		// With null data the chart is left as it was.
		if (data != null) {
			chart.setHoleColorTransparent(true);
			chart.setHoleRadius(50f);
			chart.setTransparentCircleRadius(50f);
			chart.setDescription("");
			// Legend text size, value text size and legend form size of 0 hide the labels, leaving
			// only the coloured slices and the centre text.
			chart.getLegend().setTextSize(0f);
			data.setValueTextSize(0f);

			chart.setDrawCenterText(true);
			chart.setDrawHoleEnabled(true);
			chart.setRotationAngle(90);
			chart.setRotationEnabled(false);
			// true显示百分比
			chart.setUsePercentValues(true);
			chart.setTouchEnabled(false);

			chart.setCenterText("总保费\n" + Utility.formatFloatTwoDecimals(totalPremium) + "元");
			chart.getLegend().setFormSize(0f);

			chart.setData(data);
			chart.animateXY(1000, 1000);
		}
	}

	/**
	 * X labels are empty strings, one per chart item, so their indexes line up with the Entry
	 * indexes from buildChartValues.
	 */
	private PieData buildPieData(List<CarTaxChartData> chartData) {
		Map<String, Object> entryMap = buildChartValues(chartData);
		PieData pieData = null;
		if (!entryMap.isEmpty()) {
			ArrayList<String> xVals = new ArrayList<String>();
			for (int i = 0; i < chartData.size(); i++) {
				xVals.add("");
			}

			ArrayList<Integer> colors = (ArrayList<Integer>) entryMap.get("colorKey");
			ArrayList<Entry> yValues = (ArrayList<Entry>) entryMap.get("yValuesKey");
			PieDataSet pieDataSet = new PieDataSet(yValues, "");
			pieDataSet.setSliceSpace(0f);
			pieDataSet.setColors(colors);
			// Converts 3 density-independent pixels to pixels, e.g. 480 dpi gives 480 / 160 × 3 =
			// 9.
			pieDataSet.setSelectionShift(getResources().getDisplayMetrics().densityDpi / 160f * 3);
			pieData = new PieData(xVals, pieDataSet);
		}
		return pieData;
	}

	/**
	 * Two passes: the first sums all fees into totalPremium, the second stores each fee as a
	 * fraction of that sum with its colour. Fees of 1000 and 3000 give a total of 4000 and entries
	 * 0.25 and 0.75. Returns null for an empty input, and then totalPremium keeps its previous
	 * value.
	 */
	private Map<String, Object> buildChartValues(List<CarTaxChartData> chartData) {
		Map<String, Object> entryMap = null;
		ArrayList<Entry> yValues = new ArrayList<Entry>();
		ArrayList<Integer> colors = new ArrayList<Integer>();

		if (Utility.isNonEmpty(chartData)) {
			totalPremium = 0;
			for (CarTaxChartData taxChartData : chartData) {
				totalPremium = taxChartData.getValue() + totalPremium;
			}

			int i = 0;
			float value;
			for (CarTaxChartData taxChartData : chartData) {
				value = taxChartData.getValue() / totalPremium;
				yValues.add(new Entry(value, i++));
				colors.add(taxChartData.getColor());
			}

			entryMap = new HashMap<String, Object>();
			entryMap.put("colorKey", colors);
			entryMap.put("yValuesKey", yValues);
		}
		return entryMap;
	}

	/**
	 * One pass both updates the item with the matching id and picks up references to items 2, 3, 6
	 * and 7; the derived fees are only recomputed after the loop, so they use the freshly updated
	 * third-party fee. For ids other than 2 and 10 only the selected value is stored and no fee
	 * changes.
	 */
	private void updateLinkedFees(int insuranceId, int selectedFee) {
		if (Utility.isNonEmpty(insuranceDataList)) {
			CarInsuranceFeeData thirdPartyData = null;
			CarInsuranceFeeData vehicleDamageData = null;
			CarInsuranceFeeData deductibleData = null;
			CarInsuranceFeeData noFaultData = null;
			for (CarInsuranceData insuranceData : insuranceDataList) {
				for (CarInsuranceFeeData insuranceFeeData : insuranceData.getInsuranceFeeDataList()) {
					if (insuranceFeeData.getInsuranceId() == insuranceId) {
						insuranceFeeData.setSelectedFee(selectedFee);
						switch (insuranceId) {
							// Tier change on third party, e.g. from 5 to 20 under seating_less6,
							// raises its fee from 710 to 1270.
							case 2:
								insuranceFeeData.setInsuranceFee(getThirdPartyFee(insuranceFeeData.getSelectedFee()));
								break;
							case 10:
								insuranceFeeData.setInsuranceFee(getScratchFee(insuranceFeeData.getSelectedFee()));
								break;
							default:
								break;
						}
					}
					switch (insuranceFeeData.getInsuranceId()) {
						case 2:
							thirdPartyData = insuranceFeeData;
							break;
						case 3:
							vehicleDamageData = insuranceFeeData;
							break;
						case 6:
							deductibleData = insuranceFeeData;
							break;
						case 7:
							noFaultData = insuranceFeeData;
							break;
						default:
							break;
					}
				}
			}
			// 不计免赔险与无过责任险的保费随第三者责任险、车辆损失险变化
			if (thirdPartyData != null && vehicleDamageData != null
					&& deductibleData != null && noFaultData != null ) {
				// Same formulas as in loadInsuranceData; with vehicle damage 2635 and a
				// third-party fee of 1270 the deductible item becomes 781 and the no-fault item
				// 254.
				deductibleData.setInsuranceFee((vehicleDamageData.getInsuranceFee() + thirdPartyData.getInsuranceFee()) * 0.2f);
				noFaultData.setInsuranceFee(thirdPartyData.getInsuranceFee() * 0.2f);
			}
		}
	}
}
