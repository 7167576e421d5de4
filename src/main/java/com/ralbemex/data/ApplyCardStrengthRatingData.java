package com.ralbemex.data;

/**
 * The user's card-application strength: the number of exclusive cards, the tags of the score and
 * the star rating (the score rounded up).
 */
public class ApplyCardStrengthRatingData {
	private String exclusiveCardNums;
	private String strengthTags;
	private int rating;

	public String getExclusiveCardNums() {
		return exclusiveCardNums;
	}

	public void setExclusiveCardNums(String exclusiveCardNums) {
		this.exclusiveCardNums = exclusiveCardNums;
	}

	public String getStrengthTags() {
		return strengthTags;
	}

	public void setStrengthTags(String strengthTags) {
		this.strengthTags = strengthTags;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}
}
