package com.ralbemex.data;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * An article of the WeChat article lists (id, title, links, like and collect counts and flags).
 * The same class serves the icon grids and the share popup, which only use title, pic and bitmap.
 * It travels in an Intent as Serializable, so the Drawable and Bitmap are transient.
 */
public class ArticleData implements Serializable {
	private String id;
	private String bankId;
	private String title;
	private String picUrl;
	private String articleUrl;
	private int collectNum;
	private int goodNum;
	private boolean haveCollected;
	private boolean haveGooded;
	private transient Drawable pic;
	private transient Bitmap bitmap;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getArticleUrl() {
		return articleUrl;
	}

	public void setArticleUrl(String articleUrl) {
		this.articleUrl = articleUrl;
	}

	public int getCollectNum() {
		return collectNum;
	}

	public void setCollectNum(int collectNum) {
		this.collectNum = collectNum;
	}

	public int getGoodNum() {
		return goodNum;
	}

	public void setGoodNum(int goodNum) {
		this.goodNum = goodNum;
	}

	public boolean getHaveCollected() {
		return haveCollected;
	}

	public void setHaveCollected(boolean haveCollected) {
		this.haveCollected = haveCollected;
	}

	public boolean getHaveGooded() {
		return haveGooded;
	}

	public void setHaveGooded(boolean haveGooded) {
		this.haveGooded = haveGooded;
	}

	public Drawable getPic() {
		return pic;
	}

	public void setPic(Drawable pic) {
		this.pic = pic;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
