package com.ralbemex.data;

import java.io.Serializable;
import java.util.List;

/**
 * One page of news, parsed by Gson and by fastjson from the keys pn (page number), tp (total
 * pages) and newsList.
 */
public class BeanYYNews {
	private String pn;
	private String tp;
	private List<NewsListBean> newsList;

	public String getPn() {
		return pn;
	}

	public void setPn(String pn) {
		this.pn = pn;
	}

	public String getTp() {
		return tp;
	}

	public void setTp(String tp) {
		this.tp = tp;
	}

	public List<NewsListBean> getNewsList() {
		return newsList;
	}

	public void setNewsList(List<NewsListBean> newsList) {
		this.newsList = newsList;
	}

	/**
	 * One news item. showType picks the row layout ("1", "2", ...), target is the page URL (or, for
	 * some types, a JSON entry), isCollect is "1" when the user has collected it. editable and
	 * selected are the collect list's own edit state and are not part of the reply.
	 */
	public static class NewsListBean implements Serializable {
		private String newsId;
		private String newsTitle;
		private String newsTime;
		private String tag;
		private String logoUrl;
		private String target;
		private String showType;
		private String isCollect;
		private transient boolean editable;
		private transient boolean selected;

		public String getNewsId() {
			return newsId;
		}

		public void setNewsId(String newsId) {
			this.newsId = newsId;
		}

		public String getNewsTitle() {
			return newsTitle;
		}

		public void setNewsTitle(String newsTitle) {
			this.newsTitle = newsTitle;
		}

		public String getNewsTime() {
			return newsTime;
		}

		public void setNewsTime(String newsTime) {
			this.newsTime = newsTime;
		}

		public String getTag() {
			return tag;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public String getLogoUrl() {
			return logoUrl;
		}

		public void setLogoUrl(String logoUrl) {
			this.logoUrl = logoUrl;
		}

		public String getTarget() {
			return target;
		}

		public void setTarget(String target) {
			this.target = target;
		}

		public String getShowType() {
			return showType;
		}

		public void setShowType(String showType) {
			this.showType = showType;
		}

		public String getIsCollect() {
			return isCollect;
		}

		public void setIsCollect(String isCollect) {
			this.isCollect = isCollect;
		}

		public boolean isEditable() {
			return editable;
		}

		public void setEditable(boolean editable) {
			this.editable = editable;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}
}
