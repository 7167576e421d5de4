package com.ralbemex.data;

import java.util.List;

/**
 * The offers home page, parsed by fastjson: shops with card offers by category (cate food,
 * entertainment, trade), shops with coupons (saleShop) and supermarkets (market).
 */
public class EnjoyFavorable {
	private List<FavorableGridData> cate;
	private List<FavorableGridData> entertainment;
	private List<FavorableGridData> trade;
	private List<FavorableGridData> saleShop;
	private List<FavorableGridData> market;

	public List<FavorableGridData> getCate() {
		return cate;
	}

	public void setCate(List<FavorableGridData> cate) {
		this.cate = cate;
	}

	public List<FavorableGridData> getEntertainment() {
		return entertainment;
	}

	public void setEntertainment(List<FavorableGridData> entertainment) {
		this.entertainment = entertainment;
	}

	public List<FavorableGridData> getTrade() {
		return trade;
	}

	public void setTrade(List<FavorableGridData> trade) {
		this.trade = trade;
	}

	public List<FavorableGridData> getSaleShop() {
		return saleShop;
	}

	public void setSaleShop(List<FavorableGridData> saleShop) {
		this.saleShop = saleShop;
	}

	public List<FavorableGridData> getMarket() {
		return market;
	}

	public void setMarket(List<FavorableGridData> market) {
		this.market = market;
	}
}
