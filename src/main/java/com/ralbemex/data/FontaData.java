/*
 * Carries one points-shop item from the item list to its detail page inside an Intent, where Java
 * serialization rebuilds it. The list round sets the first group of fields and the detail round
 * sets the rest. Until the detail data arrives, those later fields stay null, or 0 for required.
 * Every accessor stores or returns its value as is, with no checks or conversions.
 */
package com.ralbemex.data;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.List;

/**
 * A points-shop item. The list fields (id, picture, exchange link, title, subtitle, bank,
 * original price, points required, ways to pay) come from the item list; the detail page adds the
 * commodity picture, money, points text, its exchange types, description lines and pictures.
 * It travels in an Intent as Serializable, so the share bitmap is transient.
 */
public class FontaData implements Serializable {
	private String fontaId;
	private String picUrl;
	private String exchangeUrl;
	private String title;
	private String content;
	private String bankId;
	private String bankName;
	private String originalPrice;
	private float required;
	/**
	 * Holds the list-side ways to pay as objects, while detailEcTypeList below holds the detail
	 * page's ways to pay as plain strings. The two lists are separate, and neither is built from
	 * the other.
	 */
	private List<ExchangeTypeData> exchangeTypeList;
	private String commoditypic;
	private String money;
	private String points;
	private List<String> detailEcTypeList;
	private List<String> commodityDescList;
	private List<String> detailPicList;
	/**
	 * transient keeps the Bitmap, which is not Serializable, out of the Intent. The copy read back
	 * on the receiving side has this field set to null, so the receiver has to supply the bitmap
	 * again.
	 */
	private transient Bitmap bitmap;

	public String getFontaId() {
		return fontaId;
	}

	public void setFontaId(String fontaId) {
		this.fontaId = fontaId;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getExchangeUrl() {
		return exchangeUrl;
	}

	public void setExchangeUrl(String exchangeUrl) {
		this.exchangeUrl = exchangeUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public float getRequired() {
		return required;
	}

	public void setRequired(float required) {
		this.required = required;
	}

	public List<ExchangeTypeData> getExchangeTypeList() {
		return exchangeTypeList;
	}

	public void setExchangeTypeList(List<ExchangeTypeData> exchangeTypeList) {
		this.exchangeTypeList = exchangeTypeList;
	}

	public String getCommoditypic() {
		return commoditypic;
	}

	public void setCommoditypic(String commoditypic) {
		this.commoditypic = commoditypic;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public List<String> getDetailEcTypeList() {
		return detailEcTypeList;
	}

	public void setDetailEcTypeList(List<String> detailEcTypeList) {
		this.detailEcTypeList = detailEcTypeList;
	}

	public List<String> getCommodityDescList() {
		return commodityDescList;
	}

	public void setCommodityDescList(List<String> commodityDescList) {
		this.commodityDescList = commodityDescList;
	}

	public List<String> getDetailPicList() {
		return detailPicList;
	}

	public void setDetailPicList(List<String> detailPicList) {
		this.detailPicList = detailPicList;
	}

	/**
	 * Returns null until setBitmap is called on this instance, and that includes any instance
	 * rebuilt from an Intent.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
