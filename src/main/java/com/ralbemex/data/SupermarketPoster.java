package com.ralbemex.data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * One supermarket poster (a dated offer) and its images. Serializable because each poster page
 * gets it in its arguments.
 */
public class SupermarketPoster implements Serializable {
	private String posterId;
	private Date startDate;
	private Date endDate;
	private List<PosterImageInfo> imageInfoList;

	public String getPosterId() {
		return posterId;
	}

	public void setPosterId(String posterId) {
		this.posterId = posterId;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public List<PosterImageInfo> getImageInfoList() {
		return imageInfoList;
	}

	public void setImageInfoList(List<PosterImageInfo> imageInfoList) {
		this.imageInfoList = imageInfoList;
	}
}
