/*
 * Holds the app's fixed lookup tables (bank details, bank name mappings, sale-type icons,
 * supported mail suffixes, tool entries, main-tab configurations and bill skins) and answers
 * static queries against them. The static initializer fills every table once, when the class
 * loads. Bank queries often chain two maps: a short name is turned into a bank id by
 * SimpleNameBankInfoMap, and that id then keys BankInfoMap, so a bank resolves only when both maps
 * agree. Most getters return a fallback value or a fresh copy, but getBillSkinMap hands out the
 * live skin map itself.
 */
package com.ralbemex.data;

import android.text.TextUtils;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.FragmentApplyCard;
import com.ralbemex.credit.FragmentApplyCardSimple;
import com.ralbemex.credit.FragmentBystage;
import com.ralbemex.credit.FragmentCILife;
import com.ralbemex.credit.FragmentCIXyb;
import com.ralbemex.credit.FragmentCarTax;
import com.ralbemex.credit.FragmentCard;
import com.ralbemex.credit.FragmentCarloan;
import com.ralbemex.credit.FragmentDecorationTallyBook;
import com.ralbemex.credit.FragmentHouseAbility;
import com.ralbemex.credit.FragmentHouseLoan;
import com.ralbemex.credit.FragmentHouseLoanTotal;
import com.ralbemex.credit.FragmentHousePrepay;
import com.ralbemex.credit.FragmentHouseQualification;
import com.ralbemex.credit.FragmentLoan;
import com.ralbemex.credit.FragmentMain;
import com.ralbemex.credit.FragmentOvertax;
import com.ralbemex.credit.FragmentP2PCompare;
import com.ralbemex.credit.FragmentService;
import com.ralbemex.credit.FragmentTax;
import com.ralbemex.credit.FragmentToolFind;
import com.ralbemex.credit.FragmentToolUsercenter;
import com.ralbemex.credit.FragmentUserCenter;
import com.ralbemex.credit.FragmentWuXian;
import com.ralbemex.credit.FragmentXybUserCenter;
import com.ralbemex.credit.FragmentYYNewsMain;
import com.ralbemex.credit.FragmentYYUserCenter;
import com.ralbemex.credit.FragmentYouyuMain;
import com.ralbemex.credit.SaleMainFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static-only holder: the private constructor stops instances, and all state sits in the static
 * maps below, so every caller shares the same tables.
 */
public final class RalbemexMap {

	private static HashMap<String, String> BankSimpleNameMap = new HashMap<String, String>();// 银行短名映射
	/**
	 * Insertion order is kept, so getAllBankList and getBankIdByName walk banks in the order the
	 * static block adds them (ids 1 to 21, then 41 to 43).
	 */
	private static LinkedHashMap<String, BankInfo> BankInfoMap = new LinkedHashMap<String, BankInfo>();// 银行信息,key为银行的id
	/**
	 * Each value must be a key of BankInfoMap, or the logo and name lookups by short name fall
	 * back to -1 or "".
	 */
	private static LinkedHashMap<String, String> SimpleNameBankInfoMap = new LinkedHashMap<String, String>();// 银行简称映射银行Id
	private static HashMap<String, Integer> SaleTypeDrawableMap = new HashMap<String, Integer>();// 优惠分类图标
	private static HashMap<String, Integer> fongtaBankBgMap = new HashMap<String, Integer>();// 银行背景
	private static HashMap<String, Integer> supportEmailMap = new HashMap<String, Integer>();// 支持的邮箱类型
	/**
	 * The declared type is HashMap, but the instance is a LinkedHashMap, so getToolList returns
	 * tools in insertion order rather than hash order.
	 */
	private static HashMap<String, ToolInfo> toolsInfoMap = new LinkedHashMap<String, ToolInfo>();// 工具列表
	private static HashMap<String, MainConfigData> mainConfigMap = new HashMap<String, MainConfigData>();// 主页面tab配置
	private static HashMap<String, String> cardThemeMap = new HashMap<String, String>();// 卡的风格
	/**
	 * Keyed by the same integer id that each BillSkinData carries, so getBillSkinById and direct
	 * map reads agree.
	 */
	private static HashMap<Integer, BillSkinData> billSkinMap = new HashMap<Integer, BillSkinData>();// 账单皮肤

	static {
		// Keys must match a full bank name exactly. Banks missing here, such as the one under id
		// 6, pass through getBankSimpleNameByName unchanged.
		BankSimpleNameMap.put("招商银行", "招行");// name映射simpleName
		BankSimpleNameMap.put("建设银行", "建行");
		BankSimpleNameMap.put("工商银行", "工行");
		BankSimpleNameMap.put("中国银行", "中行");
		BankSimpleNameMap.put("农业银行", "农行");
		BankSimpleNameMap.put("浦发银行", "浦发");
		BankSimpleNameMap.put("兴业银行", "兴业");
		BankSimpleNameMap.put("中信银行", "中信");
		BankSimpleNameMap.put("民生银行", "民生");
		BankSimpleNameMap.put("广发银行", "广发");
		BankSimpleNameMap.put("交通银行", "交行");
		BankSimpleNameMap.put("华夏银行", "华夏");
		BankSimpleNameMap.put("光大银行", "光大");
		BankSimpleNameMap.put("平安银行", "平安");
		BankSimpleNameMap.put("花旗银行", "花旗");
		BankSimpleNameMap.put("邮政储蓄", "邮政");

		// Values are drawable resource ids, read back by getSaleDrawableByKey, which returns -1
		// for any code not listed here.
		SaleTypeDrawableMap.put("FX", R.drawable.filter_other_fx);
		SaleTypeDrawableMap.put("DZ", R.drawable.filter_other_dz);
		SaleTypeDrawableMap.put("ZS", R.drawable.filter_other_zs);
		SaleTypeDrawableMap.put("JF", R.drawable.filter_other_jf);
		SaleTypeDrawableMap.put("DJ", R.drawable.filter_other_dj);
		SaleTypeDrawableMap.put("MD", R.drawable.filter_other_md);
		SaleTypeDrawableMap.put("LJ", R.drawable.filter_other_lj);
		SaleTypeDrawableMap.put("TJ", R.drawable.filter_other_tj);

		// Arguments are id, full name, short name, icon, logo, an integer, then a card background,
		// title colour, detail background, free colour and divider colour. The last five always
		// come from one colour family (red, blue or green). The first argument repeats the map
		// key.
		BankInfoMap.put("1", new BankInfo("1", "广发银行", "广发",
				R.drawable.icon_bank_gf, R.drawable.bklogo_gf, 14,
				R.drawable.card_bg_red, R.color.card_account_title_color_red,
				R.drawable.card_detail_bg_red,
				R.color.card_account_free_color_red,
				R.color.card_account_divider_color_red));
		BankInfoMap.put("2",
				new BankInfo("2", "中信银行", "中信", R.drawable.icon_bank_zx,
						R.drawable.bklogo_zx, 8, R.drawable.card_bg_red,
						R.color.card_account_title_color_red,
						R.drawable.card_detail_bg_red,
						R.color.card_account_free_color_red,
						R.color.card_account_divider_color_red));
		BankInfoMap.put("3",
				new BankInfo("3", "光大银行", "光大", R.drawable.icon_bank_gd,
						R.drawable.bklogo_gd, 11, R.drawable.card_bg_blue,
						R.color.card_account_title_color_blue,
						R.drawable.card_detail_bg_blue,
						R.color.card_account_free_color_blue,
						R.color.card_account_divider_color_blue));
		BankInfoMap.put("4",
				new BankInfo("4", "农业银行", "农行", R.drawable.icon_bank_ny,
						R.drawable.bklogo_ny, 2, R.drawable.card_bg_green,
						R.color.card_account_title_color_green,
						R.drawable.card_detail_bg_green,
						R.color.card_account_free_color_green,
						R.color.card_account_divider_color_green));
		BankInfoMap.put("5",
				new BankInfo("5", "花旗银行", "花旗", R.drawable.icon_bank_hq,
						R.drawable.bklogo_hq, 16, R.drawable.card_bg_blue,
						R.color.card_account_title_color_blue,
						R.drawable.card_detail_bg_blue,
						R.color.card_account_free_color_blue,
						R.color.card_account_divider_color_blue));
		BankInfoMap.put("6",
				new BankInfo("6", "渣打银行", "渣打银行", R.drawable.icon_bank_zd,
						R.drawable.bklogo_zd, 15, R.drawable.card_bg_blue,
						R.color.card_account_title_color_blue,
						R.drawable.card_detail_bg_blue,
						R.color.card_account_free_color_blue,
						R.color.card_account_divider_color_blue));
		BankInfoMap.put("7",
				new BankInfo("7", "平安银行", "平安", R.drawable.icon_bank_pa,
						R.drawable.bklogo_pa, 12, R.drawable.card_bg_red,
						R.color.card_account_title_color_red,
						R.drawable.card_detail_bg_red,
						R.color.card_account_free_color_red,
						R.color.card_account_divider_color_red));
		BankInfoMap.put("8",
				new BankInfo("8", "华夏银行", "华夏", R.drawable.icon_bank_hx,
						R.drawable.bklogo_hx, 13, R.drawable.card_bg_red,
						R.color.card_account_title_color_red,
						R.drawable.card_detail_bg_red,
						R.color.card_account_free_color_red,
						R.color.card_account_divider_color_red));
		BankInfoMap.put("9",
				new BankInfo("9", "浦发银行", "浦发", R.drawable.icon_bank_pf,
						R.drawable.bklogo_pf, 10, R.drawable.card_bg_blue,
						R.color.card_account_title_color_blue,
						R.drawable.card_detail_bg_blue,
						R.color.card_account_free_color_blue,
						R.color.card_account_divider_color_blue));
		BankInfoMap.put("10",
				new BankInfo("10", "兴业银行", "兴业", R.drawable.icon_bank_xy,
						R.drawable.bklogo_xy, 9, R.drawable.card_bg_blue,
						R.color.card_account_title_color_blue,
						R.drawable.card_detail_bg_blue,
						R.color.card_account_free_color_blue,
						R.color.card_account_divider_color_blue));
		BankInfoMap.put("11",
				new BankInfo("11", "民生银行", "民生", R.drawable.icon_bank_ms,
						R.drawable.bklogo_ms, 7, R.drawable.card_bg_green,
						R.color.card_account_title_color_green,
						R.drawable.card_detail_bg_green,
						R.color.card_account_free_color_green,
						R.color.card_account_divider_color_green));
		BankInfoMap.put("12",
				new BankInfo("12", "北京银行", "北京银行", R.drawable.icon_bank_bj,
						R.drawable.bklogo_bj, 19, R.drawable.card_bg_red,
						R.color.card_account_title_color_red,
						R.drawable.card_detail_bg_red,
						R.color.card_account_free_color_red,
						R.color.card_account_divider_color_red));
		BankInfoMap.put("13",
				new BankInfo("13", "建设银行", "建行", R.drawable.icon_bank_js,
						R.drawable.bklogo_js, 3, R.drawable.card_bg_blue,
						R.color.card_account_title_color_blue,
						R.drawable.card_detail_bg_blue,
						R.color.card_account_free_color_blue,
						R.color.card_account_divider_color_blue));
		BankInfoMap.put("14",
				new BankInfo("14", "工商银行", "工行", R.drawable.icon_bank_gs,
						R.drawable.bklogo_gs, 1, R.drawable.card_bg_red,
						R.color.card_account_title_color_red,
						R.drawable.card_detail_bg_red,
						R.color.card_account_free_color_red,
						R.color.card_account_divider_color_red));
		BankInfoMap.put("15",
				new BankInfo("15", "中国银行", "中行", R.drawable.icon_bank_zg,
						R.drawable.bklogo_zg, 4, R.drawable.card_bg_red,
						R.color.card_account_title_color_red,
						R.drawable.card_detail_bg_red,
						R.color.card_account_free_color_red,
						R.color.card_account_divider_color_red));
		BankInfoMap.put("16",
				new BankInfo("16", "交通银行", "交行", R.drawable.icon_bank_jt,
						R.drawable.bklogo_jt, 6, R.drawable.card_bg_blue,
						R.color.card_account_title_color_blue,
						R.drawable.card_detail_bg_blue,
						R.color.card_account_free_color_blue,
						R.color.card_account_divider_color_blue));
		BankInfoMap.put("17", new BankInfo("17", "广州银行", "广州银行",
				R.drawable.icon_bank_gz, R.drawable.bklogo_gz, 21,
				R.drawable.card_bg_red, R.color.card_account_title_color_red,
				R.drawable.card_detail_bg_red,
				R.color.card_account_free_color_red,
				R.color.card_account_divider_color_red));
		BankInfoMap.put("18", new BankInfo("18", "包商银行", "包商银行",
				R.drawable.icon_bank_bs, R.drawable.bklogo_bs, 23,
				R.drawable.card_bg_green, R.color.card_account_title_color_green,
				R.drawable.card_detail_bg_green,
				R.color.card_account_free_color_green,
				R.color.card_account_divider_color_green));
		BankInfoMap.put("19", new BankInfo("19", "上海银行", "上海银行",
				R.drawable.icon_bank_sh, R.drawable.bklogo_sh, 22,
				R.drawable.card_bg_blue, R.color.card_account_title_color_blue,
				R.drawable.card_detail_bg_blue,
				R.color.card_account_free_color_blue,
				R.color.card_account_divider_color_blue));
		BankInfoMap.put("20", new BankInfo("20", "重庆银行", "重庆银行",
				R.drawable.icon_bank_cq, R.drawable.bklogo_cq, 20,
				R.drawable.card_bg_green, R.color.card_account_title_color_green,
				R.drawable.card_detail_bg_green,
				R.color.card_account_free_color_green,
				R.color.card_account_divider_color_green));
		BankInfoMap.put("21",
				new BankInfo("21", "招商银行", "招行", R.drawable.icon_bank_zs,
						R.drawable.bklogo_zs, 5, R.drawable.card_bg_red,
						R.color.card_account_title_color_red,
						R.drawable.card_detail_bg_red,
						R.color.card_account_free_color_red,
						R.color.card_account_divider_color_red));
		// Keys jump from 21 to 41; lookups are by string, so the gap needs no handling, but
		// getAllBankList returns it as is.
		BankInfoMap.put("41",
				new BankInfo("41", "邮政储蓄", "邮政", R.drawable.icon_bank_yz,
						R.drawable.bklogo_yz, 18, R.drawable.card_bg_green,
						R.color.card_account_title_color_green,
						R.drawable.card_detail_bg_green,
						R.color.card_account_free_color_green,
						R.color.card_account_divider_color_green));
		BankInfoMap.put("42",
				new BankInfo("42", "中国银联", "银联", R.drawable.icon_bank_yl,
						R.drawable.bklogo_yl, 17, R.drawable.card_bg_green,
						R.color.card_account_title_color_green,
						R.drawable.card_detail_bg_green,
						R.color.card_account_free_color_green,
						R.color.card_account_divider_color_green));
		BankInfoMap.put("43", new BankInfo("43", "天津银行", "天津银行",
				R.drawable.icon_bank_tj, R.drawable.bklogo_tj, 24,
				R.drawable.card_bg_blue, R.color.card_account_title_color_blue,
				R.drawable.card_detail_bg_blue,
				R.color.card_account_free_color_blue,
				R.color.card_account_divider_color_blue));
		
		// Each key is the short name given to the matching BankInfo, and each value is that bank's
		// id. Banks whose short name is the full name, such as ids 6 and 12, use the full name as
		// key.
		SimpleNameBankInfoMap.put("广发", "1");
		SimpleNameBankInfoMap.put("中信", "2");
		SimpleNameBankInfoMap.put("光大", "3");
		SimpleNameBankInfoMap.put("农行", "4");
		SimpleNameBankInfoMap.put("花旗", "5");
		SimpleNameBankInfoMap.put("渣打银行", "6");
		SimpleNameBankInfoMap.put("平安", "7");
		SimpleNameBankInfoMap.put("华夏", "8");
		SimpleNameBankInfoMap.put("浦发", "9");
		SimpleNameBankInfoMap.put("兴业", "10");
		SimpleNameBankInfoMap.put("民生", "11");
		SimpleNameBankInfoMap.put("北京银行", "12");
		SimpleNameBankInfoMap.put("建行", "13");
		SimpleNameBankInfoMap.put("工行", "14");
		SimpleNameBankInfoMap.put("中行", "15");
		SimpleNameBankInfoMap.put("交行", "16");
		SimpleNameBankInfoMap.put("广州银行", "17");
		SimpleNameBankInfoMap.put("包商银行", "18");
		SimpleNameBankInfoMap.put("上海银行", "19");
		SimpleNameBankInfoMap.put("重庆银行", "20");
		SimpleNameBankInfoMap.put("招行", "21");
		SimpleNameBankInfoMap.put("邮政", "41");
		SimpleNameBankInfoMap.put("银联", "42");
		SimpleNameBankInfoMap.put("天津银行", "43");

		// Keys include the leading '@' and are matched exactly by getEmailTypeBysuffix. The
		// integer values are returned to callers as they stand.
		supportEmailMap.put("@qq.com", 0);
		supportEmailMap.put("@163.com", 2);
		supportEmailMap.put("@126.com", 3);
		supportEmailMap.put("@sina.com", 4);
		supportEmailMap.put("@sohu.com", 5);
		supportEmailMap.put("@hotmail.com", 6);
		supportEmailMap.put("@189.cn", 7);
		supportEmailMap.put("@139.com", 8);

		cardThemeMap.put("2", "购物卡");

		// Each ToolInfo repeats its map key as its id, and getToolIdByFragment returns that id
		// when it matches the fragment class.
		toolsInfoMap.put("1001", new ToolInfo("1001", FragmentHouseLoan.class,
				"算房贷", R.drawable.main_tool_1001));
		toolsInfoMap.put("1002", new ToolInfo("1002", FragmentCarloan.class,
				"算车贷", R.drawable.main_tool_1002));
		toolsInfoMap.put("1003", new ToolInfo("1003", FragmentWuXian.class,
				"五险一金", R.drawable.main_tool_1003));
		toolsInfoMap.put("1004", new ToolInfo("1004", FragmentCIXyb.class,
				"查信用", R.drawable.main_tool_1004));
		toolsInfoMap.put("1005", new ToolInfo("1005", FragmentOvertax.class,
				"滞纳金", R.drawable.main_tool_1005));
		toolsInfoMap.put("1006", new ToolInfo("1006", FragmentBystage.class,
				"算分期", R.drawable.main_tool_1006));
		toolsInfoMap.put("1007", new ToolInfo("1007",
				FragmentHousePrepay.class, "早还房贷", R.drawable.main_tool_1007));
		toolsInfoMap.put("1008", new ToolInfo("1008", FragmentTax.class, "买房税费",
				R.drawable.main_tool_1008));
		toolsInfoMap.put("1009", new ToolInfo("1009", FragmentCarTax.class,
				"购车税费", R.drawable.main_tool_1009));
		toolsInfoMap.put("1010", new ToolInfo("1010",
				FragmentP2PCompare.class, "理财收益", R.drawable.main_tool_1010));
		toolsInfoMap.put("1011", new ToolInfo("1011",
				FragmentHouseAbility.class, "购房能力评估",
				R.drawable.main_tool_1011));
		// Added before 1012, so getToolList yields ids 1011, 1013 and then 1012, because the map
		// keeps insertion order rather than sorting keys.
		toolsInfoMap.put("1013", new ToolInfo("1013",
				FragmentHouseQualification.class, "买房限购查询",
				R.drawable.main_tool_1013));
		toolsInfoMap.put("1012", new ToolInfo("1012",
				FragmentDecorationTallyBook.class, "装修记账",
				R.drawable.main_tool_1012));

		// A MainConfigData takes the fragment class, a tab icon selector and a label. The
		// four-argument form used for some loan tabs adds a string that is stored with the entry.
		mainConfigMap.put("main001", new MainConfigData(FragmentMain.class,
				R.drawable.tab_home_img_selector, "首页"));
		mainConfigMap.put("main002", new MainConfigData(FragmentApplyCard.class,
				R.drawable.tab_applycard_img_selector, "办卡"));
		mainConfigMap.put("main003", new MainConfigData(FragmentCard.class,
				R.drawable.tab_card_img_selector, "账单"));
		mainConfigMap.put("main004", new MainConfigData(FragmentUserCenter.class,
				R.drawable.tab_user_img_selector, "个人中心"));
		// Keys main005, main009, main011 and main018 all map to FragmentLoan and differ only in
		// the extra string, so the key, not the class, selects the variant.
		mainConfigMap.put("main005", new MainConfigData(FragmentLoan.class,
				R.drawable.tab_loan_img_selector, "贷款",
				"https://www.loanportal.example/5/dk/?qd=appchannel&xt=&wz=loan"));
		mainConfigMap.put("main006", new MainConfigData(
				FragmentService.class, R.drawable.tab_service_img_selector,
				"服务"));
		mainConfigMap.put("main007", new MainConfigData(
				FragmentApplyCardSimple.class,
				R.drawable.tab_applycard_img_selector, "办卡"));
		mainConfigMap.put("main008", new MainConfigData(
				SaleMainFragment.class, R.drawable.tab_sale_img_selector,
				"优惠"));
		mainConfigMap.put("main009", new MainConfigData(FragmentLoan.class,
				R.drawable.tab_loan_img_selector, "贷款",
				"https://www.loanportal.example/5/dk/?qd=appchannel&xt=&wz=oldloan"));
		mainConfigMap.put("main010", new MainConfigData(FragmentCIXyb.class,
				R.drawable.tab_zhengxin_img_selector, "征信"));
		mainConfigMap.put("main011", new MainConfigData(FragmentLoan.class,
				R.drawable.tab_loan_img_selector, "贷款",
				"https://www.loanportal.example/5/dk/?qd=daikuanxin&xt=&wz="));
		mainConfigMap.put("main012", new MainConfigData(
				FragmentYouyuMain.class, R.drawable.tab_home_img_selector,
				"首页"));
		mainConfigMap.put("main013", new MainConfigData(
				FragmentYYNewsMain.class, R.drawable.tab_yynews_img_selector,
				"资讯"));
		mainConfigMap.put("main014", new MainConfigData(FragmentCIXyb.class,
				R.drawable.tab_xyb_home_img_selector, "信用宝"));
		mainConfigMap.put("main015", new MainConfigData(FragmentCILife.class,
				R.drawable.tab_xyb_life_img_selector, "信用生活"));
		mainConfigMap.put("main016", new MainConfigData(
				FragmentXybUserCenter.class,
				R.drawable.tab_xyb_user_img_selector, "个人中心"));// 信用宝用户中心
		mainConfigMap.put("main017", new MainConfigData(
				FragmentYYUserCenter.class, R.drawable.tab_user_img_selector,
				"个人中心"));// 用户中心
		mainConfigMap.put(
				"main018",
				new MainConfigData(FragmentLoan.class,
						R.drawable.tab_loan_img_selector, "贷款",
						"https://www.loanportal.example/5/dk/?qd=fangdai&xt=az&wz=daikuanpingdao"));
		mainConfigMap.put("main019", new MainConfigData(
				FragmentToolUsercenter.class, R.drawable.tab_user_img_selector,
				"个人中心"));

		// 工具类Tab
		mainConfigMap.put("main1000",
				new MainConfigData(FragmentToolFind.class,
						R.drawable.tab_service_img_selector, "发现"));
		// Keys from main1001 on reuse the tool ids with a "main" prefix (tool 1002 becomes
		// main1002). main1001 maps to FragmentHouseLoanTotal rather than the FragmentHouseLoan of
		// tool 1001, and there is no main1004.
		mainConfigMap.put("main1001",
				new MainConfigData(FragmentHouseLoanTotal.class,
						R.drawable.tab_home_img_selector, "首页"));// 房贷
		mainConfigMap.put("main1002", new MainConfigData(
				FragmentCarloan.class, R.drawable.tab_home_img_selector, "首页"));// 车贷
		mainConfigMap.put("main1003", new MainConfigData(
				FragmentWuXian.class, R.drawable.tab_home_img_selector, "首页"));// 五险
		mainConfigMap.put("main1005", new MainConfigData(
				FragmentOvertax.class, R.drawable.tab_home_img_selector, "首页"));// 滞纳金
		mainConfigMap.put("main1006",
				new MainConfigData(FragmentBystage.class,
						R.drawable.tab_home_img_selector, "首页"));
		mainConfigMap
				.put("main1007", new MainConfigData(
						FragmentHousePrepay.class,
						R.drawable.tab_home_img_selector, "首页"));
		mainConfigMap.put("main1008", new MainConfigData(
				FragmentTax.class, R.drawable.tab_home_img_selector, "首页"));
		mainConfigMap.put("main1009", new MainConfigData(
				FragmentCarTax.class, R.drawable.tab_home_img_selector, "首页"));
		mainConfigMap.put("main1010",
				new MainConfigData(FragmentP2PCompare.class,
						R.drawable.tab_home_img_selector, "首页"));
		mainConfigMap.put("main1011",
				new MainConfigData(FragmentHouseAbility.class,
						R.drawable.tab_home_img_selector, "首页"));
		mainConfigMap.put("main1012",
				new MainConfigData(FragmentDecorationTallyBook.class,
						R.drawable.tab_home_img_selector, "首页"));
		mainConfigMap.put("main1013",
				new MainConfigData(FragmentHouseQualification.class,
						R.drawable.tab_home_img_selector, "首页"));

		// A skin holds its id, two drawables and a display name. getCreditScoreShareMap reuses
		// these same instances for ids 1 to 4 and 6.
		billSkinMap.put(1, new BillSkinData(1, R.drawable.skin1,R.drawable.skin1_c, "海豚之城"));
		billSkinMap.put(2, new BillSkinData(2, R.drawable.skin2,R.drawable.skin2_c, "荷塘月色"));
		billSkinMap.put(3, new BillSkinData(3, R.drawable.skin3,R.drawable.skin3_c, "落日夕阳"));
		billSkinMap.put(4, new BillSkinData(4, R.drawable.skin4,R.drawable.skin4_c, "静谧山丘"));
		billSkinMap.put(5, new BillSkinData(5, R.drawable.skin5,R.drawable.skin5_c, "麋鹿物语"));
		billSkinMap.put(6, new BillSkinData(6, R.drawable.skin6,R.drawable.skin6_c, "宇宙星空"));
	}

	/**
	 * Kept private so the class is used only through its static methods.
	 */
	private RalbemexMap() {

	}

	/**
	 * Null or empty input gives "". A name with a mapping gives its short form. Any other name,
	 * such as one for a bank absent from BankSimpleNameMap, comes back unchanged, so the result is
	 * never null.
	 */
	public static String getBankSimpleNameByName(String bankName) {
		if (TextUtils.isEmpty(bankName)) {
			bankName = "";
		} else {
			String tempName = BankSimpleNameMap.get(bankName);
			if (!TextUtils.isEmpty(tempName)) {
				bankName = tempName;
			}
		}
		return bankName;
	}

	/**
	 * Null, empty or unlisted ids keep the red default. For example, "13" hits the blue case, "7"
	 * the orange case and "1" falls to the default and stays red.
	 */
	public static int getFontaBgByBankId(String bankId) {
		int color = R.drawable.fonta_bg_red;
		if (!TextUtils.isEmpty(bankId)) {
			switch (bankId) {
			case "4":
			case "6":
			case "11":
				color = R.drawable.fonta_bg_green;
				break;
			case "7":
			case "18":
				color = R.drawable.fonta_bg_orange;
				break;
			case "3":
				color = R.drawable.fonta_bg_purple;
				break;
			case "16":
			case "10":
			case "13":
			case "19":
			case "43":
				color = R.drawable.fonta_bg_blue;
				break;
			default:
				break;
			}
		}
		return color;
	}

	/**
	 * Returns null for an unknown or null id, since LinkedHashMap accepts a null key and simply
	 * finds no entry.
	 */
	public static BankInfo getBankInfoById(String bankId) {
		return BankInfoMap.get(bankId);
	}

	/**
	 * Uses -1 as the not-found marker, so callers must check for it before passing the value on as
	 * a drawable id.
	 */
	public static int getBankLogoById(String bankId) {
		BankInfo bankInfo = BankInfoMap.get(bankId);
		return (bankInfo == null) ? -1 : bankInfo.getlogoResId();
	}
	
	/**
	 * Two lookups: the short name gives an id, and the id gives the BankInfo. An unknown short
	 * name yields a null id, the second get then returns null, and the result is -1.
	 */
	public static int getBankLogoBySimplename(String simplename) {
		String bankId = SimpleNameBankInfoMap.get(simplename);
		BankInfo bankInfo = BankInfoMap.get(bankId);
		return (bankInfo == null) ? -1 : bankInfo.getlogoResId();
	}
	
	/**
	 * Same two-step lookup as getBankLogoBySimplename, returning the full name or "" when either
	 * step misses.
	 */
	public static String getBankNameBySimplename(String simplename) {
		String bankId = SimpleNameBankInfoMap.get(simplename);
		BankInfo bankInfo = BankInfoMap.get(bankId);
		return (bankInfo == null) ? "" : bankInfo.getName();
	}

	/**
	 * Despite its name, returns the short name (getShortName); use getFullBankNameById for the
	 * full name. Gives "" for an unknown id.
	 */
	public static String getBankNameById(String bankId) {
		BankInfo bankInfo = BankInfoMap.get(bankId);
		return (bankInfo == null) ? "" : bankInfo.getShortName();
	}

	/**
	 * Returns the full name from the BankInfo, or "" when the id is not a key.
	 */
	public static String getFullBankNameById(String bankId) {
		BankInfo bankInfo = BankInfoMap.get(bankId);
		return (bankInfo == null) ? "" : bankInfo.getName();
	}

	/**
	 * Linear scan in insertion order that returns the first bank whose full name equals the
	 * argument. A null name never matches, so it returns "", the same as an unknown name.
	 */
	public static String getBankIdByName(String name) {
		for (String key : BankInfoMap.keySet()) {
			BankInfo dailyBankInfo = BankInfoMap.get(key);
			if (name != null && name.equals(dailyBankInfo.getName())) {
				return dailyBankInfo.getId();
			}
		}
		return "";
	}

	/**
	 * Returns a new LinkedHashMap with the same entries and order, so callers may add or remove
	 * entries without touching the shared table. The BankInfo objects inside are still the shared
	 * ones.
	 */
	public static LinkedHashMap<String, BankInfo> getAllBankList() {
		LinkedHashMap<String, BankInfo> tmpMap = new LinkedHashMap<String, BankInfo>();
		tmpMap.putAll(BankInfoMap);
		return tmpMap;
	}

	/**
	 * The second get repeats the lookup after the null check, which guards the unboxing to int.
	 * Empty or unknown keys leave the -1 result.
	 */
	public static int getSaleDrawableByKey(String key) {
		int resId = -1;
		if (!TextUtils.isEmpty(key) && SaleTypeDrawableMap.get(key) != null) {
			resId = SaleTypeDrawableMap.get(key);
		}
		return resId;
	}

	/**
	 * Returns a fresh HashMap copy, so edits by callers do not change the suffixes the class
	 * recognizes.
	 */
	public static HashMap<String, Integer> getAllSupportEmailMap() {
		HashMap<String, Integer> tmpMap = new HashMap<String, Integer>();
		tmpMap.putAll(supportEmailMap);
		return tmpMap;
	}

	/**
	 * The Integer from the map is unboxed to int, so callers must pass a suffix that is a key here
	 * (including the '@'). An unlisted suffix gives null and throws during unboxing.
	 */
	public static int getEmailTypeBysuffix(String suffix) {
		return supportEmailMap.get(suffix);
	}

	/**
	 * Null or empty ids skip the lookup and return null, the same result as an unknown id.
	 */
	public static ToolInfo getToolInf(String toolId) {
		ToolInfo toolInfo = null;
		if (!TextUtils.isEmpty(toolId)) {
			toolInfo = toolsInfoMap.get(toolId);
		}
		return toolInfo;
	}

	/**
	 * Compares classes by identity, in getToolList order, and returns the first match's id. A null
	 * class, or one not used by any tool, returns null. FragmentCIXyb gives "1004" here even
	 * though it also appears in the tab table.
	 */
	public static String getToolIdByFragment(Class fClass) {
		ArrayList<ToolInfo> tl = getToolList();
		if (fClass != null && tl != null) {
			for (ToolInfo ti : tl) {
				if (fClass == ti.getFclass()) {
					return ti.getId();
				}
			}
		}
		return null;
	}

	/**
	 * Builds a new list on every call, in the map's insertion order. The empty-key and null-value
	 * check lets every static entry through, so the list holds one ToolInfo per key.
	 */
	public static ArrayList<ToolInfo> getToolList() {
		ArrayList<ToolInfo> tempList = new ArrayList<ToolInfo>();
		Set<String> tKeys = toolsInfoMap.keySet();
		for (String key : tKeys) {
			if (!TextUtils.isEmpty(key) && toolsInfoMap.get(key) != null) {
				tempList.add(toolsInfoMap.get(key));
			}
		}
		return tempList;
	}

	/**
	 * Returns null for any key not set up in the static block, such as "main1004".
	 */
	public static MainConfigData getMainConfigDataByKey(String configKey) {
		return mainConfigMap.get(configKey);
	}

	/**
	 * Returns the live map, not a copy, so a put or remove by a caller changes the skins seen by
	 * getBillSkinById and getCreditScoreShareMap.
	 */
	public static Map<Integer, BillSkinData> getBillSkinMap() {
		return billSkinMap;
	}

	/**
	 * Builds a new ordered map on each call, ordered 5, 2, 4, 1, 3, 6. Only entry 5 is a new
	 * object, with its own background and an empty name. The others are the shared instances from
	 * billSkinMap.
	 */
	public static Map<Integer, BillSkinData> getCreditScoreShareMap() {
		Map<Integer, BillSkinData> skinNewMap = new LinkedHashMap<>();
		// Keeps skin 5's second drawable but swaps in a different background drawable, so this
		// entry differs from billSkinMap.get(5).
		skinNewMap.put(5, new BillSkinData(5, R.drawable.score_share_bg_1,R.drawable.skin5_c, ""));
		skinNewMap.put(2, billSkinMap.get(2));
		skinNewMap.put(4, billSkinMap.get(4));
		skinNewMap.put(1, billSkinMap.get(1));
		skinNewMap.put(3, billSkinMap.get(3));
		skinNewMap.put(6, billSkinMap.get(6));
		return skinNewMap;
	}

	/**
	 * The Integer key is unboxed before ==, so the comparison is numeric rather than by reference.
	 * An id with no entry, such as 7, returns null.
	 */
	public static BillSkinData getBillSkinById(int skinId) {
		for (Map.Entry<Integer, BillSkinData> entry : billSkinMap.entrySet()) {
			if (entry.getKey() == skinId) {
				return entry.getValue();
			}
		}
		return null;
	}

	/**
	 * Sub-category id 0 always gets the custom icon. Otherwise the icon comes from the matching
	 * entry in FragmentDecorationTallyBook's tables. The argument must not be null, since its
	 * getters are called at once.
	 */
	public static int getSubCategoryLogo(DecorationSubCategoryData subCategoryData) {
		if (subCategoryData.getSubCategoryId() == 0) {
			return R.drawable.dec_custom;
		} else {
			// Finds the sub-category list for the argument's category. The matching entry supplies
			// the logo, and the argument's selected flag chooses between that entry's icon states.
			List<DecorationSubCategoryData> subsList = FragmentDecorationTallyBook.subCategoriesByCategory.get(subCategoryData.getCategoryId());
			if (subsList != null) {
				for (DecorationSubCategoryData subCategory : subsList) {
					if (subCategoryData.getSubCategoryId() == subCategory.getSubCategoryId()) {
						return subCategory.getLogoId(subCategoryData.isSelected());
					}
				}
			}
			// 未找到子分类时使用分类图标,无有效图标时退回到分类3的图标
			Integer categoryIconId = FragmentDecorationTallyBook.categoryIconOff.get(subCategoryData.getCategoryId());
			// A null or non-positive category icon is replaced by category 3's icon. For example,
			// a sub-category in a category with no stored icon shows category 3's icon.
			return (categoryIconId == null || categoryIconId <= 0)? FragmentDecorationTallyBook.categoryIconOff.get(3) : categoryIconId;
		}
	}

}
