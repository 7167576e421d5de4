package com.ralbemex.data;

import java.io.Serializable;

/**
 * Posted through EventBus when an article is liked or collected, so every list showing it can
 * update. pos is the list position (-1 when unknown), source the list that opened the article
 * (101, 102, ...). A flag left null means the event does not concern that action.
 */
public class ArticleEventData implements Serializable, Cloneable {
	private int pos;
	private int source;
	private String articleId;
	private Boolean havecollect;
	private Boolean havegood;

	public ArticleEventData(int pos, int source) {
		this.pos = pos;
		this.source = source;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getSource() {
		return source;
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public Boolean isHavecollect() {
		return havecollect;
	}

	public void setHavecollect(Boolean havecollect) {
		this.havecollect = havecollect;
	}

	public Boolean isHavegood() {
		return havegood;
	}

	public void setHavegood(Boolean havegood) {
		this.havegood = havegood;
	}

	/**
	 * A field-by-field copy, so a receiver can change its copy without touching the event that
	 * other subscribers get.
	 */
	@Override
	public ArticleEventData clone() {
		try {
			return (ArticleEventData) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
