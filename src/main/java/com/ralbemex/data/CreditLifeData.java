/*
 * Groups four lists of credit life content: banner and boutique entries as MainQuickNewData, hot
 * cards as CreditLifeCardItemData and loans as LoanItemData. Every list is null until its setter
 * runs, and each setter stores the caller's list itself.
 */
package com.ralbemex.data;

import java.io.Serializable;
import java.util.List;

public class CreditLifeData implements Serializable{
	/**
	 * 信用生活轮播图
	 */
	private List<MainQuickNewData> Banners;
	/**
	 * 精品主页列表
	 */
	private List<MainQuickNewData> Boutique;
	/**
	 * 热门信用卡
	 */
	private List<CreditLifeCardItemData> cards;
	/**
	 * Like Banners and Boutique, this field name is capitalized, while its accessors use the forms
	 * getLoans and setLoans.
	 */
	private List<LoanItemData> Loans;

	public List<MainQuickNewData> getBanners() {
		return Banners;
	}

	public void setBanners(List<MainQuickNewData> banners) {
		Banners = banners;
	}

	public List<MainQuickNewData> getBoutique() {
		return Boutique;
	}

	public void setBoutique(List<MainQuickNewData> boutique) {
		Boutique = boutique;
	}

	public List<CreditLifeCardItemData> getCards() {
		return cards;
	}

	public void setCards(List<CreditLifeCardItemData> cards) {
		this.cards = cards;
	}

	public List<LoanItemData> getLoans() {
		return Loans;
	}

	public void setLoans(List<LoanItemData> loans) {
		Loans = loans;
	}
}
