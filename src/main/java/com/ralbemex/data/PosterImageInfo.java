/*
 * Three strings with getter and setter pairs, all null until set. No serialVersionUID is declared,
 * so Java derives one from the class shape, and changing its fields stops older serialized copies
 * from reading back.
 */
package com.ralbemex.data;

import java.io.Serializable;

/**
 * One image of a supermarket poster (XML attributes icheapid, imgid, cimgurl).
 */
public class PosterImageInfo implements Serializable {
	private String posterId;
	private String imgId;
	private String imgUrl;

	public String getPosterId() {
		return posterId;
	}

	public void setPosterId(String posterId) {
		this.posterId = posterId;
	}

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
