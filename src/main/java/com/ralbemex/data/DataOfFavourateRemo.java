package com.ralbemex.data;

/**
 * EventBus message from the favourites screen to its tabs. type 1, 2 and 3 ask the card, coupon
 * and supermarket tab to drop what was deleted; type 200 switches edit mode to isEdit.
 */
public class DataOfFavourateRemo {
	public int type;
	public boolean isEdit;
}
